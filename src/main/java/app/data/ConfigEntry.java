package app.data;

/** One inspection damage line, as the inspection_detail row keyed by its line number. */
public class ConfigEntry {
    public int locationId;
    public int locationEndId;
    public int inspectionId = 1;
    public String whyMade;
    public int repairCode;
    public int flags;
    public int id;

    /**
     * Only the line number comes from the caller. inspectionId starts at 1, and every other field
     * starts at zero or null.
     */
    public ConfigEntry(int id) {
        inspectionId = 1;
        repairCode = 0;
        flags = 0;
        whyMade = null;
        locationId = 0;
        locationEndId = 0;
        this.id = id;
    }
}
