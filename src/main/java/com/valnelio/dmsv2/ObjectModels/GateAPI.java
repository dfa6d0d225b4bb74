/*
 * Declares the request and response shapes exchanged with the gate API, plus lookup entities, as
 * Serializable inner classes with mostly public fields, together with a Basic authorization header
 * built from static credentials. The find results (in-gate, out-gate, stack-in and stack-out) all
 * extend GateEquipmentBase, so trucking and driver details live on the result object. A submit
 * request wraps one of these results as findResult inside GateSubmitRequest, which adds gate and
 * location to the audit identity fields of GateUnitAuditRequest. The in-gate and out-gate submit
 * constructors spread their arguments between the request and the wrapped result. Most entity
 * classes base equals and hashCode on a single code or id field, so collection lookups match on
 * that key alone.
 */
package com.valnelio.dmsv2.ObjectModels;

import android.util.Base64;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Every nested type is a non-static inner class, so creating one needs an enclosing GateAPI
 * instance (for example gateApi.new FindUnit()). Serializing a nested object also writes that
 * enclosing GateAPI.
 */
public class GateAPI implements Serializable {

    /**
     * Read only once, when AuthHeader is initialized below.
     */
    public static String UserName = "NSI_API";
    public static String Password = "YOUR_API_PASSWORD";
    /**
     * Basic scheme: the Base64 form of "user:password". NO_WRAP leaves out line breaks so the
     * value fits on one header line. It is evaluated once at class initialization, so later
     * assignments to UserName or Password do not change it.
     */
    public static String AuthHeader = "Basic "+ Base64.encodeToString(String.format("%s:%s", UserName, Password).getBytes(), Base64.NO_WRAP);

    //region API OBJECTS
    public class ResponseContainer<T> implements Serializable{
        public String text;
        public String sql;
        public boolean success;
        public Date date;
        public T data;
    }

    /**
     * One piece of equipment as a find result reports it: flags, ids, status and client, plus a
     * local list of photos.
     */
    public class FindUnit implements Serializable{
        public boolean isClientLocked;
        public boolean isDamaged;
        public boolean isRoadable, isThroughput;
        public String fullUnitID;
        public short type; // unit type
        public String size;
        public short status;
        public String statusText;
        public short clientID;
        public String clientName;
        public String comments;

        /**
         * Starts as an empty list, so getPhotoItems returns a non-null list until setPhotoItems
         * replaces it.
         */
        @Exclude
        private ArrayList<PhotoItem> photoItems = new ArrayList<PhotoItem>();

        /**
         * Range-checked lookup: with three photos, positions 0 to 2 return an item, while 3 or -1
         * return null instead of throwing.
         */
        public PhotoItem getPhotoItem(int position) {
            PhotoItem item = null;
            if (position < photoItems.size() && position >= 0) {
                item = photoItems.get(position);
            }
            return item;
        }

        /**
         * Returns the stored list itself, so changes the caller makes are seen by getPhotoItem.
         */
        public ArrayList<PhotoItem> getPhotoItems() {
            return photoItems;
        }

        /**
         * Stores the given reference. Passing null makes the next getPhotoItem call fail on
         * photoItems.size().
         */
        public void setPhotoItems(ArrayList<PhotoItem> items) {
            photoItems = items;
        }
    }

    /**
     * Trucking, driver and timestamp details shared by every find and audit result below.
     * dateStamp and dateStampString are two independent fields, and nothing here keeps them in
     * step.
     */
    public abstract class GateEquipmentBase implements Serializable{
        public String comments;
        public String scac;
        public String truckingCo;
        public String driverName;
        public String truckNumber;
        public String licensePlate;
        public Date dateStamp;
        public String dateStampString;
    }

