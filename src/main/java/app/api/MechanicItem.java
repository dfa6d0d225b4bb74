package app.api;

/**
 * One row of the mechanic table as the mechanic spinners show it: the description as label, the
 * mechanic id and the mechanic's user id, which is matched against the issued-by id.
 */
public class MechanicItem {
    public String label;
    public String mechanicId;
    public String issuedById;

    public MechanicItem(String label, String mechanicId, String issuedById) {
        this.label = label;
        this.mechanicId = mechanicId;
        this.issuedById = issuedById;
    }
}
