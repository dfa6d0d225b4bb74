/*
 * Pairs a public int ModeID with its ModeDescription string, both set by the constructor.
 */
package com.valnelio.dmsv2.ObjectModels;

public class MaerskModeInfo {

    public int ModeID;
    public String ModeDescription;

    public MaerskModeInfo(int modeID, String modeDescription) {
        ModeID = modeID;
        ModeDescription = modeDescription;
    }
}
