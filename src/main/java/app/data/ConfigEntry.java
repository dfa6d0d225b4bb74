package app.data;

public class ConfigEntry {
    public int extra;
    public int offset;
    public int level = 1;
    public String title;
    public int rank;
    public int flags;
    public int mode;

    /**
     * Only mode comes from the caller. Level starts at 1, and every other field starts at zero or
     * null.
     */
    public ConfigEntry(int mode) {
        level = 1;
        rank = 0;
        flags = 0;
        title = null;
        extra = 0;
        offset = 0;
        this.mode = mode;
    }
}
