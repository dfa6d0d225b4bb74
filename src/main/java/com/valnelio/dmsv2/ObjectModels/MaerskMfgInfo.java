/*
 * Pairs a public int MfgID with its MfgDescription string, both set by the constructor.
 */
package com.valnelio.dmsv2.ObjectModels;

public class MaerskMfgInfo {

    public int MfgID;
    public String MfgDescription;

    public MaerskMfgInfo(int mfgID, String mfgDescription) {
        MfgID = mfgID;
        MfgDescription = mfgDescription;
    }
}
