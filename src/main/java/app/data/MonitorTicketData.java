package app.data;

import android.content.Context;

import com.valnelio.dmsv2.AppUtils;

/**
 * The reefer_monitor row MonitorTicket fills from its form. The client, facility, depot, bill-to
 * and the signed-in user come from the current selection.
 */
public class MonitorTicketData {
    public String clientID;
    public int vendorID, depotID, billToCID;
    public String importExport, equipmentID, equipmentSize, vessel, voyage, port, yardSpot, booking, seal,
            requiredTemperature, requiredTemperatureScale, ventSettings, commodity, plugIn = "0", plugInDate,
            temperatureReading, temperatureReadingDate, inspectedBy, notes;

    public MonitorTicketData(Context context) {
        clientID = AppUtils.getClientID(context);
        vendorID = AppUtils.getFacilityID(context);
        depotID = AppUtils.getDepotID(context);
        billToCID = AppUtils.getBillToClientID(context);
        inspectedBy = AppUtils.getIssuedByID(context);
    }
}
