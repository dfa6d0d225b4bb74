package com.valnelio.dmsv2.ObjectModels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Request body for an in-gate stack lookup. SCAC is the only field without a SerializedName key.
 */
public class InGateStackLookup {
    @SerializedName("AcceptNumber")
    String acceptNumber;
    String SCAC;
    @SerializedName("RoadChassisID")
    String roadChassisID;
    @SerializedName("Chassis")
    ArrayList<StackItem> chassis;
    @SerializedName("Audit")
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
