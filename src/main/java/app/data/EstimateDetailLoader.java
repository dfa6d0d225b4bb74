/*
 * Reads every estimate_detail row from the local database, joined with its lookup tables for
 * descriptions, and returns them as a list of this same class, one object per row.
 * TariffRepository decides once per call whether repair data comes from repair_by_tariff_client,
 * which is filtered per client, or from the plain repair table. With update set, the photo and DOT
 * flags on the detail rows are first rewritten from that repair source, so the read that follows
 * sees them. The private fields hold one call's filter values, and the public fields are filled
 * only on the returned row objects.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.dms.DmsDatabaseHelper;

import com.valnelio.dmsv2.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class EstimateDetailLoader {

	/**
	 * Filter values read from AppUtils at the start of loadDetails; they are not copied onto the
	 * returned rows.
	 */
	private String clientId;
	private String vendorId;
	private String depotId;
	private String billToId;
	private int tariffId;
	private boolean usesTariff;
	
	private TariffRepository photoRules;
	
	/**
	 * Per-row values in the order of the first 17 selected columns, indexes 0 to 16; a new object
	 * keeps zero or null until loadDetails fills it.
	 */
	public int id = 0;
	public int estimateId = 0;
	public int repairCodeId = 0;
	public String whyMadeCode = null;
	public String dimension = null;
	public String dimensionType = null;
	public String dotNumberOn = null;
	public String dotNumberOff = null;
	public String rubberBrandOn = null;
	public String rubberBrandOff = null;
	public String casingBrandOn = null; 
	public String casingBrandOff = null;
	public String tireDepth = null;
	public int locationId = 0;
	public int locationEndId = 0;
	public String responsibilityCode = null;
	public int repairQty = 0;
	
	/**
	 * Descriptions from the LEFT JOINs, columns 17 to 22; each stays null when the row's code has
	 * no matching lookup row.
	 */
	public String repairDescription = null;
	public String whyMadeDescription = null;
	public String dimensionTypeDescription = null;
	public String locationDescription = null;
	public String responsibilityDescription = null; 
	public String locationEndDescription = null;
	
	/**
	 * Columns 23 to 25 come from estimate_detail itself, so when update is true they hold the
	 * values just written by the UPDATE.
	 */
	public int requirePostPhoto = 0;
	public int requirePrePhoto = 0;
	public int isDot = 0;
	
	public String mechanicLine;
	public String mechanicDescription;
	
    public List loadDetails(Context context, boolean update) {
        
    	DmsDatabaseHelper helper = new DmsDatabaseHelper(context);
    	// A writable handle is needed because the update branch runs an UPDATE on the same
    	// connection that the SELECT uses afterwards.
    	SQLiteDatabase db = helper.getWritableDatabase();
    	photoRules = new TariffRepository();
    	    	
    	// usesTariff picks both the UPDATE source and the repair join in the SELECT, so within one
    	// call both read the same repair table.
    	usesTariff = photoRules.hasTariffClientParts(context, db);
    	clientId = AppUtils.getClientID(context);
    	vendorId = String.valueOf(AppUtils.getFacilityID(context));
    	depotId = String.valueOf(AppUtils.getDepotID(context));
    	billToId = String.valueOf(AppUtils.getBillToClientID(context));
    	tariffId = AppUtils.getTariffID(context);
    	if (update) {
    		// Each of the three subqueries has its own four placeholders, so updateArgs repeats
    		// vendor, client, depot and bill-to three times in that order; reordering either side
    		// misaligns the binding. The subqueries correlate on the outer row's edRepairCode, and
    		// the EXISTS clause matches on repair_id alone.
    		String sql = "UPDATE estimate_detail SET require_pre_photo = (SELECT require_pre_photo FROM repair_by_tariff_client WHERE repair_id = edRepairCode AND vendor_id = ? " +
		    				" AND client_id = ? " +
		    				" AND depot_id = ? " +
		    				" AND bill_to_id = ?),require_post_photo = (SELECT require_post_photo FROM repair_by_tariff_client WHERE repair_id = edRepairCode AND vendor_id = ? " +
		    				" AND client_id = ? " +
		    				" AND depot_id = ? " +
		    				" AND bill_to_id = ?),is_dot = (SELECT is_dot FROM repair_by_tariff_client WHERE repair_id = edRepairCode AND vendor_id = ? " +
		    				" AND client_id = ? " +
		    				" AND depot_id = ? " +
		    				" AND bill_to_id = ?) " +
		    				" WHERE EXISTS (SELECT require_pre_photo,require_post_photo,is_dot FROM repair_by_tariff_client WHERE repair_id = edRepairCode);";
    		// Values are bound as text, the same way they were compared as quoted literals
    		Object[] updateArgs = new Object[] {
    				vendorId, String.valueOf(clientId), depotId, billToId,
    				vendorId, String.valueOf(clientId), depotId, billToId,
    				vendorId, String.valueOf(clientId), depotId, billToId };
    		if(!usesTariff){
	    		// Without tariff parts the flags come from repair by repair_id only, so there are
	    		// no placeholders and an empty argument array is bound.
	    		sql = "UPDATE estimate_detail SET require_pre_photo = (SELECT require_pre_photo FROM repair WHERE repair_id = edRepairCode),require_post_photo = (SELECT require_post_photo FROM repair WHERE repair_id = edRepairCode),is_dot = (SELECT is_dot FROM repair WHERE repair_id = edRepairCode) WHERE EXISTS (SELECT require_pre_photo,require_post_photo,is_dot FROM repair WHERE repair_id = edRepairCode);";
	    		updateArgs = new Object[0];
    		}
    		db.execSQL(sql, updateArgs);
    	}
    	// The column order here fixes the cursor indexes used in the loop, so adding or moving a
    	// column means renumbering every get call. LEFT JOINs keep a detail row even when a lookup
    	// has no match, and the only placeholder is the tariff id on the repair join.
    	String sql = "SELECT DISTINCT estimate_detail._id,estimate_detail.estimate_id,estimate_detail.edRepairCode," +
		        "estimate_detail.edRepairWhyMade,estimate_detail.edISODimension,estimate_detail.edISODimensionType," +
		        "estimate_detail.edDOTNumbrOn,estimate_detail.edDOTNumbrOff,estimate_detail.edRBrandOn,estimate_detail.edRBrandOff," +
		        "estimate_detail.edCBrandOn,estimate_detail.edCBrandOff,estimate_detail.edTireDepth,estimate_detail.location_id," +
		        "estimate_detail.location_end_id,estimate_detail.edISOResponsibilityCode,estimate_detail.edRepairQty," +
		        "edRepairCode.DESCRIPTION,edRepairWhyMade.DESCRIPTION,edISODimensionType.DESCRIPTION,location_id.DESCRIPTION," +
		        "edISOResponsibilityCode.DESCRIPTION,location_end_id.DESCRIPTION,estimate_detail.require_pre_photo,estimate_detail.require_post_photo," +
		        "estimate_detail.is_dot,line_mechanic,mechanic.description " +
		        "FROM estimate_detail LEFT JOIN repair edRepairCode " +
		        "ON estimate_detail.edRepairCode=edRepairCode.repair_id AND edRepairCode.tariff_id = ? " + 
		        "LEFT JOIN damage edRepairWhyMade " +
		        "ON estimate_detail.edRepairWhyMade=edRepairWhyMade.damage_id " +
		        "LEFT JOIN units_of_measure edISODimensionType " +
		        "ON estimate_detail.edISODimensionType=edISODimensionType.unit_id " +
		        "LEFT JOIN repair_location location_id " +
		        "ON estimate_detail.location_id=location_id._id " +
		        "LEFT JOIN responsible_party edISOResponsibilityCode " +
		        "ON estimate_detail.edISOResponsibilityCode=edISOResponsibilityCode.description " +
		        "LEFT JOIN repair_location location_end_id " +
		        "ON estimate_detail.location_end_id=location_end_id._id " +
		        "LEFT JOIN mechanic " +
		        "ON mechanic_id = line_mechanic " +
		        ";";
    	String[] queryArgs = new String[] { String.valueOf(AppUtils.getTariffID(context)) };
    	if(usesTariff){
    		// Uses the same column list as the default query, so one loop reads both; only the
    		// repair join changes, to repair_by_tariff_client filtered by tariff, vendor, client,
    		// depot and bill-to.
    		sql = "SELECT DISTINCT estimate_detail._id,estimate_detail.estimate_id,estimate_detail.edRepairCode," +
			        "estimate_detail.edRepairWhyMade,estimate_detail.edISODimension,estimate_detail.edISODimensionType," +
			        "estimate_detail.edDOTNumbrOn,estimate_detail.edDOTNumbrOff,estimate_detail.edRBrandOn,estimate_detail.edRBrandOff," +
			        "estimate_detail.edCBrandOn,estimate_detail.edCBrandOff,estimate_detail.edTireDepth,estimate_detail.location_id," +
			        "estimate_detail.location_end_id,estimate_detail.edISOResponsibilityCode,estimate_detail.edRepairQty," +
			        "edRepairCode.DESCRIPTION,edRepairWhyMade.DESCRIPTION,edISODimensionType.DESCRIPTION,location_id.DESCRIPTION," +
			        "edISOResponsibilityCode.DESCRIPTION,location_end_id.DESCRIPTION,estimate_detail.require_pre_photo,estimate_detail.require_post_photo," +
			        "estimate_detail.is_dot,line_mechanic,mechanic.description " +
			        "FROM estimate_detail LEFT JOIN repair_by_tariff_client edRepairCode " +
			        "ON estimate_detail.edRepairCode=edRepairCode.repair_id AND edRepairCode.tariff_id = ? AND vendor_id = ? " +
			    				" AND client_id = ? " +
			    				" AND depot_id = ? " +
			    				" AND bill_to_id = ? " +
			        " LEFT JOIN damage edRepairWhyMade " +
			        "ON estimate_detail.edRepairWhyMade=edRepairWhyMade.damage_id " +
			        "LEFT JOIN units_of_measure edISODimensionType " +
			        "ON estimate_detail.edISODimensionType=edISODimensionType.unit_id " +
			        "LEFT JOIN repair_location location_id " +
			        "ON estimate_detail.location_id=location_id._id " +
			        "LEFT JOIN responsible_party edISOResponsibilityCode " +
			        "ON estimate_detail.edISOResponsibilityCode=edISOResponsibilityCode.description " +
			        "LEFT JOIN repair_location location_end_id " +
			        "ON estimate_detail.location_end_id=location_end_id._id " +
			        "LEFT JOIN mechanic " +
			        "ON mechanic_id = line_mechanic " +
			        ";";   		
    		// Five arguments, in the order of the ON clause placeholders: tariff, vendor, client,
    		// depot, bill-to.
    		queryArgs = new String[] { String.valueOf(AppUtils.getTariffID(context)), vendorId,
    				String.valueOf(clientId), depotId, billToId };
    	}
    	List result = new ArrayList();
    	Cursor cursor = db.rawQuery(sql, queryArgs);

	    // moveToFirst returns false on an empty result, so the list comes back empty and no row is
	    // read.
	    if (cursor.moveToFirst()) {
	    	do {
	    		// A fresh instance is made for each row; the loader's own public fields are never
	    		// changed here.
	    		EstimateDetailLoader detail = new EstimateDetailLoader(); 
	    		
	    		detail.id = cursor.getInt(0);
	    		detail.estimateId = cursor.getInt(1);
	    		detail.repairCodeId = cursor.getInt(2);
	    		detail.whyMadeCode = cursor.getString(3);
	    		detail.dimension = cursor.getString(4);
	    		detail.dimensionType = cursor.getString(5);
	    		detail.dotNumberOn = cursor.getString(6);
	    		detail.dotNumberOff = cursor.getString(7);
	    		detail.rubberBrandOn = cursor.getString(8);
	    		detail.rubberBrandOff = cursor.getString(9);
	    		detail.casingBrandOn = cursor.getString(10);
	    		detail.casingBrandOff = cursor.getString(11);
	    		detail.tireDepth = cursor.getString(12);
	    		detail.locationId = cursor.getInt(13);
	    		detail.locationEndId = cursor.getInt(14);
	    		detail.responsibilityCode = cursor.getString(15);
	    		detail.repairQty = cursor.getInt(16);

	    		detail.repairDescription = cursor.getString(17);
	    		detail.whyMadeDescription = cursor.getString(18);
	    		detail.dimensionTypeDescription = cursor.getString(19);
	    		detail.locationDescription = cursor.getString(20);
	    		detail.responsibilityDescription = cursor.getString(21);
	    		detail.locationEndDescription = cursor.getString(22);
	    		
	    		detail.requirePrePhoto = cursor.getInt(23);
	    		detail.requirePostPhoto = cursor.getInt(24);
	    		detail.isDot = cursor.getInt(25);
	    		detail.mechanicLine = cursor.getString(26);
	    		detail.mechanicDescription = cursor.getString(27);
	    		
	    		result.add(detail);
	    	} while (cursor.moveToNext());
	    }
	    
	    // The cursor is closed before the helper, and each call opens and closes its own helper.
	    cursor.close();
	    helper.close();
	    
    	return result;
    }
}
