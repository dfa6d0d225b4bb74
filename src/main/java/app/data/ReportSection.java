package app.data;

/**
 * One in-gate unit record, filled from a row of the ingate table. AppUtils reads the row for the
 * interchange report, InGateEquipmentInfoV3 for the submit, and InGateV3Submit copies the ids,
 * EIR, location, time and SCAC from it.
 */
public class ReportSection {
    // interchange report (AppUtils)
    public int id, ingateColumn1, ingateColumn2, ingateColumn3, ingateColumn4, equipType;
    public String interchange, equipmentId, inType, inDate, condition, sizeCode, grade, ingateColumn15,
            ingateColumn16, manufacturer, manufactureDate, ingateColumn19, cscInspection, vin, license,
            licenseState, licenseExpiration, ingateColumn29, ingateColumn30, holdReason, ingateColumn33,
            inScacCode, inScacName, usage, ingateColumn37, ingateColumn38, driverName, ingateColumn40,
            sealNumber, grossWeight, bookingNumber, ingateColumn48, notes, ingateColumn50, acceptanceNumber,
            onHireDate, onHireLocation, inFrom, lessee, dpp, coverage, driverChassis;
    public boolean damageExempt, dismount, ingateColumn14, pretripNeeded, ingateColumn21, ingateColumn23,
            fhwaProblem, onHold, loaded, ingateColumn45, ingateColumn46, ingateColumn47;

    // in-gate submit (InGateEquipmentInfoV3)
    public int type;
    public String unitNumber, inDateTime, size, maxGross, line, containerOwner, freightOwnerId,
            freightOwnerName, interchangeOwnerId, pretripOverrideReason, licensePlate, doNumber, doDate,
            mcmvDate, vinNumber, inCompanyName, tareWeight, mfgYear, unitMfgRating,
            unitStatus, truManufacturer, truSerialNum, truMode, oohReason, freightOwnerTypeId,
            interchangeOwnerTypeId, accessScheduleId, portId, terminalId, portName, terminalName,
            preTripExceptionType, driverLicense, driverState;
    public boolean overheight, isEmpty, pretripOverride, doProblem, mcmvProblem, reeferUnit, isReefer,
            isTemp, isPreCool;

    // InGateV3Submit
    public int dmsClientId, vendorId, depotId, billToCid;
    public String eir, location, scac;
}