    /**
     * In-gate submission, whose findResult is an InGateFindEquipmentResult.
     */
    public class GateInSubmitRequest extends GateSubmitRequest<InGateFindEquipmentResult> implements Serializable {
        /**
         * Leaves findResult null, so the caller must set it before use.
         */
        public GateInSubmitRequest() { }
        /**
         * Arguments are grouped by destination: the trucking fields and in-gate specifics go into
         * findResult, and the audit and gate ids go onto the request.
         */
        public GateInSubmitRequest(
                String scac, String truckingCo, String driverName, String truckNumber, String licensePlate, // gate base
                short dmsClientId, short vendorId, short depotId, short gateId, String userId, String location, // audit + gate base submit
                String locationRow, String locationTierHeight, int loadTypeId, String sealNumber, String warehouseId, String bookingNumber, int weight, // in gate specific 
               InGateFindEquipmentResult findResult ) { // find result with base equipment properties
            // findResult must be non-null, because it is stored first and then dereferenced by
            // each assignment that follows.
            this.findResult = findResult;
            findResult.scac = scac;
            findResult.truckingCo = truckingCo;
            findResult.driverName = driverName;
            findResult.truckNumber = truckNumber;
            findResult.licensePlate = licensePlate;
            // Audit identity and gate fields go on the request itself. billToCid, unitId,
            // companionId, relatedId and multiFleetClientId are not set here and keep their
            // defaults (0 or null).
            this.dmsClientId = dmsClientId;
            this.vendorId = vendorId;
            this.depotId = depotId;
            this.gateId = gateId;
            this.userId = userId;
            this.location = location;
            // Location, load and booking data land on the result. loadTypeId is stored in the
            // result's loadType field.
            findResult.locationRow = locationRow;
            findResult.locationTierHeight = locationTierHeight;
            findResult.loadType = loadTypeId;
            findResult.sealNumber = sealNumber;
            findResult.warehouseId = warehouseId;
            findResult.bookingNumber = bookingNumber;
            findResult.weight = weight;
            findResult.consigneeId = findResult.consigneeId;
            findResult.acceptanceVessel = findResult.acceptanceVessel;
            findResult.acceptanceVoyage  = findResult.acceptanceVoyage;
            findResult.portName = findResult.portName;
            findResult.commodity = findResult.commodity;
            findResult.hazardous = findResult.hazardous;
            findResult.isLoadedCargo = findResult.isLoadedCargo;
        }
    }
    /**
     * Out-gate submission, whose findResult is an OutGateFindEquipmentResult.
     */
    public class GateOutSubmitRequest extends GateSubmitRequest<OutGateFindEquipmentResult> implements Serializable {
        public GateOutSubmitRequest() { }
        public GateOutSubmitRequest(
                String scac, String truckingCo, String driverName, String truckNumber, String licensePlate, // gate base
                short dmsClientId, short vendorId, short depotId, short gateId, String userId, String location, String comments, // audit + gate base submit
                OutGateFindEquipmentResult findResult ) { // find result with base equipment properties
            // findResult must be non-null, since each line below writes through it.
            this.findResult = findResult;
            findResult.scac = scac;
            findResult.truckingCo = truckingCo;
            findResult.driverName = driverName;
            findResult.truckNumber = truckNumber;
            findResult.licensePlate = licensePlate;
            // As for the in-gate request, the ids go on the request and billToCid, unitId and the
            // related ids keep their defaults.
            this.dmsClientId = dmsClientId;
            this.vendorId = vendorId;
            this.depotId = depotId;
            this.gateId = gateId;
            this.userId = userId;
            this.location = location;
            // comments goes into the result's GateEquipmentBase field. This constructor takes no
            // location, seal, booking or load arguments, so those keep whatever values findResult
            // already held.
            findResult.comments = comments;
            findResult.loadType = findResult.loadType;
            findResult.sealNumber = findResult.sealNumber;
            findResult.warehouseId = findResult.warehouseId;
            findResult.bookingNumber = findResult.bookingNumber;
            findResult.weight = findResult.weight;
            findResult.consigneeId = findResult.consigneeId;
            findResult.vessel = findResult.vessel;
            findResult.voyage  = findResult.voyage;
            findResult.portName = findResult.portName;
            findResult.commodity = findResult.commodity;
            findResult.hazardous = findResult.hazardous;
            findResult.loadTypeName = findResult.loadTypeName;
            findResult.isLoadedCargo = findResult.isLoadedCargo;
        }
    }
    /**
     * Stack submissions have no constructors here, so their fields, including findResult, are
     * assigned directly by callers.
     */
    public class GateStackInSubmitRequest extends GateSubmitRequest<StackInAuditResult> implements Serializable {}
    public class GateStackOutSubmitRequest extends GateSubmitRequest<StackOutFindResult> implements Serializable {}
    /**
     * Adds gate, location and the typed find result to the audit identity fields. T is bound by
     * each concrete submit class.
     */
    public abstract class GateSubmitRequest<T> extends GateUnitAuditRequest implements Serializable {
        public short gateId;
        public String location;
        public T findResult;
    }
    /**
     * Identity of a unit audit: client, vendor and depot ids, bill-to client, the unit with its
     * companion and related ids, booking, user and multi-fleet client.
     */
    public class GateUnitAuditRequest implements Serializable {
        public short dmsClientId;
        public short vendorId;
        public short depotId;
        public short billToCid;
        public String unitId;
        public String companionId;
        public String relatedId;
        public String bookingNumber;
        public String userId;
        public short multiFleetClientId;

