/*
 * Builds a header record for one inspection. The identity fields start as null, and the client,
 * vendor, depot, issuer and bill-to details come from stored settings at the moment of
 * construction. The timestamp and the combined facility key are also fixed then, so a later
 * settings change does not update an existing instance.
 */
package app.data;

import android.content.Context;

import com.valnelio.dmsv2.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The inspection header: the values of an inspection_header row, those from the stored settings
 * read from AppUtils at construction time.
 */
public class SessionInfo {
    public int id;
    public String inspectionRefNumber;
    public String memo;
    public String fmcsaDate;
    public String submissionType;
    public String clientSerialNumber;
    public String scacCode;
    public String equipId;
    public String licensePlate;
    public String relatedEquipId;
    public String truckNumber;
    public String clientId;
    public String clientName;
    public int vendorId;
    public String vendorName;
    public int depotId;
    public String depotName;
    public String issuedById;
    public String inspectionDate;
    public int applicationId;
    public String facilityName;
    public int facilityId;
    public String dmsFacilityId;
    public int billToId;
    public String billToClientName;
    public SessionInfo(Context context, int applicationId) {
        id = 1;
        inspectionRefNumber = null;
        memo = null;
        fmcsaDate = null;
        submissionType = null;
        clientSerialNumber = null;
        scacCode = null;
        equipId = null;
        licensePlate = null;
        relatedEquipId = null;
        truckNumber = null;
        clientId = AppUtils.getClientID(context);
        // A client ID is padded with at most one zero: "87" becomes "087", but "7" becomes "07".
        if (!clientId.startsWith("0") && clientId.length() < 3)
            clientId = "0" + clientId;
        clientName = AppUtils.getClientName(context);
        vendorId = AppUtils.getFacilityID(context);
        vendorName = AppUtils.getFacilityName(context);
        depotId = AppUtils.getDepotID(context);
        depotName = AppUtils.getDepotName(context);
        issuedById = AppUtils.getIssuedByID(context);
        // Local time on a 24-hour clock; Locale.US keeps the digits ASCII.
        inspectionDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        this.applicationId = applicationId;
        // vendorId and facilityId, like vendorName and facilityName, read the same settings.
        facilityId = AppUtils.getFacilityID(context);
        facilityName = AppUtils.getFacilityName(context);
        // Joins the two decimal strings without a separator, so facility 12 and depot 5 give
        // "125".
        dmsFacilityId = Integer.toString(AppUtils.getFacilityID(context)) + AppUtils.getDepotID(context);
        billToId = AppUtils.getBillToClientID(context);
        billToClientName = AppUtils.getBillToClientName(context);
    }
}
