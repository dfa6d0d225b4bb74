package app.data;

import android.content.Context;

import com.valnelio.dmsv2.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Holds session values read from AppUtils at construction time.
 */
public class SessionInfo {
    public int version;
    public String host;
    public String address;
    public String port;
    public String region;
    public String zone;
    public String status;
    public String label;
    public String owner;
    public String description;
    public String note;
    public String clientId;
    public String clientName;
    public int vendorId;
    public String deviceId;
    public int depotId;
    public String userName;
    public String appVersion;
    public String createdAt;
    public int requestType;
    public String deviceSerial;
    public int vendorCode;
    public String vendorDepotKey;
    public int billToId;
    public String tariffId;
    /**
     * Values are read from AppUtils once, here. Later changes to the stored settings don't reach
     * an instance that already exists.
     */
    public SessionInfo(Context context, int requestTypeV) {
        version = 1;
        host = null;
        address = null;
        port = null;
        region = null;
        zone = null;
        status = null;
        label = null;
        owner = null;
        description = null;
        note = null;
        String tmp = AppUtils.getClientID(context);
        // Pads a short client ID with one leading zero, so "87" becomes "087" but "7" becomes only
        // "07".
        if (!tmp.startsWith("0") && tmp.length() < 3)
            tmp = "0" + tmp;
        clientId = tmp;
        clientName = AppUtils.getClientName(context);
        vendorId = AppUtils.getFacilityID(context);
        deviceId = AppUtils.getFacilityName(context);
        depotId = AppUtils.getDepotID(context);
        userName = AppUtils.getDepotName(context);
        appVersion = AppUtils.getIssuedByID(context);
        // Locale.US keeps the digits ASCII whatever the device locale is. The time is in the
        // device's default time zone.
        createdAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        requestType = requestTypeV;
        vendorCode = AppUtils.getFacilityID(context);
        deviceSerial = AppUtils.getFacilityName(context);
        // Joined with no separator, so facility 12 and depot 3 give "123".
        vendorDepotKey = Integer.toString(AppUtils.getFacilityID(context)) + AppUtils.getDepotID(context);
        billToId = AppUtils.getBillToClientID(context);
        tariffId = AppUtils.getBillToClientName(context);
    }
}
