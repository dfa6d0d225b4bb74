/*
 * Edits one damage line of an inspection through cascading spinners: category, then repair, then
 * start location and, for multi-location repairs, an end location. Each selection is written to
 * the inspection_detail row whose _id equals the current estimate line number kept by AppUtils,
 * and inspectionDetail holds the in-memory copy of that row. Next and previous validate the line
 * and then replace this fragment with a new instance; onDestroyView moves the current line number
 * by navigationDirection, and the new instance's onStart reloads the row for that line. Deleting a
 * line removes its row, shifts later rows down one number and renames the "3_detail_" photos of
 * later lines to match. The database is opened in onCreateView and closed in onDestroy, so every
 * query method depends on that window.
 */
package com.valnelio.dmsv2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import app.data.ConfigEntry;
import app.data.TariffRepository;
import app.dms.DmsDatabaseHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * The fragment is the item-selected listener for all of its spinners, and onItemSelected tells
 * them apart by view id.
 */
public class DamageLineFragment extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {

	private Context context;

    /**
     * Created in onCreateView and closed in onDestroy; db is null before onCreateView, so no query
     * method may run earlier.
     */
    private DmsDatabaseHelper dbHelper = null;
	private SQLiteDatabase db;

	/**
	 * categorySpinner is bound in onActivityCreated. The other three stay null until the first
	 * selection that fills them, which is why every use outside the handlers checks them for null.
	 */
	private Spinner categorySpinner;
	private Spinner repairSpinner;
	private Spinner locationSpinner;
	private Spinner locationEndSpinner;

	/**
	 * The file URI the camera writes to. It is restored from the intent extras or from saved
	 * state, so the photo can still be stamped if the fragment is recreated while the camera is
	 * open.
	 */
	private Uri photoUri;

    /**
     * These keys are read once in onCreateView and placed into the client-tariff repair queries.
     * tariffId goes with repair_by_tariff_client, and defaultTariffId goes with the plain repair
     * table.
     */
    private String clientId;
    private String vendorId;
    private String depotId;
    private String billToId;
    private int tariffId;
    private int defaultTariffId;
	private TariffRepository tariffHelper;

	/**
	 * The request code that onActivityResult matches to recognise a camera return.
	 */
	final private int CAPTURE_PICTURE = 100;

	/**
	 * Captured in onCreateOptionsMenu and null until the menu is built, so updateMenuItems checks
	 * both.
	 */
	private MenuItem previousMenuItem = null;
	private MenuItem nextMenuItem = null;

	/**
	 * Read from the "EquipmentID" extra. It selects the title prefix (1 or 2) and filters
	 * categories by application_id.
	 */
	private int equipmentId = 0;
    /**
     * 1 for next, -1 for previous, 0 for none; read and reset in onDestroyView.
     */
    private int navigationDirection = 0;
	/**
	 * Set after a delete so onDestroyView does not save the removed line.
	 */
	private boolean dataChanged = false;

	/**
	 * Replaced by a fresh entry in onActivityCreated, after a category change and after a failed
	 * validation. loadDetail fills it, and the spinner handlers read its ids to preselect items.
	 */
	private ConfigEntry inspectionDetail = null;

    /**
     * The category position that onStart applied. onItemSelected compares the spinner against it
     * to tell a user change from the restore of a saved line.
     */
    private int categoryPosition = 0;

    /**
     * Set in onCreateView from TariffRepository. When true, repairs come from
     * repair_by_tariff_client filtered by the client keys; otherwise they come from repair with
     * defaultTariffId.
     */
    private boolean clientTariffMode = false;

    /**
     * Cached in onActivityCreated so goBack and the runnable posted after a photo can reach the
     * host activity.
     */
    private Activity activity = null;
	/**
	 * Set when next or previous starts a reload, so a second tap before the reload cannot navigate
	 * twice. It is cleared by onStart, by a failed validation and by an exception in
	 * onOptionsItemSelected.
	 */
	private boolean navigating = false;

    private File createPhotoFile(int mediaType)
    {
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Returns null when the pictures directory is missing and cannot be created.
        if (!storageDir.exists())
        {
            if (!storageDir.mkdirs())
            {
                return null;
            }
        }

        File newfile;
        String filename = "";
        for (int i = 1; i < 100; i++)
        {
            filename = "3_detail_" + AppUtils.getCurrentEstimateLine(getActivity()) + "_"+ i + ".jpg";
            newfile = new File(storageDir.getPath() + File.separator + filename);
            if (!newfile.exists())
            {
                filename = "3_detail_" + AppUtils.getCurrentEstimateLine(getActivity()) + "_" + i + ".jpg";
                break;
            }
        }

        // Only mediaType 1 yields a file, and takePhoto passes 1; any other value returns null.
        if(mediaType == 1)
        {
            newfile = new File(storageDir.getPath() + File.separator + filename);
            return newfile;
        }

        return null;
    }

    /**
     * The camera writes straight into the file made by createPhotoFile. The URI is kept in
     * photoUri for onActivityResult, and onSaveInstanceState saves it under "fileUri".
     */
    private void takePhoto()
    {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		takePictureIntent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		// FileProvider needs this authority to match a provider declared for the app; the camera
		// receives a content URI rather than a file path.
		photoUri = FileProvider.getUriForFile(getActivity().getApplicationContext(), "com.valnelio.dmsv2.provider", createPhotoFile(1));

		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		// The result comes back to onActivityResult under CAPTURE_PICTURE.
		startActivityForResult(takePictureIntent, CAPTURE_PICTURE);
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		activity = getActivity();

		// The extras are read first and the saved state second, so a saved photoUri overrides the
		// one from the intent.
		Bundle extras = getActivity().getIntent().getExtras();
		if (extras != null) {
			equipmentId	= extras.getInt("EquipmentID");
			photoUri = extras.getParcelable("fileUri");
		}
		if (savedInstanceState != null) {
			photoUri = savedInstanceState.getParcelable("fileUri");
		}

		String title = "";

		if (equipmentId == 1)
			title += "Chassis " + title;
		else if (equipmentId == 2)
			title += "Dry Container " + title;

		title += "Inspection";

		boolean singlePage = false;
		singlePage = getResources().getBoolean(R.bool.single_page_inspection);

		int totalEstimateLines = countDetails();
		int currentEstimateLine = AppUtils.getCurrentEstimateLine(getActivity());

		// A line that has no row yet is counted in the total. With 2 rows saved and the current
		// line at 3, the title reads "3 of 3" instead of "3 of 2".
		if (currentEstimateLine > totalEstimateLines )
			totalEstimateLines++;

		if (singlePage) {
			title += " - Damage Line "
					+ currentEstimateLine
					+ " of " + totalEstimateLines;
		} else {
			// In multi-page mode the equipment prefix is dropped and only the line counter is
			// shown.
			title = "Damage Line "
					+ currentEstimateLine
					+ " of " + totalEstimateLines;
		}

		TextView titleTextView = (TextView) getActivity().findViewById(R.id.tv_topbar_title);
		titleTextView.setText(title);

		// The list starts with a "<select category>" placeholder only when the query returns rows,
		// so position 0 is the placeholder whenever the list is not empty.
		List categories = getCategories(equipmentId);
		CategoryAdapter categoryAdapter = new CategoryAdapter(categories);
		categorySpinner = getActivity().findViewById(R.id.spinner_category);
		categorySpinner.setOnItemSelectedListener(this);
		categorySpinner.setAdapter(categoryAdapter);
		// The location rows stay hidden until a repair is chosen.
		hideLocationStart();
		useSingleLocation();

		// A fresh entry for the current line; onStart fills it from the database when a row exists.
		inspectionDetail = new ConfigEntry(currentEstimateLine);
		// Reset so that onStart falls back to the placeholder when the line has no saved row.
		categoryPosition = 0;
	}

