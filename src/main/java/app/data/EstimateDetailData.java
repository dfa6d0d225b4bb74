package app.data;

/**
 * The repair line being edited in EstimateDetailFragment: one estimate_detail row, read by
 * loadDetail and written back by saveEstimateDetail.
 */
public class EstimateDetailData {
    public int id;
    public int estimateId;
    public int repairCode;
    public String repairWhyMade;
    public String isoDimension;
    public String isoDimensionType;
    public String dotNumberOn;
    public String dotNumberOff;
    public String retreadBrandOn;
    public String retreadBrandOff;
    public String casingBrandOn;
    public String casingBrandOff;
    public String tireDepth;
    public int locationId;
    public int locationEndId;
    public String responsibilityCode;
    public int repairQty;
    public String bidHours;
    public String bidMaterialCost;
    public String lineMechanic;
    public int requirePrePhoto;
    public int requirePostPhoto;
    public int isDot;

    /** A new, empty line with the given line number. */
    public EstimateDetailData(int line) {
        id = line;
    }
}
