package com.valnelio.dmsv2.ObjectModels;

import G0.c_2;

import java.util.ArrayList;

/**
 * Request body for an in-gate stack lookup. SCAC is the only field without a c_2 key.
 */
public class InGateStackLookup {
    @c_2("AcceptNumber")
    String acceptNumber;
    String SCAC;
    @c_2("RoadChassisID")
    String roadChassisID;
    @c_2("Chassis")
    ArrayList<StackItem> chassis;
    @c_2("Audit")
    Boolean audit;

    public InGateStackLookup(String acceptNumber, String SCAC, String roadChassisID, Boolean audit, ArrayList<StackItem> chassis) {
        this.acceptNumber = acceptNumber;
        this.SCAC = SCAC;
        this.roadChassisID = roadChassisID;
        // The list is kept as the same reference, not copied.
        this.chassis = chassis;
        this.audit = audit;
    }
}