    /**
     * Counterpart of showLocationEnd: it hides the end location and relabels the start spinner as
     * plain "Location".
     */
    private void useSingleLocation()
    {
        TextView labelTextView = getActivity().findViewById(R.id.label_location_end);
        labelTextView.setVisibility(View.GONE);
        Spinner endLocationSpinner = getActivity().findViewById(R.id.spinner_location_end);
        endLocationSpinner.setVisibility(View.GONE);
        labelTextView = getActivity().findViewById(R.id.label_location);
        labelTextView.setText("Location");
    }

    /**
     * Rebuilds end_repair_location as a scratch table holding only the locations that come after
     * the chosen start. list carries the placeholder at index 0 and counter is 1-based, so counter
     * > selected+1 keeps list indexes above selected. Example: [placeholder, A, B, C, D] with B
     * selected (position 2) keeps counters 4 and 5, that is C and D.
     */
    private void insertEndRepairLocations(String locationCode, int selected, List list)
    {

    	// Emptied first so that rows left from an earlier start location or repair are not offered
    	// again.
    	db.delete("end_repair_location", null, null );

    	Iterator iterator = list.iterator();
    	int counter = 1;
    	while (iterator.hasNext()) {
    		LocationItem location = (LocationItem) iterator.next();
    		if (counter > selected+1)
    		{
        		ContentValues values = new ContentValues();
        		values.put("_id", location.id);
        		values.put("location_code", locationCode);
        		values.put("description", location.description);
        		values.put("location_id", location.locationId);
        		db.insert("end_repair_location", null, values);
    		}
    		counter++;
    	}
    }

    /**
     * A multi-location repair shows the end spinner disabled until a start location is picked.
     */
    private void setLocationEndEnabled(boolean enabled)
    {
        Spinner endLocationSpinner = getActivity().findViewById(R.id.spinner_location_end);
        endLocationSpinner.setEnabled(enabled);
    }

    private void hideLocationStart()
    {
        TextView labelTextView = getActivity().findViewById(R.id.label_location);
        labelTextView.setVisibility(View.GONE);
        Spinner singleLocationSpinner = getActivity().findViewById(R.id.spinner_location);
        singleLocationSpinner.setVisibility(View.GONE);
    }

    private void showLocationStart()
    {
        TextView labelTextView = getActivity().findViewById(R.id.label_location);
        labelTextView.setVisibility(View.VISIBLE);
        Spinner singleLocationSpinner = getActivity().findViewById(R.id.spinner_location);
        singleLocationSpinner.setVisibility(View.VISIBLE);
    }

    private void showLocationEnd()
    {
        TextView labelTextView = getActivity().findViewById(R.id.label_location_end);
        labelTextView.setVisibility(View.VISIBLE);
        Spinner endLocationSpinner = getActivity().findViewById(R.id.spinner_location_end);
        endLocationSpinner.setVisibility(View.VISIBLE);
        labelTextView = getActivity().findViewById(R.id.label_location);
        labelTextView.setText("Location Start");
    }

    /**
     * A categoryId of 0 marks the placeholder entry.
     */
    public class CategoryItem {
		public String label;
		public int categoryId;

		public CategoryItem(String sLabel, int nCategoryId) {
			label = sLabel;
			categoryId = nCategoryId;
		}
	}

	/**
	 * multiLocation decides whether the end location spinner is shown, and locationCode selects
	 * the repair_location rows for this repair.
	 */
	public class RepairItem {
		public String label;
		public int repairId;
		public String damages;
		public String locationCode;
		public boolean multiLocation;

		public RepairItem(String sLabel, int nRepairId, String sDamages, String sLocationCode, boolean bMultiLocation) {
			label = sLabel;
			repairId = nRepairId;
			damages = sDamages;
            locationCode = sLocationCode;
            multiLocation = bMultiLocation;
		}
	}

	/**
	 * id is the repair_location _id stored in inspection_detail. locationId is the code that the
	 * location lists are ordered by.
	 */
	public class LocationItem {
		public String description;
		public int id;
		public String locationId;

		public LocationItem(String sDescription, int nId, String sLocation) {
			description = sDescription;
			id = nId;
			locationId = sLocation;
		}
	}

	private List getCategories(int equipmentId) {
		List list = new ArrayList();

		int tariff_id = AppUtils.getInspectionTariffID(getActivity());

		// The two ints are placed directly into the SQL. DISTINCT on description and category_id
		// removes duplicate rows.
		String query = "SELECT DISTINCT description,category_id FROM category " +
                "WHERE tariff_id = "+ tariff_id +" AND application_id = "+ equipmentId +" ORDER BY description;";

		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			list.add(new CategoryItem("<select category>",0));
			do {
				String label = cursor.getString(0);
				int categoryId = cursor.getInt(1);
				list.add(new CategoryItem(label, categoryId));
			} while (cursor.moveToNext());
		}
		cursor.close();

