package records;

/**
 * A unit with its equipment code, as AppUtils.hasMatchingEquipmentCode reads it.
 */
public class EquipmentEntry {
    public String code;
}