        public GateUnitAuditRequest(){};
        /**
         * Assigns every field one to one, in declaration order.
         */
        public GateUnitAuditRequest(
                short dmsClientId,
                short vendorId,
                short depotId,
                short billToCid,
                String unitId,
                String companionId,
                String relatedId,
                String bookingNumber,
                String userId,
                short multiFleetClientId) {
            this.dmsClientId = dmsClientId;
            this.vendorId = vendorId;
            this.depotId = depotId;
            this.billToCid = billToCid;
            this.unitId = unitId;
            this.companionId = companionId;
            this.relatedId = relatedId;
            this.bookingNumber = bookingNumber;
            this.userId = userId;
            this.multiFleetClientId = multiFleetClientId;
        };
    }
    /**
     * Standalone stack audit request. It does not extend GateUnitAuditRequest and carries the
     * whole stack as a units array instead of a single unitId.
     */
    public class GateStackUnitAuditRequest implements Serializable {
        public short dmsClientId;
        public short vendorId;
        public String bookingNumber;
        public String roadUnit;
        public String stackNumber;
        public String acceptanceNumber;
        public StackUnits[] units;
    }
    /**
     * Its only constructor takes all four fields, so no instance can be built without them.
     */
    public class ValidateUnit implements Serializable {
        public short dmsClientId;
        public short vendorId;
        public short depotId;
        public String unitId;
        public ValidateUnit(short dmsClientId, short vendorId, short depotId, String unitId){
                this.dmsClientId = dmsClientId;
                this.vendorId = vendorId;
                this.depotId = depotId;
                this.unitId = unitId;
        }
    }
    /**
     * Adds the equipment with its companion and related units, multi-fleet and owner-chassis
     * flags, and yard location to the shared trucking details.
     */
    public abstract class FindEquipmentBase extends GateEquipmentBase implements Serializable{
        public FindUnit equipment;
        public FindUnit companion;
        public FindUnit related;
        public int equipmentCount;
        public boolean isOwnerChassis;
        public String ownerChassisID;
        public boolean isMultiFleet;
        public String locationRow;
        public String locationTierHeight;
    }
    /**
     * Out-gate lookup result: booking, vessel and voyage, and cargo details. Dates come as strings
     * here.
     */
    public class OutGateFindEquipmentResult extends FindEquipmentBase implements Serializable {
        public short bookingStatus;
        public short bookingBillToCid;
        public String bookingNumber;
        public String bookingFirstReceiveDate;
        public String bookingRowID;
        public String vessel;
        public String voyage;
        public String customerId;
        public String warehouseId;
        public String equipmentCustomerId;
        public String sealNumber;
        public int weight;
        public int loadType;
        public int consigneeId;
        public String commodity;
        public boolean hazardous;
        public String portName;
        public boolean isVesselBooking;
        public String loadTypeName;
        public boolean isLoadedCargo;
    }
    /**
     * In-gate lookup result: acceptance and booking details, cargo fields, and a client list of
     * id/name pairs.
     */
    public class InGateFindEquipmentResult extends FindEquipmentBase implements Serializable {
        public List<IntKeyValuePair> clients;
        public boolean isAcceptanceFound;
        public String acceptanceNumber;
        public String acceptanceVessel;
        public String acceptanceVoyage;
        public String acceptanceFirstReceiveDate;
        public String acceptanceCutoffDate;
        public String bookingNumber;
        public String acceptanceNotes;
        public String customerId;
        public String warehouseId;
        public String equipmentCustomerId;
        public String sealNumber;
        public int weight;
        public int loadType;
        public int consigneeId;
        public String consigneeName;
        public String commodity;
        public boolean hazardous;
        public String portName;
        public String loadTypeName;
        public boolean isLoadedCargo;
        public boolean hasAcceptanceNotes;
    }
    /**
     * Loaded cargo details where the dates are Date values and loadType is a name string, unlike
     * the int loadType of the find results.
     */
    public class LoadedCargoData implements Serializable{
        public String client;
        public String port;
        public Date firstReceiveDate;
        public Date cutoffDate;
        public int consigneeId;
        public String consigneeName;
        public String vessel;
        public String voyage;
        public String bookingNumber;
        public String bookingComments;
        public String unitId;
        public String unitSize;
        public String equipmentStatus;
        public Date inDate;
        public String loadType;
        public int weight;
        public String commodity;
        public boolean hazardous;
        public String sealNumber;
        public String customerId;
        public String warehouseId;
        public String equipmentCustomerId;
        public String locationRow;
        public String locationTierHeight;
        public String inGateComments;
        public String comments;
    }
    /**
     * One status history entry, with its user, PDF url and eir string.
     */
    public class HistoryResult implements Serializable{
        public Date statusDate;
        public short statusCode;
        public String statusDescription;
        public String statusUserId;
        public String pdfUrl;
        public String eir;
    }
    public class EirResult implements Serializable{
        public String eir;
        public String url;
    }
    public class StackResult implements Serializable{
        public String stackNumber;
        public String url;
    }
    /**
     * One unit row within a stack, with per-unit damaged and audit-failed flags and a status
     * message.
     */
    public class StackUnits implements Serializable{
        public short id;
        public String unitId;
        public String equipStatus;
        public String equipStatusDesc;
        public String equipSize;
        public String licensePlate;
        public int equipType;
        public String eir;
        public boolean damaged;
        public boolean auditFailed;
        public String unitStatusMsg;
    }
    /**
     * Stack-in audit result: the units plus separate pass/fail flags and texts for the acceptance
     * and the road unit.
     */
    public class StackInAuditResult extends GateEquipmentBase implements Serializable {
        public String clientName;
        public  StackUnits[] units;
        public String acceptanceNumber;
        public String acceptanceText;
        public boolean acceptanceFailed;
        public String roadUnitText;
        public boolean roadUnitFailed;
        public short depotID;
        public short billToCid;
    }
    /**
     * Stack-out lookup result: stack and booking numbers with their units.
     */
    public class StackOutFindResult extends GateEquipmentBase implements Serializable {
        public String stackNumber;
        public String bookingNumber;
        public String clientName;
        public StackUnits[] units;
        public boolean setBookToComplete;
    }
    /**
     * String key with an int value. IntKeyValuePair below is the reverse.
     */
    public class KeyValuePair implements Serializable{
        public String key;
        public int value;
    }
    /**
     * Int key with a string value, used for the client id/name lists.
     */
    public class IntKeyValuePair implements Serializable{
        public int key;
        public String value;
    }
    /**
     * Whether multi-fleet applies, with the selectable clients.
     */
    public class MultiFleetResult implements Serializable{
        public boolean isMultiFleet;
        public List<IntKeyValuePair> clients;
    }
    public class OutGateValidBookingResult implements Serializable{
        public short billToCid;
    }
    public class OutGateValidEquipmentResult implements Serializable{
        public short unitType;
        public short unitBillToID;
        public boolean preBooked;
        public String unitBooking;
    }
    /**
     * flexbooking is a boxed Boolean, so it can be null as well as true or false.
     */
    public class BookingSummary implements Serializable{
        public List<KeyValuePair> summary;
        public String booking;
        public String client;
        public String equipment;
        public String comment;
        public String scac;
        public Boolean flexbooking;
    }

