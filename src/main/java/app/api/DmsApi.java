/*
 * Builds request URLs on one static base URL and sends them as GET requests through a shared
 * OkHttp client singleton. The base URL is set either by the Context constructor, from shared
 * preferences and the SQLite settings table via loadSettings, or by initBaseUrl after the
 * server/port/path constructor, and it must exist before any request. Most methods run a
 * synchronous GET and pass a 200 response to readBody, returning its bytes or null. ping and the
 * gate status methods queue with a Callback, and some public methods only return an endpoint URL.
 * Client, facility, location, bill-to and user IDs come from AppUtils using the static context.
 */
package app.api;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.preference.PreferenceManager;

import com.valnelio.dmsv2.AppUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.HashMap;

import app.data.DeviceInfo;
import okhttp3.Callback;
import okhttp3.Response;

public class DmsApi {
    /**
     * Shared by every instance. The Context constructor assigns it, and all AppUtils-based URL
     * builders read it, so an instance must have been built with that constructor before those
     * builders run.
     */
    public static Context context;

    //pointer to instance of okhttpsingleton
    public OkHttpSingleton http;

    private int registrationStatus = 0;

    public String server;
    private String port;
    public String path;

    /**
     * Static, so whichever constructor or initBaseUrl call ran last sets the prefix for every
     * instance. Each builder appends an endpoint name such as "Blank/" directly, so the value is
     * expected to end with a slash.
     */
    private static String baseUrl = "";

    public DmsApi() {}

    /**
     * Stores the target but leaves baseUrl untouched; call initBaseUrl next, or the builders keep
     * using whatever baseUrl an earlier instance set. The static context is not changed here
     * either.
     */
    public DmsApi(String serverArg, String portArg, String pathArg){
        new OkHttpSingleton();
        http = OkHttpSingleton.getInstance();
        server = serverArg;
        port = portArg;
        path = pathArg;
    }

    public boolean initBaseUrl(){
        try {
            baseUrl = new URI(
                    "https",
                    null,
                    server,
                    Integer.parseInt(port),
                    path,
                    null,
                    null).
                    toString();
        } catch (URISyntaxException e) {
            return false;
        }
        return true;
    }

    public DmsApi(Context context, SQLiteDatabase db){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        new OkHttpSingleton();
        http = OkHttpSingleton.getInstance();

        //registration status 0 or 1
        if (prefs.getInt("registrationstatus", 0) == 0 || prefs.getInt("registrationstatus", 0) == 1){
            registrationStatus = prefs.getInt("registrationstatus", 0);
            baseUrl= "http://edi.example:80/DmsRegistration/";
        }

        //normal case
        else {
            registrationStatus = 2;
            loadSettings(db);
            baseUrl = "https://" + server + ":" + port + path;
        }

        //drop port, use default 443
        registrationStatus = 2;
        loadSettings(db);
        baseUrl = "https://" + server + path;

        // Writes the static field, so this context becomes the one every instance's URL builders
        // read.
        this.context = context;
    }


    /**
     * Reads only the first row, by column position (0 server, 1 port, 2 path), so the table's
     * column order must match. On an empty table the fields keep their earlier values, which are
     * null on a new instance, and that leads to the defaults below.
     */
    public void loadSettings(SQLiteDatabase db){
        Cursor cursor = db.rawQuery("SELECT * FROM settings;", null);
        if(cursor.moveToFirst()){
            server = cursor.getString(0);
            port = cursor.getString(1);
            path = cursor.getString(2);
        }
        // The defaults are used when server or path is null, when server contains the registration
        // host marker, or when path contains "v1" in any case. The table is then emptied and
        // rewritten with exactly one row.
        if (server == null || path == null || server.toLowerCase().contains("edi.example") || path.toLowerCase().contains("v1")) {
            // Set new defaults
            server = "mobile-legacy.example";
            port = "443";
            path = "/v2/nsidms/";
            // Delete existing settings
            db.delete("settings", null, null);
            // Save defaults to db
            ContentValues cv = new ContentValues();
            cv.put("server", server);
            cv.put("port", port);
            cv.put("path", path);
            db.insert("settings", null, cv);
        }
        cursor.close();
    }

