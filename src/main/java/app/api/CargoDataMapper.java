/*
 * Copies booking details from a loaded-cargo lookup onto an in-gate equipment result, and rewrites
 * date strings into a short month-day-year form. The two methods do not depend on each other. Each
 * one catches every exception and logs it instead of throwing.
 */
package app.api;

import android.util.Log;

import com.valnelio.dmsv2.ObjectModels.GateAPI;
import com.valnelio.dmsv2.AppUtils;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CargoDataMapper implements Serializable {
    /**
     * Fields are assigned one at a time. If an assignment throws, for example because an argument
     * is null, any fields already copied keep their new values and the rest stay as they were.
     */
    public void copyLoadedCargo(GateAPI.InGateFindEquipmentResult resultData, GateAPI.LoadedCargoData cargoData) {
        try {
            resultData.loadTypeName = cargoData.loadType;
            resultData.hazardous = cargoData.hazardous;
            resultData.bookingNumber = cargoData.bookingNumber;
            resultData.acceptanceVessel = cargoData.vessel;
            resultData.acceptanceVoyage = cargoData.voyage;
            resultData.portName = cargoData.port;
            resultData.comments = cargoData.comments;
            resultData.warehouseId = cargoData.warehouseId;
            resultData.customerId = cargoData.customerId;
            resultData.consigneeId = cargoData.consigneeId;
            resultData.commodity = cargoData.commodity;
            resultData.consigneeName = cargoData.consigneeName;
            // Each date is copied through toString only when it is present, so a missing date
            // leaves the target field untouched instead of clearing it.
            if (cargoData.firstReceiveDate != null) {
                resultData.acceptanceFirstReceiveDate = cargoData.firstReceiveDate.toString();
            }

            if (cargoData.cutoffDate != null) {
                resultData.acceptanceCutoffDate = cargoData.cutoffDate.toString();
            }

            // This flag is set only after every copy above has succeeded.
            resultData.isLoadedCargo = true;
        } catch (Exception e) {
            Log.e("Exception: ", e.toString());
        }
    }

    /**
     * Parses with a fixed US-locale pattern of weekday, month name, day, time, zone and year, then
     * writes the date back out as MM-dd-yyyy.
     */
    public String formatDate(String dateToTransform) {
        String result = "";
        try {
            DateFormat inputFormatter = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
            DateFormat transformedFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.US);

            // A blank input returns the empty string. Input that fails to parse returns null from
            // the catch block, so callers must handle both results.
            if (!AppUtils.isBlank(dateToTransform)) {
                Date isoTime = inputFormatter.parse(dateToTransform);
                if (isoTime != null) {
                    result = transformedFormat.format(isoTime);
                }
            }
        } catch (Exception e) {
            result = null;
            Log.e("Exception: ", e.toString());
        }
        return result;
    }
}
