package app.data;

/**
 * One in-gate unit record, filled from a row of the ingate table. AppUtils reads the row for the
 * interchange report, InGateEquipmentInfoV3 for the submit, and InGateV3Submit copies the ids,
 * EIR, location, time and SCAC from it.
 */
public class ReportSection {
    // interchange report (AppUtils)
    public int id, ingateClientId, ingateVendorId, ingateDepotId, ingateBillToClientId, equipType;
    public String interchange, equipmentId, inType, inDate, condition, sizeCode, grade, mateId,
            genMateId, manufacturer, manufactureDate, mfgCountry, cscInspection, vin, license,
            licenseState, licenseExpiration, fhwaDate, fhwaStatus, holdReason, ingateLocation,
            inScacCode, inScacName, usage, ingateUnitStatus, driverId, driverName, tractorId,
            sealNumber, grossWeight, bookingNumber, inspectedBy, notes, issuedBy, acceptanceNumber,
            onHireDate, onHireLocation, inFrom, lessee, dpp, coverage, driverChassis;
    public boolean damageExempt, dismount, mated, pretripNeeded, billable, move,
            fhwaProblem, onHold, loaded, liftOff, charge, inspection;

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
