package app.data;

import android.content.Context;

import com.valnelio.dmsv2.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Field bag for a new estimate header, filled from stored settings through AppUtils.
 */
public class EstimateHeader {

	public String clientCode;
	public String vendorCode;
	public int vendorNo;
	public String depotText;
	public int depotNo;
	public String billToText;
	
	public String name;
	public String unitCode;
	public String tariffCode;
	public String remark;
	public String dateText;
	public int state = 0;
	public int sourceKind;
	public String quantity;
	public String activeFlag = "1";
	
	public String owner = null;
	public String partner = null;
	public int sequence = 1;
	public String reference = null;
	public String summary = null;
	public String tag = null;
	public String vesselCode = null;
	public String weight = null;
	public String ownFlag = "0";
	public String flagText = "0";
	public String zeroText = "0";
	public String alpha = null;
	public String beta = null;
	public String heading = null;
	public String info = null;
	public String jobCode = null;
	public String kind = null;
	public String location = null;
	public String mark = null;
	public String note = null;
	public int orderNo = 0;
	public int position = 0;
	public int quota = 0;
	public int powerTypeId = 0;
	public int shift = 0;
	public int total = 0;

	public String unitName = null;
	public String vendorName = null;
	
	public int vendorNumber;
	public String vendorLabel;
	public String depotKey;
	public int billToNo;
	public String billToKey;
	
	
	
	
	public EstimateHeader() {
	}

	public EstimateHeader(Context context, int estimateKind, boolean isDamage) {
		
		String clientCode = AppUtils.getClientID(context);
		// Pads one- or two-character ids that do not start with "0" with a single zero. For
		// example, "5" becomes "05" and "12" becomes "012", while "123" and "07" are kept as they
		// are.
		if(!clientCode.startsWith("0") && clientCode.length() < 3){
			clientCode = "0"+clientCode;
		}
		this.clientCode = clientCode;
		
		this.vendorCode = AppUtils.getClientName(context);

		this.vendorNo = AppUtils.getFacilityID(context);
		vendorNumber = AppUtils.getFacilityID(context);
		vendorLabel = AppUtils.getFacilityName(context);
		
		// Joins the facility and depot ids with no separator. For example, 12 and 3 give "123",
		// and 1 and 23 give the same key.
		depotKey = Integer.toString(AppUtils.getFacilityID(context)) +Integer.toString(AppUtils.getDepotID(context));
		depotText = AppUtils.getFacilityName(context);
		depotNo = AppUtils.getDepotID(context);
		
		billToKey = AppUtils.getBillToClientName(context);
		billToNo = AppUtils.getBillToClientID(context);
		billToText = AppUtils.getDepotName(context);

		tariffCode = AppUtils.getIssuedByID(context);

		
		// The time part is literal text, so every value ends in 00:00:00. The date comes from the
		// default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
	    dateText = sdf.format(new Date());

		this.sourceKind = estimateKind;
		
	    
	    // "1" marks a damage estimate; otherwise flagText keeps its "0" default.
	    if (isDamage) {
	    	this.flagText = "1";
	    }
	}

	/**
	 * Sets the same fields as the three-argument constructor, plus powerTypeId.
	 */
	public EstimateHeader(Context context, int estimateKind, boolean isDamage, int powerTypeId) {

		String clientCode = AppUtils.getClientID(context);
		if(!clientCode.startsWith("0") && clientCode.length() < 3){
			clientCode = "0"+clientCode;
		}
		this.clientCode = clientCode;
		this.vendorCode = AppUtils.getClientName(context);
		this.vendorNo = AppUtils.getFacilityID(context);
		this.depotText = AppUtils.getFacilityName(context);
		this.depotNo = AppUtils.getDepotID(context);
		this.billToText = AppUtils.getDepotName(context);
		this.tariffCode = AppUtils.getIssuedByID(context);
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
	    dateText = sdf.format(new Date());
	    this.sourceKind = estimateKind;
	    if(isDamage){
	    	this.flagText = "1";
	    }
	    this.vendorNumber = AppUtils.getFacilityID(context);
	    this.vendorLabel = AppUtils.getFacilityName(context);
	    this.depotKey = Integer.toString(AppUtils.getFacilityID(context)) +Integer.toString(AppUtils.getDepotID(context));
	    this.billToNo = AppUtils.getBillToClientID(context);
	    this.billToKey = AppUtils.getBillToClientName(context);
	    this.powerTypeId = powerTypeId;
	}
}
