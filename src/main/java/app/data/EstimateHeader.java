/*
 * Holds the header fields of one estimate. The context constructors fill client, facility, depot
 * and bill-to identity from AppUtils, stamp today's date and set the estimate kind and damage
 * flag. Every other field keeps its declared default, and the no-argument constructor leaves all
 * fields at those defaults for the caller to set.
 */
package app.data;

import android.content.Context;

import com.valnelio.dmsv2.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EstimateHeader {

	public String clientId;
	public String clientName;
	public int vendorId;
	public String vendorName;
	public int depotId;
	public String depotName;
	
	public String equipId;
	public String vessel;
	public String issuedById;
	public String vendorRefNumber;
	public String estimateDate;
	/**
	 * Defaults that no constructor overrides: revision 0, lastRevision "1" and sequence 1.
	 */
	public int revisionNumber = 0;
	public int applicationId;
	public String relatedEquipId;
	public String lastRevision = "1";
	
	public String equipInDate = null;
	public String equipInEir = null;
	public int sequence = 1;
	public String memo = null;
	public String fmcsaAuthorizationNumber = null;
	public String gensetHours = null;
	public String voyage = null;
	public String lessorId = null;
	/**
	 * Text flags that default to "0"; offHire becomes "1" only when a constructor gets isDamage
	 * true.
	 */
	public String workCompleted = "0";
	public String offHire = "0";
	public String dvir = "0";
	public String laborRate = null;
	public String mechanicId = null;
	public String submissionType = null;
	public String clientUuid = null;
	public String workCompletedDate = null;
	public String holdEstimate = null;
	public String clientSerialNumber = null;
	public String ccmRepair = null;
	public String buyDecision = null;
	public int grade = 0;
	public int loadEmpty = 0;
	public int estStatus = 0;
	public int powerTypeId = 0;
	public int mskMode = 0;
	public int mskManufacturer = 0;

	public String partsInventoryLocation = null;
	public String vStatus = null;
	
	public int facilityId;
	public String facilityName;
	public String dmsFacilityId;
	public int billToClientId;
	public String billToClientName;
	
	
	
	
	public EstimateHeader() {
	}

	public EstimateHeader(Context context, int estimateKind, boolean isDamage) {
		
		String clientId = AppUtils.getClientID(context);
		// Pads short ids with one leading zero, so "7" becomes "07" and "45" becomes "045", while
		// "123" and "05" stay as they are. An empty id becomes "0", and a null id throws on
		// startsWith.
		if(!clientId.startsWith("0") && clientId.length() < 3){
			clientId = "0"+clientId;
		}
		this.clientId = clientId;
		
		this.clientName = AppUtils.getClientName(context);

		this.vendorId = AppUtils.getFacilityID(context);
		facilityId = AppUtils.getFacilityID(context);
		facilityName = AppUtils.getFacilityName(context);
		
		// Facility and depot ids are joined as decimal text with no separator, so facility 12 and
		// depot 3 give "123".
		dmsFacilityId = Integer.toString(AppUtils.getFacilityID(context)) +Integer.toString(AppUtils.getDepotID(context));
		vendorName = AppUtils.getFacilityName(context);
		depotId = AppUtils.getDepotID(context);
		
		billToClientName = AppUtils.getBillToClientName(context);
		billToClientId = AppUtils.getBillToClientID(context);
		depotName = AppUtils.getDepotName(context);

		issuedById = AppUtils.getIssuedByID(context);

		
		// The pattern keeps 00:00:00 as literal text, so estimateDate holds today's date in the
		// device time zone with the time fixed at midnight.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
	    estimateDate = sdf.format(new Date());

		// estimateKind is stored as given; no range is checked.
		this.applicationId = estimateKind;
		
	    
	    // "1" marks a damage estimate; otherwise offHire keeps its "0" default.
	    if (isDamage) {
	    	this.offHire = "1";
	    }
	}

	/**
	 * Sets the same fields as the three-argument constructor, plus powerTypeId.
	 */
	public EstimateHeader(Context context, int estimateKind, boolean isDamage, int powerTypeId) {

		String clientId = AppUtils.getClientID(context);
		if(!clientId.startsWith("0") && clientId.length() < 3){
			clientId = "0"+clientId;
		}
		this.clientId = clientId;
		this.clientName = AppUtils.getClientName(context);
		this.vendorId = AppUtils.getFacilityID(context);
		this.vendorName = AppUtils.getFacilityName(context);
		this.depotId = AppUtils.getDepotID(context);
		this.depotName = AppUtils.getDepotName(context);
		this.issuedById = AppUtils.getIssuedByID(context);
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
	    estimateDate = sdf.format(new Date());
	    this.applicationId = estimateKind;
	    if(isDamage){
	    	this.offHire = "1";
	    }
	    this.facilityId = AppUtils.getFacilityID(context);
	    this.facilityName = AppUtils.getFacilityName(context);
	    this.dmsFacilityId = Integer.toString(AppUtils.getFacilityID(context)) +Integer.toString(AppUtils.getDepotID(context));
	    this.billToClientId = AppUtils.getBillToClientID(context);
	    this.billToClientName = AppUtils.getBillToClientName(context);
	    this.powerTypeId = powerTypeId;
	}
}
