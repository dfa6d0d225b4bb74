/*
 * Gathers the fields of an in-gate submission into one object with public fields: client, vendor,
 * depot and bill-to ids, EIR, location, in date-time, SCAC, user, client code, the unit, chassis
 * and genset parts, driver licence details and photos. Four constructors fill it: two take every
 * value directly, the longer one also setting locationRow and locationTierHeight, and two copy the
 * first eight values from a ReportSection. The last of these takes a mixed UnitBase list and sorts
 * its entries into unit, chassis and genset by runtime type.
 */
package com.valnelio.dmsv2.ObjectModels;

import app.data.ReportSection;

import java.util.List;

public class InGateV3Submit {

    public int dmsClientId;
    public int vendorId;
    public int depotId;
    public int billToCid;
    public String eir;
    public String location;
    /**
     * locationRow and locationTierHeight are assigned only by the 19-argument constructor; every
     * other constructor leaves them null.
     */
    public String locationRow;
    public String locationTierHeight;
    public String inDateTime;
    public String scac;
    public String userId;
    public String xmlClientCode;
    /**
     * Each of these three may be null, and the list-based constructor leaves any type missing from
     * its list as null.
     */
    public Unit unit;
    public Chassis chassis;
    public Genset genset;
    public String inChz;
    public String driverLicenseNumber;
    public String driverLicenseState;
    public GatePhotosObject photos;

    public InGateV3Submit(int dmsClientId, int vendorId, int depotId, int billToCid, String eir, String location, String inDateTime, String scac, String userId, String xmlClientCode, Unit unit, Chassis chassis, Genset genset, String inChz, String driverLicenseNumber, String driverLicenseState, GatePhotosObject photos) {
        this.dmsClientId = dmsClientId;
        this.vendorId = vendorId;
        this.depotId = depotId;
        this.billToCid = billToCid;
        this.eir = eir;
        this.location = location;
        this.inDateTime = inDateTime;
        this.scac = scac;
        this.userId = userId;
        this.xmlClientCode = xmlClientCode;
        this.unit = unit;
        this.chassis = chassis;
        this.genset = genset;
        this.inChz = inChz;
        this.driverLicenseNumber = driverLicenseNumber;
        this.driverLicenseState = driverLicenseState;
        this.photos = photos;
    }

    /**
     * Same as the 17-argument constructor, with locationRow and locationTierHeight added at the
     * end.
     */
    public InGateV3Submit(int dmsClientId, int vendorId, int depotId, int billToCid, String eir, String location, String inDateTime, String scac, String userId, String xmlClientCode, Unit unit, Chassis chassis, Genset genset, String inChz, String driverLicenseNumber, String driverLicenseState, GatePhotosObject photos, String locationRow, String locationTierHeight) {
        this.dmsClientId = dmsClientId;
        this.vendorId = vendorId;
        this.depotId = depotId;
        this.billToCid = billToCid;
        this.eir = eir;
        this.location = location;
        this.inDateTime = inDateTime;
        this.scac = scac;
        this.userId = userId;
        this.xmlClientCode = xmlClientCode;
        this.unit = unit;
        this.chassis = chassis;
        this.genset = genset;
        this.inChz = inChz;
        this.driverLicenseNumber = driverLicenseNumber;
        this.driverLicenseState = driverLicenseState;
        this.photos = photos;
        this.locationRow = locationRow;
        this.locationTierHeight = locationTierHeight;
    }

    /**
     * Copies dmsClientId, vendorId, depotId, billToCid, eir, location, inDateTime and scac from
     * the report, so report must not be null; the remaining values come from the arguments.
     */
    public InGateV3Submit(ReportSection report, String userId, String xmlClientCode, Unit unit, Chassis chassis, Genset genset, String inChz, String driverLicenseNumber, String driverLicenseState, GatePhotosObject photos) {
        this.dmsClientId = report.dmsClientId;
        this.vendorId = report.vendorId;
        this.depotId = report.depotId;
        this.billToCid = report.billToCid;
        this.eir = report.eir;
        this.location = report.location;
        this.inDateTime = report.inDateTime;
        this.scac = report.scac;
        this.userId = userId;
        this.xmlClientCode = xmlClientCode;
        this.unit = unit;
        this.chassis = chassis;
        this.genset = genset;
        this.inChz = inChz;
        this.driverLicenseNumber = driverLicenseNumber;
        this.driverLicenseState = driverLicenseState;
        this.photos = photos;
    }

    public InGateV3Submit(ReportSection report, String userId, String xmlClientCode, List<UnitBase> units, String inChz, String driverLicenseNumber, String driverLicenseState, GatePhotosObject photos) {
        this.dmsClientId = report.dmsClientId;
        this.vendorId = report.vendorId;
        this.depotId = report.depotId;
        this.billToCid = report.billToCid;
        this.eir = report.eir;
        this.location = report.location;
        this.inDateTime = report.inDateTime;
        this.scac = report.scac;
        this.userId = userId;
        this.xmlClientCode = xmlClientCode;
        // Cleared first so that a part with no match in units stays null after the loop.
        this.unit = null;
        this.chassis = null;
        this.genset = null;
        this.inChz = inChz;
        this.driverLicenseNumber = driverLicenseNumber;
        this.driverLicenseState = driverLicenseState;
        this.photos = photos;

        // Each element is tested against all three types with separate checks, and a later match
        // overwrites an earlier one: for [chassis A, unit X, chassis B] the result is unit X,
        // chassis B and genset null. Elements of none of these types are ignored, and a null units
        // list throws NullPointerException here.
        for (UnitBase unitBase : units) {
            if (unitBase instanceof Unit) {
                this.unit = (Unit) unitBase;
            }
            if (unitBase instanceof Chassis) {
                this.chassis = (Chassis) unitBase;
            }
            if (unitBase instanceof Genset) {
                this.genset = (Genset) unitBase;
            }
        }
    }
}
