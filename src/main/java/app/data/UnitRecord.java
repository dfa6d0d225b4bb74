package app.data;

/**
 * One gate unit as a gate information screen loads it from its table and fills it from the form.
 */
public class UnitRecord {
    public int id, clientId, vendorId, depotId, billToId, equipmentType;
    public String eirNumber, eirDate, bookingNumber, acceptanceNumber, equipmentId, equipmentPrefix, errorText,
            equipmentSize, gateStatusId, statusDescription, scac, truckCompany, truckNumber, licensePlate,
            driverName, operatorName, chassisId, comments;
    public boolean throughput, ownerChassis, damaged;
}