    //endregion

    //region Entities
    public class LoadInfo implements Serializable {
        public int loadTypeId;
        public String loadTypeName;
        public LoadInfo(int loadTypeId, String loadTypeName){
            this.loadTypeId = loadTypeId;
            this.loadTypeName = loadTypeName;
        }
        /**
         * Returns only the name, so any display that relies on toString shows the load type name.
         */
        @Override public String toString() {
            return loadTypeName;
        }
        /**
         * Equality uses loadTypeId alone: LoadInfo(3, "A") equals LoadInfo(3, "B"). hashCode
         * hashes the same field, which keeps the two consistent.
         */
        @Override
        public boolean equals(Object o) {
            // If the object is compared with itself then return true
            if (this == o) {
                return true;
            }
            // instanceof also rejects null, so equals(null) returns false.
            if (!(o instanceof LoadInfo)) {
                return false;
            }
            LoadInfo data = (LoadInfo) o;
            // Compare the data members and return accordingly
            return loadTypeId==data.loadTypeId;
        }
        @Override
        public int hashCode() { return Objects.hash(loadTypeId); }
    }
    public class PortDetails implements Serializable {
        public int portId;
        public String portName;
        public PortDetails(int portId, String portName){
            this.portId = portId;
            this.portName = portName;
        }
        /**
         * Returns only the port name.
         */
        @Override public String toString() {
            return portName;
        }
        /**
         * Two PortDetails are equal when their portId values match, whatever the names, and
         * hashCode hashes portId to agree.
         */
        @Override
        public boolean equals(Object o) {
            // If the object is compared with itself then return true
            if (this == o) {
                return true;
            }
            if (!(o instanceof PortDetails)) {
                return false;
            }
            PortDetails data = (PortDetails) o;
            // Compare the data members and return accordingly
            return portId==data.portId;
        }
        @Override
        public int hashCode() { return Objects.hash(portId); }
    }
    /**
     * Equipment type keyed by etnCode. There is no toString override, so the inherited Object form
     * is used.
     */
    public class EquipmentType implements Serializable{