    /**
     * Returns body bytes only when Content-Type equals "text/html; charset=utf-8" or
     * "text/html;charset=utf-8", ignoring case. A missing header, any other type (e.g.
     * "application/json") or a null body gives null even on a 200 status. A non-null response is
     * closed in the finally block, so callers must not read it afterwards.
     */
    public byte[] readBody(Response response) throws IOException {
        if (response == null)
            return null;

        String contentType = response.header("Content-Type");
        byte[] body = null;
        try {


        if (contentType != null && (
                contentType.compareToIgnoreCase("text/html; charset=utf-8") == 0 ||
                        contentType.compareToIgnoreCase("text/html;charset=utf-8") == 0)) {

            if (response.body() != null) {
                try {
                    body = response.body().bytes();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
        } finally {
            response.close();
        }
        return body;
    }

    /*
     * PING
     */

    private static String blankUrl(){
        return baseUrl + "Blank/";
    }
    /**
     * Asynchronous: the GET is queued on the shared client and its outcome is delivered to
     * listener, so this returns before any network I/O.
     */
    public void ping(Callback listener){
        String url = blankUrl();
        http.enqueueGet(url, listener);
    }

    //LOGIN
    public byte[] login(String username, String password, String appVersion, String deviceId, String androidId, String serialNumber, String deviceModel, String networkType) throws IOException {
        byte[] responseBody = null;
        HashMap<String,String> headerMap = new HashMap<>();
        // Credentials and device details travel in one Cookie header, not in the URL. server is
        // sent as server plus path, and deviceOS reads like "Android SDK: 13 (33)" from the build
        // release and SDK level. The values are inserted without escaping.
        headerMap.put("Cookie", String.format("password=%s;username=%s;server=%s;serialNumber=%s;deviceModel=%s;networkType=%s;deviceOS=%s",password, username, this.server + this.path, serialNumber, deviceModel, networkType, "Android SDK: " + android.os.Build.VERSION.RELEASE + " (" + android.os.Build.VERSION.SDK_INT + ")"));
        // Synchronous call with the app version and device IDs as query parameters. Any non-200
        // status gives null, and readBody can also return null on 200.
        Response response = http.executeGetWithHeaders(authenticateUserUrl(appVersion, deviceId, androidId), headerMap);
        if (response.code() == 200){
            responseBody = readBody(response);
        } else response.close();
        return (responseBody);
    }
    private static String authenticateUserUrl(String appVersion, String deviceId, String androidId) {
        // Static, reading only baseUrl and its arguments. The three values are inserted without
        // URL encoding.
        return baseUrl + String.format("AuthenticateUser/?DmsVersion=%s&DeviceID=%s&AndroidID=%s", appVersion, deviceId, androidId);
    }

    /**
     * Returns the endpoint address only; the caller builds and sends the request itself.
     */
    public String monitorTicketUrl(){
        return baseUrl + "MonitorTicket/";
    }

    /*
     * OUT GATE
     */
    private static String gateUnitStatusUrl(String clientId, String facilityId, String locationId, String billToId, String unitId, String userId) {
        // Unlike the instance builders, this takes every ID as an argument instead of looking it
        // up through AppUtils.
        return baseUrl + String.format("GateUnitStatus?ClientID=%s&FacilityID=%s&LocationID=%s&BillToID=%s&UnitID=%s&UserID=%s", clientId,facilityId,locationId,billToId,unitId, userId);
    }
    private static String gateUnitStatusUpdateUrl(String clientId, String facilityId, String locationId, String billToId, String unitId, String newStatus, String newStatusDate, String userId) {
        // The query puts UserID before NewStatusDate and NewStatus, so the format arguments follow
        // that order rather than the parameter list.
        return baseUrl + String.format("GateUnitStatusUpdate?ClientID=%s&FacilityID=%s&LocationID=%s&BillToID=%s&UnitID=%s&UserID=%s&NewStatusDate=%s&NewStatus=%s", clientId,facilityId,locationId,billToId,unitId,userId, newStatusDate, newStatus);
    }
    public void asyncGateUnitStatus(String clientId, String facilityId, String locationId, String billToId, String unitId, String userId, Callback listener){
        String url = gateUnitStatusUrl(clientId, facilityId, locationId, billToId, unitId, userId );
        http.enqueueGet(url, listener);
    }
    public void asyncGateUnitStatusUpdate(String clientId, String facilityId, String locationId, String billToId, String unitId, String userId, String newDate, String newStatus, Callback listener){
        // The public method takes newDate before newStatus, while the builder takes newStatus
        // before newStatusDate, so they are swapped here. Keep both lists in step when editing
        // either one.
        String url = gateUnitStatusUpdateUrl(clientId, facilityId, locationId, billToId, unitId, newStatus, newDate, userId);
        http.enqueueGet(url, listener);
    }


    public byte[] fetchServiceVersion(String service) throws IOException {

        byte[] version = null;
        // An IOException from the call propagates to the caller. A 200 response is read and closed
        // by readBody; any other status is closed here and null is returned.
        Response response = http.executeGet(serviceVersionCheckUrl(service));

        if (response.code() == 200){

            version = readBody(response);
        } else response.close();
        return version;
    }
    private String serviceVersionCheckUrl(String service){
        // LocationID is filled from the depot ID. The four identity values come from AppUtils on
        // the static context, and service is inserted unencoded.
        return baseUrl + String.format("ServiceVersionCheck/?ClientID=%s&FacilityID=%s&LocationID=%s&BillToID=%s&Service=%s",
                com.valnelio.dmsv2.AppUtils.getClientID(context),
                com.valnelio.dmsv2.AppUtils.getFacilityID(context),
                com.valnelio.dmsv2.AppUtils.getDepotID(context),
                com.valnelio.dmsv2.AppUtils.getBillToClientID(context),service);
    }


    public byte[] fetchTariffVersion() throws IOException {

        byte[] version = null;
        Response response = http.executeGet(tariffVersionCheckUrl());

        if (response.code() == 200){
            version = readBody(response);
        } else response.close();
        return version;
    }
    private String tariffVersionCheckUrl(){
        // Same identity parameters as serviceVersionCheckUrl, without a Service parameter.
        return baseUrl + String.format("TariffVersionCheck/?ClientID=%s&FacilityID=%s&LocationID=%s&BillToID=%s",
                com.valnelio.dmsv2.AppUtils.getClientID(context),
                com.valnelio.dmsv2.AppUtils.getFacilityID(context),
                com.valnelio.dmsv2.AppUtils.getDepotID(context),
                com.valnelio.dmsv2.AppUtils.getBillToClientID(context));

    }

    //IN GATE
    public String inGateUrl(){
        // Endpoint address only; callers send the request. The V2 variant below differs only in
        // the endpoint name.
        return baseUrl + "InGate/";
    }
    public String inGateV2Url(){
        return baseUrl + "InGateV2/";
    }

    //OUT GATE
    private String outGateUnitLookupUrl(String unitParamString) {
        // unitParamString is placed verbatim after the question mark. The caller must therefore
        // supply a complete, already-encoded query such as "ClientID=1&UnitID=X", without a
        // leading "?".
        return baseUrl + String.format("OutGateUnitLookup/?%s", unitParamString);
    }
    public byte[] fetchOutGateUnitLookup(String unitParamString) throws IOException {
        byte[] responseBody = null;
        String url = outGateUnitLookupUrl(unitParamString);

        Response response = http.executeGet(url);
        if (response.code() == 200){
            responseBody = readBody(response);
        } else response.close();
        return responseBody;
    }
    public String outGateUrl(){
        return baseUrl + "OutGate/";
    }

    /*
     * IN GATE
     */
    private String gateUnitLookupUrl(String unitParamString) {
        // Same contract as outGateUnitLookupUrl, for the GateUnitLookup endpoint.
        return baseUrl + String.format("GateUnitLookup/?%s", unitParamString);
    }
    public byte[] fetchGateUnitLookup(String unitParamString) throws IOException {
        byte[] responseBody = null;
        String url = gateUnitLookupUrl(unitParamString);

        Response response = http.executeGet(url);
        if (response.code() == 200){
            responseBody = readBody(response);
        } else response.close();
        return responseBody;
    }
    private String gateDamagesUrl(String unitId) {
        // Adds UserID from the issued-by ID; unitId is inserted unencoded.
        return baseUrl + String.format("GateDamages/?ClientID=%s&FacilityID=%s&LocationID=%s&BillToID=%s&UserID=%s&UnitID=%s",
                AppUtils.getClientID(context),
                AppUtils.getFacilityID(context),
                AppUtils.getDepotID(context),
                AppUtils.getBillToClientID(context),
                AppUtils.getIssuedByID(context),
                unitId);
    }
    public byte[] fetchGateDamages(String unitId) throws IOException {

        byte[] gateDamages = null;
        byte[] responseBody;
        Response response = http.executeGet(gateDamagesUrl(unitId));

        if (response.code() == 200){

            responseBody = readBody(response);

            // Copying only a non-null body leaves the result null both for non-200 statuses and
            // for 200 responses that readBody rejects.
            if (responseBody != null){
                gateDamages = responseBody;
            }
        } else response.close();
        return gateDamages;
    }

    /*
     * GATE UPDATE
     */
    private String gateUpdateUrl(){
        // Not called directly; fetchUpdate selects it for update code 200.
        return baseUrl + String.format("GateUpdate/?ClientID=%s&FacilityID=%s&LocationID=%s&BillToID=%s",
                AppUtils.getClientID(context),
                AppUtils.getFacilityID(context),
                AppUtils.getDepotID(context),
                AppUtils.getBillToClientID(context));

    }
    /*
     * INSPECTION
     */
    public String inspectionUrl(){
        return baseUrl + "Inspection/";
    }
    /*
     * INSPECTION UPDATE
     */
    private String inspectionUpdateUrl(){
        // Selected by fetchUpdate for update code 400.
        return baseUrl + String.format("InspectionUpdate/?ClientID=%s&FacilityID=%s&LocationID=%s&BillToID=%s",
                AppUtils.getClientID(context),
                AppUtils.getFacilityID(context),
                AppUtils.getDepotID(context),
                AppUtils.getBillToClientID(context));

    }

    /*
     * MONITOR TICKET LIST
     */
    private String monitorTicketListUrl(String yardSpot, String unitId, String importPickup, String shift){
        // yardSpot, unitId, importPickup and shift are inserted as given. An empty string
        // therefore yields an empty parameter such as "&Shift=", and values with spaces or
        // ampersands must be encoded by the caller.
        return baseUrl + String.format("MonitorTicketList/?ClientID=%s&FacilityID=%s&LocationID=%s&BillToID=%s&UserID=%s&YardSpot=%s&UnitID=%s&ImportPickup=%s&Shift=%s",
                AppUtils.getClientID(context),
                AppUtils.getFacilityID(context),
                AppUtils.getDepotID(context),
                AppUtils.getBillToClientID(context),
                AppUtils.getIssuedByID(context),
                yardSpot,
                unitId,
                importPickup,
                shift);
    }
    public byte[] fetchMonitorTicketList(String yardSpot, String unitId, String importPickup, String shift) throws IOException {

        byte[] monitorList = null;
        byte[] responseBody;
        Response response = http.executeGet(monitorTicketListUrl(yardSpot, unitId, importPickup, shift));

        if (response.code() == 200){

            responseBody = readBody(response);

            // Same null handling as fetchGateDamages.
            if (responseBody != null){
                monitorList = responseBody;
            }
        } else response.close();
        return monitorList;
    }

    /**
     * Endpoint address only; the caller issues the request.
     */
    public String monitorRgServiceUrl(){ return baseUrl + "MonitorRGService/"; }


    /*
     * MONITOR UNIT READINGS
     */
    private String monitorUnitReadingsUrl(String unitId){
        // Same identity parameters as monitorTicketListUrl, plus the unencoded unitId.
        return baseUrl + String.format("MonitorUnitReadings/?ClientID=%s&FacilityID=%s&LocationID=%s&BillToID=%s&UserID=%s&UnitID=%s",
                AppUtils.getClientID(context),
                AppUtils.getFacilityID(context),
                AppUtils.getDepotID(context),
                AppUtils.getBillToClientID(context),
                AppUtils.getIssuedByID(context),
                unitId);
    }
    public byte[] fetchMonitorUnitReadings(String unitId) throws IOException {

        byte[] unitsChecked = null;
        byte[] responseBody;
        Response response = http.executeGet(monitorUnitReadingsUrl(unitId));

        if (response.code() == 200){

            responseBody = readBody(response);

            if (responseBody != null){
                unitsChecked = responseBody;
            }
        } else response.close();
        return unitsChecked;
    }


    /*
     * MONITOR UPDATE
     */
    private String monitorUpdateUrl(){
        // Selected by fetchUpdate for update code 300.
        return baseUrl + String.format("MonitorUpdate/?ClientID=%s&FacilityID=%s&LocationID=%s&BillToID=%s",
                AppUtils.getClientID(context),
                AppUtils.getFacilityID(context),
                AppUtils.getDepotID(context),
                AppUtils.getBillToClientID(context));

    }

    /*
     * FETCH UPDATES
     */
    public byte[] fetchUpdate(int update_type) throws IOException { //100 = tariff, 200 = gate, 300 = monitor, 400 = inspection

        // Maps update_type to an endpoint: 100 tariff, 200 gate, 300 monitor, 400 inspection. Any
        // other value leaves updateUrl null when it is passed to executeGet.
        String updateUrl = null;

        if (update_type == 100) {
            updateUrl = tariffUpdateUrl();
        } else if (update_type == 200){
            updateUrl = gateUpdateUrl();
        } else if( update_type == 300){
            updateUrl = monitorUpdateUrl();
        } else if( update_type == 400){
            updateUrl = inspectionUpdateUrl();
        }

        Response response = http.executeGet(updateUrl);

        // Returns directly instead of through a local variable, with the same result as the other
        // fetches: readBody's bytes on 200, otherwise null after closing.
        if (response.code() == 200){
            return readBody(response);
        }
        else {
            response.close();
            return null;
        }
    }


    /*
     * EQUIPMENT INTERCHANGE AUDIT
     */
    private String equipAuditUrl(String containerNo){
        // Sends only ClientID, BillToID and the container number, with no facility, location or
        // user.
        return baseUrl + String.format("EquipAudit/?ClientID=%s&BillToID=%s&EquipID=%s",
                AppUtils.getClientID(context),
                AppUtils.getBillToClientID(context),
                containerNo);
    }
    public byte[] fetchEquipAudit(String containerNo) throws IOException {

        // URLEncoder turns "AB 12/3" into "AB+12%2F3". UTF-8 is a charset every Java platform must
        // support, so the empty-string fallback in the catch is not reached.
        String ContainerNo = "";
        try {
            ContainerNo = URLEncoder.encode(containerNo, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        byte[] equipAudit = null;
        byte[] responseBody;
        Response response = http.executeGet(equipAuditUrl(ContainerNo));

        if (response.code() == 200){

            responseBody = readBody(response);

            if (responseBody != null){
                equipAudit = responseBody;
            }
        } else response.close();
        return equipAudit;
    }


    /*
     * TARIFF UPDATE
     */
    private String tariffUpdateUrl(){
        // Selected by fetchUpdate for update code 100.
        return baseUrl + String.format("TariffUpdate/?ClientID=%s&FacilityID=%s&LocationID=%s&BillToID=%s",
                AppUtils.getClientID(context),
                AppUtils.getFacilityID(context),
                AppUtils.getDepotID(context),
                AppUtils.getBillToClientID(context));
    }


    /*
     * PRODUCTION HOURS
     */
    private String productionHoursUrl(String startTime, String endTime){
        // startTime and endTime go in unencoded, so the caller must encode any spaces, colons or
        // ampersands they contain.
        return baseUrl + String.format("ProductionHours/?ClientID=%s&FacilityID=%s&LocationID=%s&BillToID=%s&UserID=%s&StartTime=%s&EndTime=%s",
                AppUtils.getClientID(context),
                AppUtils.getFacilityID(context),
                AppUtils.getDepotID(context),
                AppUtils.getBillToClientID(context),
                AppUtils.getIssuedByID(context),
                startTime,
                endTime
        );
    }
    public byte[] fetchProductionHours(String startTime, String endTime) throws IOException {
        byte[] responseBody = null;
        String url = productionHoursUrl(startTime, endTime);

        Response response = http.executeGet(url);
        if (response.code() == 200){
            responseBody = readBody(response);
        } else response.close();
        return responseBody;
    }

    /*
     * BOOKING
     */
    private String bookingUrl(String booking){
        // booking is inserted unencoded, alongside the usual identity and user IDs.
        return baseUrl + String.format("Booking/?ClientID=%s&FacilityID=%s&LocationID=%s&BillToID=%s&UserID=%s&Booking=%s",
                AppUtils.getClientID(context),
                AppUtils.getFacilityID(context),
                AppUtils.getDepotID(context),
                AppUtils.getBillToClientID(context),
                AppUtils.getIssuedByID(context),
                booking
        );
    }
    public byte[] fetchBooking(String booking) throws IOException {
        byte[] responseBody = null;
        String url = bookingUrl(booking);

        Response response = http.executeGet(url);
        if (response.code() == 200){
            responseBody = readBody(response);
        } else response.close();
        return responseBody;
    }

    /*
     * MONITOR RECALL UNPLUG
     */
    private String monitorRecallUnplugUrl(){
        // Sends only ClientID, UserID and FacilityID.
        return baseUrl + String.format("MonitorRecallUnplug/?ClientID=%s&UserID=%s&FacilityID=%s",
                AppUtils.getClientID(context),
                AppUtils.getIssuedByID(context),
                AppUtils.getFacilityID(context));
    }
    public byte[] fetchMonitorRecallUnplug() throws IOException {
        byte[] responseBody = null;
        String url = monitorRecallUnplugUrl();

        Response response = http.executeGet(url);
        if (response.code() == 200){
            responseBody = readBody(response);
        } else response.close();
        return responseBody;
    }

    /*
     * MONITOR READING SUMMARY
     */
    private String monitorReadingSummaryUrl(){
        // VendorID is filled with the facility ID from AppUtils.
        return baseUrl + String.format("MonitorReadingSummary/?ClientID=%s&UserID=%s&VendorID=%s",
                AppUtils.getClientID(context),
                AppUtils.getIssuedByID(context),
                AppUtils.getFacilityID(context));
    }
    public byte[] fetchMonitorReadingSummary() throws IOException {
        byte[] responseBody = null;
        String url = monitorReadingSummaryUrl();

        Response response = http.executeGet(url);
        if (response.code() == 200){
            responseBody = readBody(response);

        } else response.close();
        return responseBody;
    }

    /*
     * MONITOR REQUEST
     */
    private String monitorRequestUrl(String ticket, String unitId, String operation, String requestDate,
                                     String tempReading, String tempScale, String varianceCode, String alarmCode,
                                     String notes, String newYardSpot, String oldYardSpot){

        // Built by concatenation rather than String.format. NewYardSpot and OldYardSpot are both
        // added only when newYardSpot is non-empty, so an oldYardSpot on its own is dropped. For
        // example, "B2" and "A1" end the URL with "&NewYardSpot=B2&OldYardSpot=A1", while "" ends
        // it at Notes. A null newYardSpot would throw here, and sendMonitorRequest prevents that
        // by passing "".
        String url = baseUrl + "MonitorRequest/?" +
                "ClientID="     + AppUtils.getClientID(context) +
                "&FacilityID="  + AppUtils.getFacilityID(context) +
                "&LocationID="  + AppUtils.getDepotID(context) +
                "&BillToID="    + AppUtils.getBillToClientID(context) +
                "&UserID="      + AppUtils.getIssuedByID(context) +
                "&Ticket="      + ticket +
                "&UnitID="      + unitId +
                "&Operation="   + operation +
                "&RequestDate=" + requestDate +
                "&TempReading=" + tempReading +
                "&TempScale="   + tempScale +
                "&VarianceCode=" + varianceCode +
                "&AlarmCode="   + alarmCode +
                "&Notes="       + notes + (
                !newYardSpot.equals("") ? "&NewYardSpot=" + newYardSpot : "") + (
                !newYardSpot.equals("") ? "&OldYardSpot=" + oldYardSpot : "");

        return url;
    }
    public byte[] sendMonitorRequest(String ticket, String unitId, String operation, String requestDate,
            String tempReading, String tempScale, String varianceCode, String alarmCode, String notes,
            String newYardSpot, String oldYardSpot) throws IOException {

        // The empty defaults keep the values non-null if encoding fails. requestDate, tempReading
        // and notes are encoded with no null check, while null yard spots become "". ticket,
        // unitId, operation, tempScale, varianceCode and alarmCode are passed on unencoded.
        String requestDate_encoded = "";
        String tempReading_encoded = "";
        String notes_encoded = "";
        String newYardSpot_encoded = "";
        String oldYardSpot_encoded = "";
        try {
            requestDate_encoded = URLEncoder.encode(requestDate, "UTF-8");
            tempReading_encoded = URLEncoder.encode(tempReading, "UTF-8");
            notes_encoded       = URLEncoder.encode(notes, "UTF-8");
            newYardSpot_encoded = (newYardSpot != null ? URLEncoder.encode(newYardSpot, "UTF-8") : "");
            oldYardSpot_encoded = (oldYardSpot != null ? URLEncoder.encode(oldYardSpot, "UTF-8") : "");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        int[] speeds;
        // On API 23 (M) and above, the link bandwidth comes from AppUtils: index 0 is sent as
        // DownSpeed and index 1 as UpSpeed. Older releases send -3 for both.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            speeds = com.valnelio.dmsv2.AppUtils.getLinkBandwidthKbps(context);
        } else {
            speeds = new int[]{-3, -3};
        }



        // These network metrics travel as request headers rather than query parameters. The cell
        // signal is in dBm and the Wi-Fi level comes from AppUtils.
        HashMap<String,String> headerMap = new HashMap<>();
        headerMap.put("DownSpeed", Integer.toString(speeds[0]));
        headerMap.put("UpSpeed", Integer.toString(speeds[1]));
        headerMap.put("CellLevel", Integer.toString(com.valnelio.dmsv2.AppUtils.getCellSignalDbm(context)));
        headerMap.put("WifiLevel", Integer.toString(com.valnelio.dmsv2.AppUtils.getWifiSignalLevel(context)));

        String url = monitorRequestUrl(ticket, unitId, operation, requestDate_encoded,
                tempReading_encoded, tempScale, varianceCode, alarmCode, notes_encoded, newYardSpot_encoded, oldYardSpot_encoded);

        byte[] responseBody = null;
        Response response = http.executeGetWithHeaders(url, headerMap);
        if (response.code() == 200){
            responseBody = readBody(response);
        } else response.close();

        return responseBody;
    }

    /*
     * EQUIPMENT INTERCHANGE LIST
     */
    private String interchangeListUrl(){
        // Ends with an empty "Condition=", so fetchInterchangeList can append the condition as
        // that parameter's value.
        return baseUrl + String.format("InterchangeList/?ClientID=%s&FacilityID=%s&LocationID=%s&BillToID=%s&UserID=%s&Condition=",
                AppUtils.getClientID(context),
                AppUtils.getFacilityID(context),
                AppUtils.getDepotID(context),
                AppUtils.getBillToClientID(context),
                AppUtils.getIssuedByID(context));
    }
    public byte[] fetchInterchangeList(String condition) throws IOException {
        byte[] responseBody = null;
        // condition is appended raw, e.g. "D" yields "...&UserID=42&Condition=D", so it should
        // already be URL-encoded.
        String url = interchangeListUrl() + condition;

        Response response = http.executeGet(url);
        if (response.code() == 200){
            responseBody = readBody(response);
        } else response.close();
        return responseBody;
    }

    /*
     * EQUIPMENT INTERCHANGE LOOKUP
     */
    private String interchangeLookupUrl(String interchangeNumber){
        // Sends no BillToID, unlike most builders here; interchangeNumber is unencoded.
        return baseUrl + String.format("InterchangeLookup/?ClientID=%s&FacilityID=%s&LocationID=%s&UserID=%s&InterchangeNumber=%s",
                AppUtils.getClientID(context),
                AppUtils.getFacilityID(context),
                AppUtils.getDepotID(context),
                AppUtils.getIssuedByID(context),
                interchangeNumber);
    }
    public byte[] fetchInterchangeLookup(String interchangeNumber) throws IOException {
        byte[] responseBody = null;
        String url = interchangeLookupUrl(interchangeNumber);

        Response response = http.executeGet(url);
        if (response.code() == 200){
            responseBody = readBody(response);
        } else response.close();
        return responseBody;
    }

    /*
     * ESTIMATE
     */
    public String estimateUrl(){
        return baseUrl + "Estimate/";
    }

    /*
     * ESTIMATE UPDATE
     */
    public String estimateUpdateUrl(){
        return baseUrl + "EstimateUpdate/";
    }
    /*
     * ESTIMATE LOOKUP
     */
    private String estimateLookupUrl(String estimateNumber){
        // Sends no BillToID; estimateNumber is inserted unencoded.
        return baseUrl + String.format("EstimateLookup/?FacilityID=%s&LocationID=%s&EstimateNumber=%s&ClientID=%s&UserID=%s",
                AppUtils.getFacilityID(context),
                AppUtils.getDepotID(context),
                estimateNumber,
                AppUtils.getClientID(context),
                AppUtils.getIssuedByID(context));

    }
    public byte[] fetchEstimateLookup(String estimateNumber) throws IOException {
        byte[] responseBody = null;
        String url = estimateLookupUrl(estimateNumber);

        Response response = http.executeGet(url);
        if (response.code() == 200){
            responseBody = readBody(response);
        } else response.close();
        return responseBody;
    }
    /*
     * ESTIMATE LIST
     */
    private String estimateListUrl(){
        // EstimateStatusID is fixed at 4, and the URL ends with an empty "BillToID=" so
        // fetchEstimateList can decide whether to fill it.
        return baseUrl + String.format("EstimateList/?EstimateStatusID=4&FacilityID=%s&LocationID=%s&ClientID=%s&BillToID=",
                AppUtils.getFacilityID(context),
                AppUtils.getDepotID(context),
                AppUtils.getClientID(context));
    }

    public byte[] fetchEstimateList(boolean isIssuedBy) throws IOException {
        String estimateListUrl = estimateListUrl();

        // When isIssuedBy is true, BillToID stays empty and only UserID follows. Otherwise the
        // bill-to ID becomes BillToID's value. For bill-to 7 and user 42, false gives
        // "...&BillToID=7&UserID=42&EquipType=T" and true gives
        // "...&BillToID=&UserID=42&EquipType=T".
        String url = (isIssuedBy ?estimateListUrl + "&UserID="+AppUtils.getIssuedByID(context) :estimateListUrl + AppUtils.getBillToClientID(context)+"&UserID="+AppUtils.getIssuedByID(context)) + "&EquipType=T";

        byte[] responseBody = null;


        Response response = http.executeGet(url);
        if (response.code() == 200){
            responseBody = readBody(response);
        } else response.close();
        return responseBody;
    }

    /*
     * ESTIMATE COMPLETE
     */
    private String estimateCompleteUrl(String estimateNumber, String estimateRevision, String mechanicId, String labelOptions){
        // labelOptions is sent as the RemoveDamage parameter and estimateRevision as
        // RevisionNumber. All four caller values are unencoded.
        return baseUrl + String.format("EstimateComplete/?ClientID=%s&FacilityID=%s&LocationID=%s&EstimateNumber=%s&RevisionNumber=%s&UserID=%s&MechanicID=%s&RemoveDamage=%s",
                AppUtils.getClientID(context),
                AppUtils.getFacilityID(context),
                AppUtils.getDepotID(context),
                estimateNumber,
                estimateRevision,
                AppUtils.getIssuedByID(context),
                mechanicId,
                labelOptions);
    }
    public byte[] fetchEstimateComplete(String estimateNumber, String estimateRevision, String mechanicId, String labelOptions) throws IOException {
        byte[] responseBody = null;
        String url = estimateCompleteUrl(estimateNumber, estimateRevision, mechanicId, labelOptions);

        Response response = http.executeGet(url);
        if (response.code() == 200){
            responseBody = readBody(response);
        } else response.close();
        return responseBody;
    }

    /*
     * Remove Damage
     */
    private String removeDamageUrl(String estimateNumber, String userId){
        // Unlike the other builders, UserID comes from the caller instead of AppUtils.
        return baseUrl + String.format("RemoveDamage/?ClientID=%s&FacilityID=%s&LocationID=%s&BillToID=%s&EstimateNumber=%s&UserID=%s",
                AppUtils.getClientID(context),
                AppUtils.getFacilityID(context),
                AppUtils.getDepotID(context),
                AppUtils.getBillToClientID(context),
                estimateNumber,
                userId);
    }
    public byte[] removeDamage(String estimateNumber, String userId) throws IOException {
        byte[] responseBody = null;
        String url = removeDamageUrl(estimateNumber, userId);
        Response response = http.executeGet(url);

        if (response.code() == 200){
            responseBody = readBody(response);
        } else response.close();
        return responseBody;
    }

    /*
     * REGISTER
     */
    private String registerUserUrl(String firstName, String lastName, String company, String telephone, String email, String android_id, String device_id, String serial_number, String deviceModel, String networkType) {
        // Concatenates the values raw. registerUser encodes the user-entered fields and the model
        // first, while the Android ID, device ID, serial number and network type are inserted as
        // DeviceInfo returns them.
        return baseUrl + "RegisterUser/?FName=" + firstName + "&LName=" + lastName + "&Company=" + company + "&Telephone=" + telephone + "&Email=" + email + "&AndroidID=" + android_id + "&DeviceID=" + device_id + "&SerialNumber=" + serial_number + "&DeviceModel=" + deviceModel + "&NetworkType=" + networkType;
    }
    public byte[] registerUser(Context context, String firstName, String lastName, String company, String telephone, String email) throws IOException {

        // Device details come from the context argument, not the static field; the URL still
        // depends on baseUrl having been set.
        DeviceInfo deviceInfo = new DeviceInfo(context);
        String deviceModel = "";
        // Each assignment replaces its argument with the encoded form. UTF-8 is always supported,
        // so the catch, which would leave later fields raw, is not reached.
        try {
            deviceModel = URLEncoder.encode(deviceInfo.getDeviceModel(), "UTF-8");
            firstName = URLEncoder.encode(firstName, "UTF-8");
            lastName = URLEncoder.encode(lastName, "UTF-8");
            company = URLEncoder.encode(company, "UTF-8");
            telephone = URLEncoder.encode(telephone, "UTF-8");
            email = URLEncoder.encode(email, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url = registerUserUrl(firstName, lastName, company, telephone, email, deviceInfo.getAndroidId(), deviceInfo.getDeviceId(), deviceInfo.getSerialNumber(), deviceModel, deviceInfo.getNetworkType());

        byte[] responseBody = null;
        Response response = http.executeGet(url);

        if (response.code() == 200){
            responseBody = readBody(response);
        } else response.close();

        return responseBody;
    }

    /*
     * ACTIVATE DMS
     */
    private String activateDmsUrl(String regId, String password){
        // RegID and Password are appended to the query string without URL encoding.
        return baseUrl + "ActivateDms/?RegID=" + regId + "&Password=" + password;
    }
    public byte[] activateDms(String regId, String password) throws IOException {

        String url = activateDmsUrl(regId, password);

        byte[] responseBody = null;
        Response response = http.executeGet(url);

        if (response.code() == 200){
            responseBody = readBody(response);
        } else response.close();

        return responseBody;
    }
}