		return list;
	}

	private List getRepairs(int categoryId) {
		List list = new ArrayList();
		
		String query = "";
		
		// Both branches return the same five columns in the same order, so the cursor reads below
		// serve either table.
		if( clientTariffMode ) {
	        query = "SELECT DISTINCT description,repair_id,damages_string,location_code,multi_location FROM repair_by_tariff_client " + 
	                "WHERE tariff_id = "+ tariffId + 
	                " AND client_id= '" + clientId +"' "+
	                " AND vendor_id= '" + vendorId +"' "+
	                " AND depot_id= '" + depotId +"' "+
	                " AND bill_to_id= '" + billToId +"' "+
	        		" AND category_id = "+ categoryId + " ORDER BY description;";
		}
		else {
			query = "SELECT DISTINCT description,repair_id,damages_string,location_code,multi_location FROM repair " +
	                "WHERE tariff_id = "+ defaultTariffId +" AND category_id = "+ categoryId +" ORDER BY description;";
		}

		// Logs the full query at error level each time a category is chosen.
		Log.e("getRepairs query",query);

		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			list.add(new RepairItem("<select repair>", 0, "", "", false));
			do {
				String label = cursor.getString(0);
				int repairId = cursor.getInt(1);
				String damages = cursor.getString(2);
                String locationCode = cursor.getString(3);
                // Only a stored 1 counts as multi-location; any other value means a single
                // location.
                boolean multiLocation = cursor.getInt(4)==1;
				list.add(new RepairItem(label, repairId, damages, locationCode, multiLocation));
			} while (cursor.moveToNext());
		}
		cursor.close();

		return list;
	}

	/**
	 * Rows are ordered by location_id then description. insertEndRepairLocations depends on this
	 * order, because it keeps every location after the chosen start.
	 */
	private List getLocations(String locationCode) {
		List list = new ArrayList();
		
		String query = "SELECT DISTINCT description,_id,location_id FROM repair_location " +
                "WHERE location_code = '"+ locationCode +"' ORDER BY location_id,description;";
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			list.add(new LocationItem("<select location>", 0, ""));
			do {
				String description = cursor.getString(0);
				int id = cursor.getInt(1);
                String locationId = cursor.getString(2);
				list.add(new LocationItem(description, id, locationId));
			} while (cursor.moveToNext());
		}
		cursor.close();

		return list;
	}

	/**
	 * Reads the scratch table filled by insertEndRepairLocations, in the same ordering, behind a
	 * placeholder.
	 */
	private List getEndLocations() {
		List list = new ArrayList();
		
		String query = "SELECT DISTINCT description,_id,location_id FROM end_repair_location ORDER BY location_id,description;";
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			list.add(new LocationItem("<select location>", 0, ""));
			do {
				String description = cursor.getString(0);
				int id = cursor.getInt(1);
				String locationId = cursor.getString(2);
				list.add(new LocationItem(description, id, locationId));
			} while (cursor.moveToNext());
		}
		cursor.close();

		return list;
	}
	
	/**
	 * Copies the row into inspectionDetail only when it exists. On false the entry is left as it
	 * was, so a new line keeps the fresh entry from onActivityCreated.
	 */
	private boolean loadDetail(int detailId)
	{
		boolean foundDetail = false;
		String query = "";
		
        query = "SELECT _id,inspection_id,idRepairCode,idRepairWhyMade,location_id,location_end_id "+          
        		"FROM inspection_detail WHERE _id = "+ detailId +";";

		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			foundDetail = true;
			
			inspectionDetail.id = cursor.getInt(0);
			inspectionDetail.inspectionId = cursor.getInt(1);
			inspectionDetail.repairCode = cursor.getInt(2);
			inspectionDetail.whyMade = cursor.getString(3);
			inspectionDetail.locationId = cursor.getInt(4);
			inspectionDetail.locationEndId = cursor.getInt(5);
		} 				

		cursor.close();
		
		return foundDetail;
	}
	
	private void saveDetail()
	{
		// Deleting and then inserting works as an upsert keyed by _id, so the line keeps its
		// number.
		db.delete("inspection_detail", "_id = ?", new String[] { Integer.toString(inspectionDetail.id) } );
	    ContentValues values = new ContentValues();  
	    
	    values.put("_id", inspectionDetail.id);

	    // inspection_id receives the line id as well, and deleteDetailAndRenumber keeps the two
	    // columns equal when lines shift.
	    values.put("inspection_id", inspectionDetail.id);

	    values.put("idRepairCode", inspectionDetail.repairCode);
	    values.put("idRepairWhyMade", inspectionDetail.whyMade);

		// An id of 0 means nothing was chosen and is stored as an empty value rather than 0.
		if (inspectionDetail.locationId == 0) {
			values.put("location_id", "");
		} else {
			values.put("location_id", inspectionDetail.locationId);
		}

		if (inspectionDetail.locationEndId == 0) {
			values.put("location_end_id", "");
		} else {
			values.put("location_end_id", inspectionDetail.locationEndId);
		}
	    
		db.insert("inspection_detail", null, values);
	}
	
	/**
	 * Only spinners past their placeholder overwrite fields. A placeholder leaves the previous
	 * value in inspectionDetail, and the row is written either way.
	 */
	private void saveCurrentSelections()
	{
        inspectionDetail.id = AppUtils.getCurrentEstimateLine(getActivity());
        // Defaults to true when no repair is chosen, so the end id is kept. A single-location
        // repair clears the end id, which saveDetail then stores as empty.
        boolean multiLocation = true;
        if (repairSpinner != null && repairSpinner.getSelectedItemPosition() > 0)
        {
            RepairItem repair = (RepairItem) repairSpinner.getSelectedItem();
            inspectionDetail.repairCode = repair.repairId;
            multiLocation = repair.multiLocation;
        }

        if (locationSpinner != null && locationSpinner.getSelectedItemPosition() > 0)
        {
            LocationItem location = (LocationItem) locationSpinner.getSelectedItem();
            inspectionDetail.locationId = location.id;
        }
		if (!multiLocation)
		{
			inspectionDetail.locationEndId = 0;
		}
		else if (locationEndSpinner != null && locationEndSpinner.getSelectedItemPosition() > 0)
		{
			LocationItem locationEnd = (LocationItem) locationEndSpinner.getSelectedItem();
			inspectionDetail.locationEndId = locationEnd.id;
		}

		saveDetail();
	}
	
	/**
	 * Because deletes renumber the rows, their ids stay 1..n and this count is also the highest
	 * saved line number.
	 */
	private int countDetails()
	{
		int count = 0;
		
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM inspection_detail;", null);
		if (cursor.moveToFirst())
		{
			count = cursor.getInt(0);
		}
		cursor.close();
		
		return count;
	}

    public class FileNameComparator implements Comparator<File> {
        // Compare files by name
        public int compareFileNames(File f1, File f2) {
            return f1.getName().compareTo(f2.getName());
        }

        @Override
        public int compare(File f1, File f2) {
            int byLine = Integer.compare(detailLineNumber(f1), detailLineNumber(f2));
            return byLine != 0 ? byLine : compareFileNames(f1, f2);
        }

        // Line number of a "3_detail_" photo, or 0 for any other file.
        private int detailLineNumber(File f) {
            String name = f.getName();
            if (!name.startsWith("3_detail_")) return 0;
            // Part 2 of the underscore split is the line number; non-digits are stripped before
            // parsing.
            return Integer.parseInt(name.split("_")[2].replaceAll("[^\\d]", ""));
        }
    }

	/**
	 * Mirrors deleteDetailAndRenumber for "3_detail_" photos. The current line's photos move to
	 * the next free header name when kept, or are deleted. Photos of later lines move down one
	 * line number.
	 */
	private void renamePhotosAfterDelete(boolean keep)
	{
        File dir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File[] files = dir.listFiles();
        List<File> sortedFiles = new ArrayList<File>();
        sortedFiles.addAll(Arrays.asList(files));
        // Processing in ascending line order handles the current line's photos first, and each
        // later line moves onto a number that has just been freed. The list is a snapshot, so
        // renamed files are not visited again.
        Collections.sort(sortedFiles,new FileNameComparator());

        for (File fileEntry : sortedFiles)
        {
            String fileName = fileEntry.getName();
            if( fileName.startsWith("3_detail_")) {
                String spatPart[] = fileName.split("_");
                // Example: "3_detail_12_3.jpg" splits into ["3", "detail", "12", "3.jpg"], so part
                // 2 is the line number and part 3 keeps the index and extension.
                String sLineNumber = spatPart[2].replaceAll("[^\\d]", "");
                int lineNumber = Integer.parseInt(sLineNumber);

                // The current line number does not change inside this method, so every file is
                // compared with the same line.
                if( lineNumber == AppUtils.getCurrentEstimateLine(getActivity()) ) {
                    if( keep ) {
                        // A kept photo becomes a header photo. With 3_header_1 and 3_header_2 on
                        // disk, it becomes 3_header_3.jpg.
                        String sHeaderFile = nextHeaderPhotoName();
                        File renameFile = new File( dir.getPath() + File.separator + sHeaderFile );
                        fileEntry.renameTo(renameFile);
                    }
                    else {
                        fileEntry.delete();
                    }
                }
                else if( lineNumber > AppUtils.getCurrentEstimateLine(getActivity()) ) {
                    lineNumber--;
                    sLineNumber = Integer.toString(lineNumber);
                    String sNewFileName = "3_detail_" + sLineNumber + "_" + spatPart[3];
                    File renameFile = new File( dir.getPath() + File.separator + sNewFileName );
                    fileEntry.renameTo(renameFile);
                }
            }
        }
	}

    /**
     * "Yes" opens the camera again, and its result returns to onActivityResult, which asks again.
     * The loop ends when the user answers "No".
     */
    private void askTakeAnotherPhoto()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("Repair Line");
        alert.setMessage("Do you want to take another photo?");
        alert.setCancelable(false);
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                takePhoto();
            }
        });

        alert.setNegativeButton("No", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {

            }
        });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();

        // The buttons exist only once the dialog has been shown, so they are styled after show().
        Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setBackgroundColor(getActivity().getResources().getColor(R.color.app_highlight));
        negativeButton.setTextColor(Color.WHITE);//white text
        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setBackgroundColor(getActivity().getResources().getColor(R.color.app_highlight));
        positiveButton.setTextColor(Color.WHITE);//white text
    }

    /**
     * Reached only after the row is already deleted. Both answers rename later lines' photos and
     * reload; "No" also deletes the current line's photos.
     */
    private void askKeepPhotos()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("Inspection Line - Save Photos?");
        alert.setMessage("There are photos for this inspection line. Would you like to keep them?");
        alert.setCancelable(false);
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                renamePhotosAfterDelete(true);
                reloadFragment();
            }
        });

        alert.setNegativeButton("No", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                renamePhotosAfterDelete(false);
                // This keeps onDestroyView from saving the deleted line back when the fragment is
                // removed.
                dataChanged = true;
                reloadFragment();
            }
        });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();

        Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setBackgroundColor(getActivity().getResources().getColor(R.color.app_highlight));
        negativeButton.setTextColor(Color.WHITE);//white text
        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setBackgroundColor(getActivity().getResources().getColor(R.color.app_highlight));
        positiveButton.setTextColor(Color.WHITE);//white text
    }

    private int countDetailPhotos()
    {
        int count = 0;
        File dir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File[] files = dir.listFiles();
        for (File fileEntry : files)
        {
            String fileName = fileEntry.getName();
            if( fileName.startsWith("3_detail_"+ AppUtils.getCurrentEstimateLine(getActivity()) +"_") ) {
                count++;
            }
        }
        return count;
    }

    private void deleteDetailAndRenumber()
    {
        db.delete("inspection_detail", "_id = ?", new String[] { Integer.toString(AppUtils.getCurrentEstimateLine(getActivity())) } );

        String Query = "SELECT _id,inspection_id FROM inspection_detail WHERE _id > "+  AppUtils.getCurrentEstimateLine(getActivity()) +";";

        Cursor cursor = db.rawQuery(Query, null);
        if (cursor.moveToFirst()) {
            do {
                int lineID = cursor.getInt(0);
                ContentValues values = new ContentValues();
                // Both columns move together, keeping inspection_id equal to _id.
                values.put("_id", String.valueOf(lineID-1));
                values.put("inspection_id", String.valueOf(lineID-1));

                db.update("inspection_detail", values, "_id = ?", new String[] { String.valueOf(lineID) });
            } while (cursor.moveToNext());
        }

        cursor.close();
        // Prevents onDestroyView from writing the removed line back during the reload.
        dataChanged = true;
    }


    private void confirmDeleteRepairLine()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setTitle("Repair Line");
		alert.setMessage("Are you sure you want to delete this repair line?");
		alert.setCancelable(false);
		alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton)
			{
                // The row is deleted before photos are counted. The photos still carry the old
                // line number, so countDetailPhotos finds them.
                deleteDetailAndRenumber();

                if( countDetailPhotos() > 0 ) {
                    askKeepPhotos();
                }
                else {
                    reloadFragment();
                }
            }
		});

		alert.setNegativeButton("No", null);

		AlertDialog alertDialog = alert.create();
		alertDialog.show();

		Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		negativeButton.setBackgroundColor(getActivity().getResources().getColor(R.color.app_highlight));
		negativeButton.setTextColor(Color.WHITE);//white text
		Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		positiveButton.setBackgroundColor(getActivity().getResources().getColor(R.color.app_highlight));
		positiveButton.setTextColor(Color.WHITE);//white text
	}

	/**
	 * Replaces this fragment with a new instance in main_container, tagged "Detail". The two
	 * transactions have reordering disabled and run in commit order, so this instance's
	 * onDestroyView moves the current line before the new instance reads it.
	 */
	private void reloadFragment() {
		getFragmentManager().beginTransaction().setReorderingAllowed(false).remove(this).commit();

		DamageLineFragment fragDetails = new DamageLineFragment();
		getFragmentManager().beginTransaction().setReorderingAllowed(false).add(R.id.main_container, fragDetails, "Detail").commit();
	}

    /**
     * Requires a category, then loads every line joined with its start and end location codes and
     * its repair's task strings. It separates the current line from the others and rejects it if
     * the same repair overlaps another line's location range, or if the task exclusions of either
     * line forbid the pair. On failure it shows a message and resets inspectionDetail.
     */
    private boolean validateDamage()
    {
        boolean bValid = true;

        if (categorySpinner.getSelectedItemPosition() == 0) {
            AppUtils.showMessageDialog(getActivity(), "Inspection Damages", "Please select a Category");
            return false;
        }

        List repairLines = new ArrayList();
        RepairLine currentLine = null;

        String query= "";

        // The client query filters the joined repair by the same tariff and client keys used by
        // getRepairs. The location joins map the stored _ids back to location codes.
        if( clientTariffMode ) {
            query = "SELECT inspection_detail._id,location_id.location_id,location_end_id.location_id,idRepairCode.repair_id," +
                    "idRepairCode.description,idRepairCode.excluded_tasks_string,idRepairCode.included_tasks_string " +
                    "FROM inspection_detail " +
                    "LEFT JOIN repair_location location_id ON inspection_detail.location_id=location_id._id " +
                    "LEFT JOIN repair_location location_end_id ON inspection_detail.location_end_id=location_end_id._id " +
                    "LEFT JOIN repair_by_tariff_client idRepairCode ON inspection_detail.idRepairCode=idRepairCode.repair_id " +
                    "AND idRepairCode.tariff_id = '"+ tariffId +"' "+
                    "AND idRepairCode.client_id= '" + clientId +"' "+
                    " AND idRepairCode.vendor_id= '" + vendorId +"' "+
                    " AND idRepairCode.depot_id= '" + depotId +"' "+
                    " AND idRepairCode.bill_to_id= '" + billToId +"' " +
            " ORDER BY inspection_detail._id";
        }
        else {
            query = "SELECT inspection_detail._id,location_id.location_id,location_end_id.location_id,idRepairCode.repair_id," +
                    "idRepairCode.description,idRepairCode.excluded_tasks_string,idRepairCode.included_tasks_string " +
                    "FROM inspection_detail " +
                    "LEFT JOIN repair_location location_id ON inspection_detail.location_id=location_id._id " +
                    "LEFT JOIN repair_location location_end_id ON inspection_detail.location_end_id=location_end_id._id " +
                    "LEFT JOIN repair idRepairCode ON inspection_detail.idRepairCode=idRepairCode.repair_id " +
                    "ORDER BY inspection_detail._id";
        }

        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {

                RepairLine repairLine = new RepairLine(cursor);
                // The current line is matched by _id, because _id equals the line number.
                if( repairLine.lineId == AppUtils.getCurrentEstimateLine(getActivity()) ) {
                    currentLine = repairLine;
                }
                else {
                    repairLines.add(repairLine);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        if( currentLine == null ) {
            AppUtils.showMessageDialog(getActivity(), "Inspection Damages",
                    "Current damage could not be found in the current database.  Please contact support and give them this error");
            return false;
        }

        Iterator iterator = repairLines.iterator();
        while (iterator.hasNext()) {
            RepairLine repairLine = (RepairLine) iterator.next();
            // A null repair id on the current line skips the duplicate check and goes on to the
            // compatibility rule.
            if( currentLine.repairId != null && currentLine.repairId.equals(repairLine.repairId) &&
                    currentLine.overlapsLocation(repairLine) ) {
                AppUtils.showMessageDialog(getActivity(), "Inspection Damages",
                        "This damage conflicts with the repair on line "+ repairLine.lineId +
                                ". The same repair cannot be performed twice in the same location" );

                // The in-memory selections are discarded, so a later save writes the fresh entry
                // instead of the rejected one.
                inspectionDetail = new ConfigEntry(AppUtils.getCurrentEstimateLine(getActivity()));
                return( false );
            }
            else if( !currentLine.isCompatibleWith(repairLine)) {
                AppUtils.showMessageDialog(getActivity(), "Inspection Damages",
                        "This damage is not allowed in combination with the damage on line "+
                                repairLine.lineId +" ("+ repairLine.description + ") in the same position. "+
                                "Please change the damage, change the position, or delete this repair line to continue");

                inspectionDetail = new ConfigEntry(AppUtils.getCurrentEstimateLine(getActivity()));
                return( false );
            }
        }

        return( bValid );
    }

    /**
     * Uses the activity cached in onActivityCreated rather than getActivity().
     */
    public void goBack()
    {
        AppUtils.showCancelInspectionDialog(activity);
    }

    /**
     * Looks up the category of the saved repair in the repair table, then finds that category's
     * index in the list. It returns 0, the placeholder, when nothing matches. Example:
     * [placeholder(0), Body(7), Frame(3)] with the repair in category 3 gives 2.
     */
    private int findCategoryPosition( List list )
	{
		int found = 0;
		int counter = 0;
        boolean foundIt = false;
		
		String query = "SELECT category_id FROM repair WHERE repair_id = " + inspectionDetail.repairCode + ";";
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst())
		{
			found = cursor.getInt(0);
		}
		cursor.close();

        counter = 0;
		Iterator iterator = list.iterator();
		while( iterator.hasNext() ) {
			CategoryItem item = (CategoryItem)(iterator.next());
			if (found == item.categoryId) {
                foundIt = true;
				break;
			} 
			counter++;
		}

        if( foundIt ) {
            return counter;
        }
        else {
            return 0;
        }
	}
	
	/**
	 * Returns the index of the saved repairCode, or 0 when it is absent. A repairCode of 0 also
	 * lands on the placeholder at index 0.
	 */
	private int findRepairPosition( List list )
	{
		int counter = 0;
        boolean foundIt = false;
		
		Iterator iterator = list.iterator();
		while( iterator.hasNext() ) {
			RepairItem item = (RepairItem)(iterator.next());
			if (inspectionDetail.repairCode == item.repairId)
			{
                foundIt = true;
				break;					
			}
			counter++;			
		}

        if( foundIt ) {
            return counter;
        }
        else {
            return 0;
        }
	}

	/**
	 * Returns 0 when no item matches, which selects the placeholder.
	 */
	private int findLocationPosition( List list )
	{
		int found = 0;
		int counter = 0;

		Iterator iterator = list.iterator();
		while( iterator.hasNext() ) {
			LocationItem item = (LocationItem)(iterator.next());
			if (inspectionDetail.locationId == item.id)
			{
				found = counter;
				break;
			}
			counter++;
		}

		return found;
	}

	/**
	 * Same search as findLocationPosition, keyed on locationEndId.
	 */
	private int findLocationEndPosition( List list )
	{
		int found = 0;
		int counter = 0;

		Iterator iterator = list.iterator();
		while( iterator.hasNext() ) {
			LocationItem item = (LocationItem)(iterator.next());
			if (inspectionDetail.locationEndId == item.id)
			{
				found = counter;
				break;
			}
			counter++;
		}

		return found;
	}

    /**
     * Returns the first free "3_header_<i>.jpg" for i from 1 to 99.
     */
    private String nextHeaderPhotoName()
    {
        String filename = null;
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        for (int i = 1; i < 100; i++)
        {
            filename = "3_header_" + i + ".jpg";
            File newfile = new File(storageDir.getPath() + File.separator + filename);
            if (!newfile.exists()) break;
        }
        // If names 1 through 99 all exist, the loop ends on 99 and returns that existing name.
        return filename;
    }

	/**
	 * A minimal SpinnerAdapter over a list fixed at construction. Observers are ignored because
	 * the list is never changed; a new adapter is set instead. getView inflates a fresh black-text
	 * view each time, while getDropDownView reuses convertView.
	 */
	private class RepairAdapter implements SpinnerAdapter {
		List items;

		public RepairAdapter(List list) {
			items = list;
		}

	    public View createItemView(int position, View convertView, ViewGroup parent) {
            final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = inflater.inflate(R.layout.spinner_item, parent, false);
            final TextView tvItem = view.findViewById(R.id.spinner_text);
            tvItem.setTextColor(Color.BLACK);
        	tvItem.setText(((RepairItem) items.get(position)).label);
	        return view;
	    }

	    @Override
	    public int getCount() {
	        return items.size();
	    }

	    @Override
	    public View getDropDownView(int position, View convertView, ViewGroup parent) {
	        View view;
	        
	        if (convertView == null) {
	        	LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        	view = inflater.inflate(R.layout.spinner_item, null);
	        } else {
	        	view = convertView;
	    	}

	        TextView tvItem = (TextView) view.findViewById(R.id.spinner_text);
	        tvItem.setText(((RepairItem) items.get(position)).label);
	        return view;
	    }

	    @Override
	    public Object getItem(int position) {
	        return items.get(position);
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }

	    public View getView(int position, View convertView, ViewGroup parent) {
	    	return createItemView(position, convertView, parent);
	    }

	    public int getItemViewType(int position) {
	        return R.layout.spinner_item;
	    }

	    public int getViewTypeCount() {
	        return 1;
	    }

	    @Override
	    public boolean hasStableIds() {
	      return false;
	    }

	    public boolean isEmpty() {
	        return false;
	    }

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}
	}

	/**
	 * Same adapter shape as RepairAdapter, showing CategoryItem labels.
	 */
	private class CategoryAdapter implements SpinnerAdapter {
		List items;

		public CategoryAdapter(List list) {
			items = list;
		}

	    public View createItemView(int position, View convertView, ViewGroup parent) {
	        final LayoutInflater inflater = (LayoutInflater)
	        		getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        final View view = inflater.inflate(R.layout.spinner_item, parent, false);
	        final TextView tvItem = view.findViewById(R.id.spinner_text);
	        tvItem.setTextColor(Color.BLACK);
	        tvItem.setText(((CategoryItem) items.get(position)).label);
	        return view;
	    }

	    @Override
	    public int getCount() {
	        return items.size();
	    }

	    @Override
	    public View getDropDownView(int position, View convertView, ViewGroup parent) {
	    	
	        View view;
	        
	        if (convertView == null) {
	        	LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        	view = inflater.inflate(R.layout.spinner_item, null);
	        } else {
	        	view = convertView;
	    	}

	        TextView tvItem = (TextView) view.findViewById(R.id.spinner_text);
	        tvItem.setText(((CategoryItem) items.get(position)).label);
	        return view;
	    }

	    @Override
	    public Object getItem(int position) {
	        return items.get(position);
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }

	    public View getView(int position, View convertView, ViewGroup parent) {
	    	return createItemView(position, convertView, parent);
	    }

	    public int getItemViewType(int position) {
	        return R.layout.spinner_item;
	    }

	    public int getViewTypeCount() {
	        return 1;
	    }

	    @Override
	    public boolean hasStableIds() {
	      return false;
	    }

	    public boolean isEmpty() {
	        return false;
	    }

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}
	}

	/**
	 * Same adapter shape as RepairAdapter, showing LocationItem descriptions.
	 */
	private class LocationAdapter implements SpinnerAdapter {
		List items;

		public LocationAdapter(List list) {
			items = list;
		}

	    public View createItemView(int position, View convertView, ViewGroup parent) {
	        final LayoutInflater inflater = (LayoutInflater)
	        		getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        final View view = inflater.inflate(R.layout.spinner_item, parent, false);
	        final TextView tvItem = view.findViewById(R.id.spinner_text);
	        tvItem.setTextColor(Color.BLACK);
	        tvItem.setText(((LocationItem) items.get(position)).description);
	        return view;
	    }

	    @Override
	    public int getCount() {
	        return items.size();
	    }

	    @Override
	    public View getDropDownView(int position, View convertView, ViewGroup parent) {
	    	
	        View view;
	        
	        if (convertView == null) {
	        	LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        	view = inflater.inflate(R.layout.spinner_item, null);
	        } else {
	        	view = convertView;
	    	}

	        TextView tvItem = (TextView) view.findViewById(R.id.spinner_text);
	        tvItem.setText(((LocationItem) items.get(position)).description);
	        return view;
	    }

	    @Override
	    public Object getItem(int position) {
	        return items.get(position);
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }

	    public View getView(int position, View convertView, ViewGroup parent) {
	    	return createItemView(position, convertView, parent);
	    }

	    public int getItemViewType(int position) {
	        return R.layout.spinner_item;
	    }

	    public int getViewTypeCount() {
	        return 1;
	    }

	    @Override
	    public boolean hasStableIds() {
	      return false;
	    }

	    public boolean isEmpty() {
	        return false;
	    }

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}
	}

	@Override
	public void onNothingSelected(AdapterView items) {
		
	}

	/**
	 * Drives the cascade. A category fills the repair spinner, a repair fills the start location,
	 * and a start location fills the end location. A preselection made from inspectionDetail makes
	 * the next spinner report its own selection, so restoring a saved line walks the whole chain.
	 */
	public void onItemSelected(AdapterView spinner, View selectedItemView, int position, long id) {

        switch (spinner.getId())
		{
			case R.id.spinner_category: {
                if( categorySpinner.getSelectedItemPosition() > 0 ) {
                    // A position different from the one onStart applied means the user picked
                    // another category. The old repair and location ids are dropped so they are
                    // not preselected or saved under the new category.
                    if( categoryPosition != categorySpinner.getSelectedItemPosition() ) {
                        inspectionDetail = new ConfigEntry(AppUtils.getCurrentEstimateLine(getActivity()));
                        hideLocationStart();
                        useSingleLocation();
                    }
        			int categoryId = ((CategoryItem) categorySpinner.getSelectedItem()).categoryId;

                    List list = getRepairs(categoryId);

                    RepairAdapter repairAdapter = new RepairAdapter(list);
                    repairSpinner = (Spinner) getActivity().findViewById(R.id.spinner_repair);
                    repairSpinner.setOnItemSelectedListener(this);
                    repairSpinner.setAdapter(repairAdapter);
                    // The repair branch below runs when the spinner reports this selection, and it
                    // fills the location spinner in turn.
                    if (inspectionDetail.repairCode > 0) {
                        int index = findRepairPosition(list);
                        repairSpinner.setSelection(index);
                    }
                }
                else {
                    if( repairSpinner != null) {
                        ArrayAdapter emptyAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item);
                        repairSpinner.setAdapter(emptyAdapter);
                    }
                }

                // Downstream spinners are emptied on every category event; the repair branch
                // refills them when a repair is selected.
                if( locationSpinner != null) {
                    ArrayAdapter emptyAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item);
                    locationSpinner.setAdapter(emptyAdapter);
                    hideLocationStart();
                }

                if( locationEndSpinner != null) {
                    ArrayAdapter emptyAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item);
                    locationEndSpinner.setAdapter(emptyAdapter);
                    useSingleLocation();
                }

				// The placeholder that a new line (or the one after a deleted line) opens on writes
				// no row, so no empty line is left to send.
				if( categorySpinner.getSelectedItemPosition() > 0 )
					saveCurrentSelections();
		  } break;
		  case R.id.spinner_repair: {
			  if( repairSpinner.getSelectedItemPosition() > 0 ) {
                  RepairItem repairItem = ((RepairItem) repairSpinner.getSelectedItem());
                  // The end spinner is shown disabled until a start location is picked, where the
                  // location branch enables it.
                  if( repairItem.multiLocation ) {
                    showLocationEnd();
                    setLocationEndEnabled(false);
                  }
                  else {
                      useSingleLocation();
                  }
				  List list = getLocations(repairItem.locationCode);

				  // An empty list means no locations exist for this repair, so the start spinner
				  // stays hidden.
				  if( list.size()==0 ) {
					  hideLocationStart();
				  }
				  else {
                      showLocationStart();
                  }

				  LocationAdapter locationAdapter = new LocationAdapter(list);
				  locationSpinner = (Spinner) getActivity().findViewById(R.id.spinner_location);
				  locationSpinner.setOnItemSelectedListener(this);
				  locationSpinner.setAdapter(locationAdapter);                
					if (inspectionDetail.locationId > 0) {
						int index = findLocationPosition(list);
						locationSpinner.setSelection(index);
					}
			  }
			  else {
                  if( locationSpinner != null) {
                      ArrayAdapter emptyAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item);
                      locationSpinner.setAdapter(emptyAdapter);
                  }

                  if( locationEndSpinner != null) {
                      ArrayAdapter emptyAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item);
                      locationEndSpinner.setAdapter(emptyAdapter);
                      useSingleLocation();
                  }
              }
			  // Runs even on the repair placeholder, writing whatever inspectionDetail currently
			  // holds.
			  saveCurrentSelections();
          } break;
		  case R.id.spinner_location: {
			  if( locationSpinner.getSelectedItemPosition() > 0 ) {
			      setLocationEndEnabled(true);
                  RepairItem repairItem = ((RepairItem) repairSpinner.getSelectedItem());
                  // The list is fetched again so that its positions match the start spinner when
                  // insertEndRepairLocations slices it.
                  List list = getLocations(repairItem.locationCode);

                  insertEndRepairLocations(repairItem.locationCode, locationSpinner.getSelectedItemPosition(),list);

				  list = getEndLocations();

				  LocationAdapter locationAdapter = new LocationAdapter(list);
				  locationEndSpinner = (Spinner) getActivity().findViewById(R.id.spinner_location_end);
				  locationEndSpinner.setOnItemSelectedListener(this);
				  locationEndSpinner.setAdapter(locationAdapter);
				  if (inspectionDetail.locationEndId > 0) {
					  int index = findLocationEndPosition(list);
					  locationEndSpinner.setSelection(index);
					  // The stored end id is used once for preselection and then cleared, so a
					  // later start change does not apply it again. The end spinner has no case in
					  // this switch; its choice is read from the spinner whenever
					  // saveCurrentSelections next runs.
					  inspectionDetail.locationEndId = 0;
				  }
				  saveCurrentSelections();
			  }
		  } break;
		}		
 	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without a container the fragment shows no view, and the database and keys are not set
		// up.
		if (container == null) {
			return null;
		}

		setHasOptionsMenu(true);

        dbHelper = new DmsDatabaseHelper(getActivity());
        // The database must be open before hasTariffClientParts, which receives it.
        db = dbHelper.getWritableDatabase();

		View view = inflater.inflate(R.layout.activity_fragment_damageline, container, false);
        context = getActivity();
        tariffHelper = new TariffRepository ();
        clientId = AppUtils.getClientID( context );
        vendorId = String.valueOf(AppUtils.getFacilityID( context ));
        depotId = String.valueOf(AppUtils.getDepotID( context ));
        billToId = String.valueOf(AppUtils.getBillToClientID( context ));
        tariffId = AppUtils.getTariffID( context );
        defaultTariffId = AppUtils.getInspectionTariffID(getActivity());
        clientTariffMode = tariffHelper.hasTariffClientParts(context,db);

		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.inspection_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
		previousMenuItem = menu.findItem(R.id.action_prev);
		nextMenuItem = menu.findItem(R.id.action_next);
		// The items are stored before the update, which otherwise skips them as null.
		updateMenuItems();
	}

    private void updateMenuItems() {

        int currentLine = AppUtils.getCurrentEstimateLine(getActivity());

        if (previousMenuItem != null)
        {
            Boolean enabled = ( currentLine > 1 );
            previousMenuItem.setEnabled(enabled);
            previousMenuItem.getIcon().setAlpha(enabled ? 255 : 128);
        }

		if (nextMenuItem != null )
        {
            if( currentLine < countDetails() ) {
		        nextMenuItem.setIcon(R.mipmap.ic_next);
            }
            else {
                nextMenuItem.setIcon(R.mipmap.ic_next_check);
            }
        }
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
        boolean processed = false;

		try {
            int action = item.getItemId();
            // Undo asks before deleting the current line.
            if (action == R.id.action_undo) {
                confirmDeleteRepairLine();
                processed = true;
            } else if (action == R.id.action_photo) {
                takePhoto();
                processed = true;
            }
            else if (action == R.id.action_next) {
				if( !navigating ) {
					navigating = true;
					// A failed validation clears navigating so the user can fix the line and try
					// again. Going past the last saved line opens a new, empty line number.
					if (validateDamage()) {
						navigationDirection = 1;
						reloadFragment();
					}
					else {
						navigating = false;
					}
				}
                processed = true;
            }
            else if (action == R.id.action_prev) {
                if (AppUtils.getCurrentEstimateLine(getActivity()) > 1 && !navigating)  {
					navigating = true;
                    navigationDirection = -1;
                    reloadFragment();
                }
                processed = true;
            } else if (action == R.id.action_exit_screen) {
                Intent myIntent = new Intent(getActivity(), ReviewPhotos.class);
                myIntent.putExtra("ServiceID", 3);
                startActivityForResult(myIntent, 5);
                processed = true;
            } else {
                processed = super.onOptionsItemSelected(item);
            }
		} catch (Exception e) {
			Log.e("Exception", String.valueOf(e.getMessage()));
			navigating = false;
		}
		return processed;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The line is saved only when both a category and a repair are chosen.
		if (repairSpinner != null && (categorySpinner.getSelectedItemPosition() > 0 && repairSpinner.getSelectedItemPosition() > 0 ))
			saveCurrentSelections();

		// Read back by onActivityCreated if the fragment is recreated while the camera is open.
		outState.putParcelable("fileUri", photoUri);
	}

	@Override
	public void onStart() {
		super.onStart();

		// onActivityCreated has already replaced inspectionDetail with a fresh entry, which
		// loadDetail fills here when the row exists.
		List list = getCategories(equipmentId);

		if( loadDetail(AppUtils.getCurrentEstimateLine(getActivity())) )  {
			categoryPosition = findCategoryPosition(list);
			// Selecting the category starts the spinner cascade in onItemSelected that restores
			// the saved repair and location.
			categorySpinner.setSelection(categoryPosition);
		}
		else {
			categorySpinner.setSelection(categoryPosition);
		}

		// Re-enables navigation for this instance now that its view is restored.
		navigating = false;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView(); 

		if( navigationDirection == 1 || navigationDirection == -1 ) {
			int currentLine	= AppUtils.getCurrentEstimateLine(getActivity());
			if (navigationDirection == 1)
			{
				AppUtils.setCurrentEstimateLine(getActivity(), currentLine + 1);
			}
			else if (navigationDirection == -1)
			{
				AppUtils.setCurrentEstimateLine(getActivity(), currentLine - 1);
			}
		}
		else {
            if (repairSpinner != null && (categorySpinner.getSelectedItemPosition() > 0 && repairSpinner.getSelectedItemPosition() > 0)) {
				// Skipped after a delete (dataChanged) or while a navigation is pending, so a
				// removed or rejected line is not written back.
				if( !dataChanged && !navigating ) {
					saveCurrentSelections();
				}
			}
		}
		// Both flags are reset so a later view of this instance starts clean.
		dataChanged = false;
		navigationDirection = 0;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

        if (dbHelper != null) {
            dbHelper.close();
        }

        if (db != null) {
            db.close();
        }
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CAPTURE_PICTURE) {
			// Only a successful capture is handled; a cancelled camera shows no dialog.
			if (resultCode == Activity.RESULT_OK) {
				Handler handler = new Handler();
				// Posting the stamp lets the follow-up dialog appear first. The host activity must
				// be an InspectionContainer for the cast to succeed.
				handler.post(new Runnable() {

					public void run() {
						try {
							AppUtils.timestampImage(activity,photoUri,((InspectionContainer)activity).connectionMonitor);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
                askTakeAnotherPhoto();
			}
		}
		
	}

	/**
	 * One row of validateDamage's join: a line's start and end location codes, its repair id and
	 * its task strings. includedTasks maps each included task id to its 1-based position, and only
	 * the keys are consulted.
	 */
	public class RepairLine { 	    
	    public Hashtable includedTasks = new Hashtable();
	    public String[] excludedTasks = null;
	    public int lineId;
	    public String locationId;
	    public String locationEndId;
	    public String repairId;
	    public String description;
	  	    
	    /**
	     * Column order must match the SELECT in validateDamage: _id, start code, end code,
	     * repair_id, description, excluded and included task strings.
	     */
	    public RepairLine(Cursor cursor)
	    {
	    	lineId = cursor.getInt( 0 );
	    	locationId = cursor.getString(1);	    	
	    	locationEndId = cursor.getString(2);
	    	repairId = cursor.getString(3);
	    	description = cursor.getString(4);
	    	String sExcludedTasks = cursor.getString(5);
	    	String sIncludedTasks = cursor.getString(6);
	    	
	    	if( !AppUtils.isBlank( sExcludedTasks ) ) {
				Log.e("Excluded Tasks", sExcludedTasks);
	    		// The pipe is escaped because split takes a regex. Example: "12|15|999" becomes
	    		// ["12", "15", "999"].
	    		excludedTasks = sExcludedTasks.split("\\|");
	    	}

	    	if( !AppUtils.isBlank( sIncludedTasks ) ) {
				Log.e("Included Tasks", sIncludedTasks);
	    	    String[] parts = sIncludedTasks.split("\\|");
	    	    
	    	    if( parts != null ) {
	    	    	for( int i=0;i<parts.length;i++) {
	    	    		includedTasks.put(parts[i], i+1);
	    	    	}
	    	    }
	    	}
	    }

	    /**
	     * Lines that do not overlap are always compatible. Otherwise each line's excluded task ids
	     * are checked against the other's repair id, in both directions. A task id excludes any
	     * repair id that starts with it, and "999" excludes every repair, unless the excluding
	     * line also lists that id as included. Example: the other line excludes "12" without
	     * including it, so this repair "1204" is rejected.
	     */
	    public boolean isCompatibleWith(RepairLine repairLine)
	    {
	    	if( !overlapsLocation(repairLine) )
	    	{
	    		return true;
	    	}
	    	
	    	for( int i=0;repairLine.excludedTasks != null && i<repairLine.excludedTasks.length;i++) {
	    		String taskId = repairLine.excludedTasks[i];
	    		if( ((repairId != null && repairId.startsWith( taskId )) || taskId.equals("999")) &&
	    		    ! repairLine.includedTasks.containsKey( taskId )) {
	    			return false;
	    		}
	    	}

	    	if( excludedTasks != null ) {
	    	
		    	for( int i=0;i<excludedTasks.length && excludedTasks != null;i++) {
		    		String taskId = excludedTasks[i];
		    		if(  ((repairLine.repairId != null && repairLine.repairId.startsWith( taskId )) || taskId.equals("999")) &&
		    			 ! includedTasks.containsKey( taskId )) {
		    				return false;		    			
	    			}
	    		}
	    	}
	    	return true;
	    }
	    
	    /**
	     * Treats each line as a range of location codes from start to end, or as a single code,
	     * and compares them case-insensitively as strings. Because this is string order, "10"
	     * sorts before "9". A missing start code on either line counts as an overlap. Example:
	     * "B".."D" against "C".."F" overlaps, and "A".."C" against a single "D" does not.
	     */
	    public boolean overlapsLocation(RepairLine repairLine)
	    {
	    	boolean bSameLocation = true;
	    	
	    	if( locationId == null || repairLine.locationId == null )
	    	{
	    		bSameLocation = true;
	    	}
	    	else if( locationEndId != null && repairLine.locationEndId != null )
	    	{
	    		// Two ranges are disjoint when this one ends before the other starts or starts
	    		// after the other ends.
	    		if( (locationEndId.compareToIgnoreCase( repairLine.locationId ) <= -1) ||
	    				(locationId.compareToIgnoreCase( repairLine.locationEndId ) >= 1)) {
	    				bSameLocation = false;
	    		}
	    	}
	    	else if( locationEndId != null )
	    	{
	    		// Only this line is a range: the other's single code must fall inside it to
	    		// overlap.
	    		if( (repairLine.locationId.compareToIgnoreCase( locationId ) <= -1) ||
	    			(repairLine.locationId.compareToIgnoreCase( locationEndId ) >= 1)) {
	    			bSameLocation = false;
		    	}
	    	}
	    	else if( repairLine.locationEndId != null )
	    	{
	    		// Only the other line is a range: this line's single code is checked against its
	    		// bounds.
	    		if( (locationId.compareToIgnoreCase( repairLine.locationId ) <= -1) ||
		    		(locationId.compareToIgnoreCase( repairLine.locationEndId ) >= 1)) {
		    		bSameLocation = false;
		    	}
	    	}
    		else if( locationId.compareToIgnoreCase( repairLine.locationId ) !=  0 )
	    	{
    			bSameLocation = false;     		
	    	}
	    	
	    	return bSameLocation;
	    }
	}	
}