        public short etnCode;
        public String etnDescription;
        public String etnShortName;
        public EquipmentType(short etnCode, String etnDescription, String etnShortName){
            this.etnCode = etnCode;
            this.etnDescription= etnDescription;
            this.etnShortName = etnShortName;
        }
        /**
         * Compares etnCode alone; descriptions and short names are ignored.
         */
        @Override
        public boolean equals(Object o) {
            // If the object is compared with itself then return true
            if (this == o) {
                return true;
            }
            if (!(o instanceof EquipmentType)) {
                return false;
            }
            EquipmentType data = (EquipmentType) o;
            // Compare the data members and return accordingly
            return etnCode==data.etnCode;
        }
        @Override
        public int hashCode() { return Objects.hash(etnCode); }
    }
    public class EquipmentDamage implements Serializable {
        public String dmgCode;
        public String dmgDescription;
        public EquipmentDamage(String dmgCode, String dmgDescription){
            this.dmgCode = dmgCode;
            this.dmgDescription = dmgDescription;
        }
        /**
         * Returns the code, not the description.
         */
        @Override public String toString() {
            return dmgCode;
        }
        /**
         * Compares dmgCode alone. The receiver's dmgCode must be non-null, or equals throws, while
         * hashCode accepts null.
         */
        @Override
        public boolean equals(Object o) {
            // If the object is compared with itself then return true
            if (this == o) {
                return true;
            }
            if (!(o instanceof EquipmentDamage)) {
                return false;
            }
            EquipmentDamage data = (EquipmentDamage) o;
            // Compare the data members and return accordingly
            return dmgCode.equals(data.dmgCode);
        }
        @Override
        public int hashCode() { return Objects.hash(dmgCode); }
    }
    public class EquipmentDamageLocation implements Serializable{
        public String locCode;
        public String locDescription;
        public EquipmentDamageLocation(String locCode, String locDescription){
            this.locCode = locCode;
            this.locDescription = locDescription;
        }
        /**
         * Returns the location code, not the description.
         */
        @Override public String toString() {
            return locCode;
        }
        /**
         * Compares locCode alone. The receiver's locCode must be non-null for equals to work.
         */
        @Override
        public boolean equals(Object o) {
            // If the object is compared with itself then return true
            if (this == o) {
                return true;
            }
            if (!(o instanceof EquipmentDamageLocation)) {
                return false;
            }
            EquipmentDamageLocation data = (EquipmentDamageLocation) o;
            // Compare the data members and return accordingly
            return locCode.equals(data.locCode);
        }
        @Override
        public int hashCode() { return Objects.hash(locCode); }
    }
    public class EquipmentStatus implements Serializable{
        public short eqsCode;
        public String eqsBoth;
        public EquipmentStatus (short eqsCode, String eqsBoth){
            this.eqsCode = eqsCode;
            this.eqsBoth = eqsBoth;
        }
        /**
         * Compares eqsCode alone, so two statuses with different eqsBoth texts are equal when
         * their codes match.
         */
        @Override
        public boolean equals(Object o) {
            // If the object is compared with itself then return true
            if (this == o) {
                return true;
            }
            if (!(o instanceof EquipmentStatus)) {
                return false;
            }
            EquipmentStatus data = (EquipmentStatus) o;
            // Compare the data members and return accordingly
            return eqsCode==data.eqsCode;
        }
        @Override
        public int hashCode() { return Objects.hash(eqsCode); }
    }
    public class EquipmentSize implements Serializable {
        public String nsiSize;
        public String nsiSizeDescription;
        public EquipmentSize (String nsiSize, String nsiSizeDescription){
            this.nsiSize = nsiSize;
            this.nsiSizeDescription = nsiSizeDescription;
        }
        /**
         * Uses Objects.equals, so it works with null sizes and treats two null nsiSize values as
         * equal.
         */
        @Override
        public boolean equals(Object o) {
            // If the object is compared with itself then return true
            if (this == o) {
                return true;
            }
            if (!(o instanceof EquipmentSize)) {
                return false;
            }
            EquipmentSize data = (EquipmentSize) o;
            // Compare the data members and return accordingly
            return Objects.equals(nsiSize, data.nsiSize);
        }
        @Override
        public int hashCode() { return Objects.hash(nsiSize); }
    }
    public class BillToClient implements Serializable {
        public short dptClientID;
        public short dptVendorID;
        public short dptBillToClientID;
        public String btcBillToClientName;
        public BillToClient (short clientID, short vendorID, short billToClientId, String billToClientName){
            dptClientID = clientID;
            dptVendorID = vendorID;
            dptBillToClientID = billToClientId;
            btcBillToClientName = billToClientName;
        }
        /**
         * Equality uses dptBillToClientID only. Entries for different client or vendor ids with
         * the same bill-to id are equal.
         */
        @Override
        public boolean equals(Object o) {
            // If the object is compared with itself then return true
            if (this == o) {
                return true;
            }
            if (!(o instanceof BillToClient)) {
                return false;
            }
            BillToClient data = (BillToClient) o;
            // Compare the data members and return accordingly
            return dptBillToClientID==data.dptBillToClientID;
        }
        @Override
        public int hashCode() { return Objects.hash(dptBillToClientID); }
    }
    /**
     * Flat equipment record whose field prefixes group the data: ei for equipment, gi for gate-in,
     * plus the eqs, etn, btc and nsi lookup texts.
     */
    public class EquipmentDetail implements Serializable{
        public short eiClientID;
        public short eiVendorID;
        public short eiDepotID;
        public short eiBillToCID;
        public String eiUnitID;
        public String eiCheckDigit;
        public short eiEquipmentType;
        public String eiEquipmentSize;
        public String eiEquipmentStatus;
        public String eiRoadChassis;
        public String eiCondition;
        public String eiLocation;
        public String eiUnitAssigned;
        public Date eiCreateDate;
        public String eiNotes;
        public String eiEIR;
        public Date eiEquipmentStatusDate;
        public String eiStackNmbr;
        public String giDate;
        public String eqsDescription;
        public String etnDescription;
        public String btcBillToClientName;
        public String nsiSize;
        public String nsiSizeDescription;
        public String giNotes;
    }
    //endregion
}
