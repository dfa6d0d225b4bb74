package com.valnelio.dmsv2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import app.api.MechanicItem;
import app.data.EstimateDetailData;
import app.data.LineItem;
import app.data.TariffRepository;
import app.dms.DmsDatabaseHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The fragment is the selection listener for the category, repair, start and end location, unit,
 * responsible, mechanic and tire-brand spinners, but only the category, start-location and repair
 * spinners trigger any work. Part spinners, the add-part button and the row delete icons use their
 * own anonymous listeners, and the onClick method below has no body.
 */
public class EstimateDetailFragment extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    // region properties

    private MenuItem previousMenuItem;
    /**
     * Set in onCreateOptionsMenu from the save_details item; updateMenuItems swaps its icon
     * between "next" and "add" depending on whether the current line is below the stored line
     * count.
     */
    private MenuItem addMenuItem;
    /**
     * Maps a line number, used as a string key such as "3", to a List whose size is added to the
     * on-disk photo count. It is read from the "photos_parcelable" extra and is null when the
     * extra or the extras bundle is missing.
     */
    private HashMap photosByLine;
    /**
     * True only when the extra supplied a non-null map; every lookup in photosByLine checks it
     * first, because the map is null otherwise.
     */
    private boolean hasPhotos;
    /**
     * Created in onCreateView and closed in onDestroy; it supplies the writable database below.
     */
    private DmsDatabaseHelper dbHelper;
    /**
     * Every query, insert, update and delete in this fragment goes through this one connection,
     * opened in onCreateView, so no database work can run before the view is created.
     */
    private SQLiteDatabase database;

    /**
     * Parts offered for the selected repair, with "<select part>" at index 0 whenever the query
     * returned rows. It stays null until a repair is selected, and updateAddButton returns early
     * while it is null. Every part row's adapter shares this list, so a spinner position means the
     * same part in every row.
     */
    private List availableParts;
    /**
     * In-memory copy of the line being edited. loadDetail fills it from the database,
     * collectFormValues overwrites it from the widgets, and saveEstimateDetail writes it back. It
     * is replaced with a fresh object when the category changes and when a duplicate or conflict
     * check fails.
     */
    private EstimateDetailData currentDetail = null;
    private Spinner categorySpinner;
    private Spinner repairSpinner;
    private Spinner reasonSpinner;

    /**
     * Created only when a repair with calculation 0 or 1 is selected. Position 1 is the unit for
     * which validateRepair multiplies each side by 12.
     */
    private Spinner dimensionUnitSpinner;
    /**
     * Start and end location spinners are looked up when first needed, so they stay null until a
     * repair with locations, or a start location, has been chosen.
     */
    private Spinner startLocationSpinner;
    private Spinner endLocationSpinner;

    /**
     * The length field's layout width as inflated, read once in loadArguments before anything
     * resizes it. showWidthField restores it and setWidthLayout widens the field to twice this
     * value plus a gap.
     */
    private int lengthFieldWidth = 0;

    /**
     * Parallel lists: index i of partSpinners pairs with index i of partQuantityFields.
     * addPartLineRow appends to both, removePartLine removes from both and clearPartLines empties
     * both, so collectFormValues can read a part and its quantity by the same index.
     */
    final ArrayList partSpinners = new ArrayList();
    final ArrayList partQuantityFields = new ArrayList();
    private Spinner mechanicSpinner;
    /**
     * Category index remembered across the camera and reloads. onItemSelected treats any selection
     * that differs from it as a user change and resets the line, so it must hold the restored
     * index before a restore selects that category.
     */
    private int categoryPosition = 0;
    /**
     * Responsible-party index saved in launchCamera and restored in onResume; it is not consulted
     * by the selection handler.
     */
    private int responsiblePosition = 0;
    private Spinner responsibleSpinner;

    /**
     * Equipment type from the "EquipmentID" extra. It picks the header label and the category
     * application_id, and the value 1 also enables the no-part confirmation in
     * checkPartsBeforeSave and, for client "089", the default unit choice.
     */
    private int equipmentId = 0;
    /**
     * Set by saveAndReturn to the move it performs; onPause skips its automatic save while it is
     * nonzero and then resets it to 0.
     */
    private int pendingAction = 0;
    /**
     * Host activity captured in onViewCreated; every findViewById in this fragment goes through
     * it, so those helpers must not run before onViewCreated.
     */
    private Activity activity = null;
    private Button addPartButton;
    private LinearLayout partLinesLayout;
    /**
     * Output URI handed to the camera. It is saved in onSaveInstanceState and read back in
     * onViewCreated, so onActivityResult can timestamp the file even if the activity was recreated
     * while the camera was open.
     */
    private Uri photoUri;
    /**
     * Guard against starting a second save or move while one is in progress or a dialog is
     * pending. It is cleared when validation fails, when the no-part dialog is answered No, and on
     * every onResume.
     */
    private boolean saving = false;
    /**
     * Set when the camera returns; the next onResume clears the reason and locations in
     * currentDetail once and resets the flag.
     */
    private boolean photoTaken = false;
    /**
     * Set just before reloading after a delete so onPause does not write the deleted line back
     * through collectFormValues.
     */
    private boolean lineDeleted = false;
    /**
     * Mirrors whether the length and width fields are enabled; collectFormValues reads the
     * dimension and unit only while it is true.
     */
    private boolean dimensionsEnabled = false;
    /**
     * True while the tire fields are shown; collectFormValues reads tread depth, DOT numbers and
     * brands only while it is set.
     */
    private boolean extraFieldsShown = false;
    /**
     * True while the bid fields are shown; collectFormValues reads bid hours and materials only
     * while it is set.
     */
    private boolean bidFieldsShown = false;
    /**
     * Off-hire flag from the extras. Together with client "027" it makes the responsible-party row
     * visible and a selection required.
     */
    private boolean offHire = false;
    private Spinner casingOnSpinner;
    private Spinner retreadOnSpinner;
    private Spinner casingOffSpinner;
    private Spinner retreadOffSpinner;

    // Caches
    Context context;
    /**
     * clientId, vendorId, depotId, billToId and tariffId are cached once in onCreateView and
     * concatenated directly into the repair, part, category and exclusion queries.
     */
    private String clientId;
    private String vendorId;
    private String depotId;
    private String billToId;
    private int tariffId;
    /**
     * Chosen by TariffRepository in onCreateView. When true, repairs and parts come from
     * repair_by_tariff_client and part_by_tariff_client filtered by all five cached ids; otherwise
     * from repair and part filtered by tariff only.
     */
    private boolean useTariffClient;

    // Helpers
    private TariffRepository tariffLookup;

    // Whether the repairs have been completed to this point in the estimate
    private static boolean workCompleted;

    // A list of client codes that should have the Brand dropdown list
    private static final String[] brandClientCodes = {"027", "083"};

    /**
     * Upper bound on rows in partLinesLayout. addPartLineRow adds nothing once it is reached,
     * updateAddButton disables the add button at it, and validateRepair uses it to number parts in
     * its duplicate message.
     */
    int maxPartLines = 10;
//endregion

    //    region Selection listeners

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Selection events reach this handler both from the user and from setSelection or
        // setAdapter calls, so restoring a saved line works as a cascade: selecting the category
        // loads repairs and selects currentDetail.repairCode, which enters the repair branch,
        // which loads reasons, units, locations and parts and selects their saved values. Only the
        // category, start-location and repair spinners do anything here.
        int viewId = parent.getId();
        // Loop index for the saved-parts loop in the repair branch; it starts at 0 on every call.
        int i = 0;
        // Position 0 is the "<select category>" placeholder, so nothing is loaded for it; only the
        // add button is re-evaluated.
        if ( viewId == R.id.spinnerCategory ) {
            if ( categorySpinner.getSelectedItemPosition() > 0 ) {
                // A position different from categoryPosition means the category really changed.
                // The line's saved state, the optional panels and its stored parts are discarded.
                // onResume sets categoryPosition to the saved index before selecting it, so a
                // restore skips this reset.
                if ( categoryPosition != categorySpinner.getSelectedItemPosition() ) {
                    // Category changed; reset the line
                    clearPartLines();
                    // Replaces the values loadDetail placed in currentDetail, so the repair branch
                    // that follows has no saved reason, location, dimension or part state from the
                    // previous category to restore.
                    currentDetail = new EstimateDetailData(AppUtils.getCurrentEstimateLine(getActivity()));
                    hideDimensionFields();
                    extraFieldsShown = false;
                    hideStartLocation();
                    hideEndLocationRow();
                    hideBidFields();
                    bidFieldsShown = false;
                    setDimensionFieldsEnabled(false);
                    setUnitEnabled(false);
                    // Parts stored for this line belong to the old category's repair, so they are
                    // removed from estimate_part before the repair branch reloads saved parts.
                    database.delete("estimate_part", "estimate_detail_id = ?",
                            new String[] {Integer.toString(AppUtils.getCurrentEstimateLine(getActivity()))});
                }
                // Repairs for the selected category. The list begins with "<select repair>" only
                // when the query returned rows; with no rows it is empty and the repair spinner
                // shows nothing.
                List items = loadRepairs(((CategoryItem) categorySpinner.getSelectedItem()).categoryId);
                RepairAdapter adapter = new RepairAdapter(items);
                // Looked up and wired each time a category is chosen, so repairSpinner is null
                // until then; validateRepair and onPause check it for null.
                repairSpinner = (Spinner) activity.findViewById(R.id.spinnerRepair);
                repairSpinner.setOnItemSelectedListener(this);
                repairSpinner.setAdapter(adapter);
                // A saved repair code is searched in the new list. -1 means it is not offered any
                // more under the current tariff, and the dialog shown then finishes the host
                // activity.
                if ( currentDetail.repairCode > 0 ) {
                    int repairIndex = findRepairIndex(items);
                    if ( repairIndex == -1 ) {
                        showTaskUnavailableDialog(getActivity());
                    } else {
                        repairSpinner.setSelection(repairIndex);
                    }
                } else if ( items.size() == 2 ) {
                    repairSpinner.setSelection(1);
                }
                // Reason, location and unit spinners get empty adapters so choices from the
                // previous repair cannot stay selected until the repair branch refills them.
                if ( reasonSpinner != null ) {
                    reasonSpinner.setAdapter(new ArrayAdapter(activity, android.R.layout.simple_spinner_item));
                }
                if ( startLocationSpinner != null ) {
                    startLocationSpinner.setAdapter(new ArrayAdapter(activity, android.R.layout.simple_spinner_item));
                }
                if ( endLocationSpinner != null ) {
                    endLocationSpinner.setAdapter(new ArrayAdapter(activity, android.R.layout.simple_spinner_item));
                    hideEndLocationRow();
                }
                // Length and width are cleared and then disabled, and the unit spinner emptied,
                // until a repair with calculation 0 or 1 turns them back on.
                EditText lengthFld = (EditText) activity.findViewById(R.id.editLength);
                if ( lengthFld.length() > 0 ) {
                    lengthFld.setText("");
                }
                EditText widthFld = (EditText) activity.findViewById(R.id.editWidth);
                if ( widthFld.length() > 0 ) {
                    widthFld.setText("");
                }
                setDimensionFieldsEnabled(false);
                if ( dimensionUnitSpinner != null ) {
                    dimensionUnitSpinner.setAdapter(new ArrayAdapter(activity, android.R.layout.simple_spinner_item));
                }
                setUnitEnabled(false);
            }
            // Runs for the placeholder too; with no repair chosen the add button stays disabled.
            updateAddButton();
        } else if ( viewId == R.id.spinnerStartLoc ) {
            // Start location branch: a real start location enables the end spinner and rebuilds
            // its list from the locations that come after the start.
            if ( startLocationSpinner.getSelectedItemPosition() > 0 ) {
                setEndLocationEnabled(true);
                // The repair spinner always has a selection here because start locations are only
                // loaded by the repair branch.
                RepairItem ri = (RepairItem) repairSpinner.getSelectedItem();
                List items = loadLocationsForCode(ri.locationCode);
                // saveEndRepairLocations writes the locations after the chosen start into
                // end_repair_location, and loadEndLocations reads them back. With the start at
                // position 2, only items from index 3 on are offered as end locations.
                saveEndRepairLocations(ri.locationCode, startLocationSpinner.getSelectedItemPosition(), items);
                List endItems = loadEndLocations();
                LocationAdapter adapter = new LocationAdapter(endItems);
                endLocationSpinner = (Spinner) activity.findViewById(R.id.spinnerEndLoc);
                endLocationSpinner.setOnItemSelectedListener(this);
                endLocationSpinner.setAdapter(adapter);
                // A saved end location is selected once and then zeroed in currentDetail, so a
                // later change of start does not select it again; collectFormValues reads the end
                // location from the spinner instead.
                if ( currentDetail.locationEndId > 0 ) {
                    endLocationSpinner.setSelection(findEndLocationIndex(endItems));
                    currentDetail.locationEndId = 0;
                }
                // The quantity is parsed after removing every non-digit: "2 ea" gives 2. An empty
                // result, or digits too long for an int, throws NumberFormatException and resets
                // the field and qty to 1.
                EditText qtyField = (EditText) activity.findViewById(R.id.editRepairQty);
                int qty;
                try {
                    qty = Integer.parseInt(qtyField.getText().toString().replaceAll("[^\\d]", ""));
                } catch ( NumberFormatException e ) {
                    qtyField.setText("1");
                    e.printStackTrace();
                    qty = 1;
                }
                // A positive default from task_location_dflt_qty for the start location overrides
                // the typed quantity. Otherwise a quantity above 1 is written back in its
                // digits-only form, so "3x" becomes "3"; a quantity of 1 leaves the field as
                // typed.
                int defaultQty = getDefaultQuantity(((LocationItem) startLocationSpinner.getSelectedItem()).locationCode);
                if ( defaultQty > 0 ) {
                    qtyField.setText(Integer.toString(defaultQty));
                } else if ( qty > 1 ) {
                    qtyField.setText(Integer.toString(qty));
                }
            }
        } else if ( viewId == R.id.spinnerRepair ) {
            // Repair branch; position 0 is the "<select repair>" placeholder and skips straight to
            // the part-row top-up below.
            if ( repairSpinner.getSelectedItemPosition() > 0 ) {
                RepairItem selectedItem = (RepairItem) repairSpinner.getSelectedItem();
                // damagesString holds comma-separated damage ids; loadReasons turns it into an SQL
                // IN list and prepends "<select reason>" when rows are found.
                List reasons = loadReasons(selectedItem.damagesString);
                ReasonAdapter reasonAdapter = new ReasonAdapter(reasons);
                reasonSpinner = (Spinner) activity.findViewById(R.id.spinnerReason);
                reasonSpinner.setOnItemSelectedListener(this);
                reasonSpinner.setAdapter(reasonAdapter);
                // A saved reason is selected by id. Without one, a lone reason (list size 2) is
                // selected automatically, and the line's stored parts are deleted so the part
                // reload below does not bring back parts of an earlier repair.
                if ( currentDetail.repairWhyMade != null ) {
                    reasonSpinner.setSelection(findReasonIndex(reasons));
                } else {
                    if ( reasons.size() == 2 ) {
                        reasonSpinner.setSelection(1);
                    }
                    database.delete("estimate_part", "estimate_detail_id = ?",
                            new String[] {Integer.toString(AppUtils.getCurrentEstimateLine(getActivity()))});
                }
                // The saved quantity is restored only when above 1; a quantity of 0 or 1 leaves
                // the field's existing text.
                if ( currentDetail.repairQty > 1 ) {
                    ((EditText) activity.findViewById(R.id.editRepairQty)).setText(Integer.toString(currentDetail.repairQty));
                }
                // calculation comes from the repair row and is -1 when the column is empty. 1
                // shows both length and width, 0 shows length only across both columns, and any
                // other value keeps the dimension fields and unit disabled.
                int calc = selectedItem.calculation;
                if ( calc != 0 && calc != 1 ) {
                    setDimensionFieldsEnabled(false);
                    setUnitEnabled(false);
                } else {
                    if ( calc == 1 ) {
                        showWidthField();
                    } else {
                        setWidthLayout();
                    }
                    setDimensionFieldsEnabled(true);
                    setUnitEnabled(true);
                    // The saved "LxW" text is split on the first 'x': "12x4" fills length with
                    // "12" and, for calculation 1 only, width with "4".
                    if ( currentDetail.isoDimension != null ) {
                        ((EditText) activity.findViewById(R.id.editLength)).setText(getLengthText(currentDetail.isoDimension));
                        if ( selectedItem.calculation == 1 ) {
                            ((EditText) activity.findViewById(R.id.editWidth)).setText(getWidthText(currentDetail.isoDimension));
                        }
                    }
                    List units = loadUnits();
                    UnitAdapter unitAdapter = new UnitAdapter(units);
                    dimensionUnitSpinner = (Spinner) activity.findViewById(R.id.spinnerUnit);
                    dimensionUnitSpinner.setOnItemSelectedListener(this);
                    dimensionUnitSpinner.setAdapter(unitAdapter);
                    // A saved non-empty unit id is selected; an empty one leaves position 0. With
                    // no saved unit, index 1 is preselected for client "077" on any equipment, or
                    // for client "089" only when equipmentId is 1, because && binds tighter than
                    // ||.
                    String unitType = currentDetail.isoDimensionType;
                    if ( unitType != null ) {
                        if ( !unitType.isEmpty() ) {
                            dimensionUnitSpinner.setSelection(findUnitIndex(units));
                        }
                    } else if ( AppUtils.getClientID(getActivity()).equals("077")
                            || AppUtils.getClientID(getActivity()).equals("089") && equipmentId == 1 ) {
                        dimensionUnitSpinner.setSelection(1);
                    }
                }
                // Multi-location repairs show the end row but leave it disabled until the
                // start-location branch enables it.
                if ( selectedItem.multiLocation ) {
                    showEndLocationRow();
                    setEndLocationEnabled(false);
                } else {
                    hideEndLocationRow();
                }
                // An empty list means repair_location has no rows for the repair's location code;
                // hiding the row also makes validateRepair skip its location check, which only
                // applies when the spinner is not GONE.
                List locations = loadLocationsForCode(selectedItem.locationCode);
                if ( locations.size() == 0 ) {
                    hideStartLocation();
                } else {
                    showStartLocation();
                    LocationAdapter locationAdapter = new LocationAdapter(locations);
                    startLocationSpinner = (Spinner) activity.findViewById(R.id.spinnerStartLoc);
                    startLocationSpinner.setOnItemSelectedListener(this);
                    startLocationSpinner.setAdapter(locationAdapter);
                    // Selecting the saved start location enters the start-location branch, which
                    // in turn restores the saved end location.
                    if ( currentDetail.locationId > 0 ) {
                        startLocationSpinner.setSelection(findStartLocationIndex(locations));
                    }
                }
                // Bid fields follow the repair's bid_task flag; bidFieldsShown tells
                // collectFormValues whether to read them.
                if ( selectedItem.bidTask ) {
                    showBidFields();
                    bidFieldsShown = true;
                } else {
                    hideBidFields();
                    bidFieldsShown = false;
                }
                if ( currentDetail.bidHours != null ) {
                    ((EditText) activity.findViewById(R.id.editBidHours)).setText(currentDetail.bidHours);
                }
                if ( currentDetail.bidMaterialCost != null ) {
                    ((EditText) activity.findViewById(R.id.editMaterials)).setText(currentDetail.bidMaterialCost);
                }
                // Part rows are rebuilt from scratch: the part list comes from the repair's
                // partsString, then each saved estimate_part row, in sequence order, gets a new
                // row with its part and quantity selected. A saved part missing from the list
                // falls back to index 0, the placeholder.
                clearPartLines();
                availableParts = loadPartsForRepair(selectedItem.partsString);
                List savedParts = loadEstimateParts(AppUtils.getCurrentEstimateLine(getActivity()));
                // i indexes partSpinners and partQuantityFields, which line up with savedParts
                // only because clearPartLines emptied both lists just before.
                for ( ; i < savedParts.size(); i++ ) {
                    EstimatePart savedPart = (EstimatePart) savedParts.get(i);
                    addPartLine();
                    int partIndex = findPartIndex(savedPart.partCode, availableParts);
                    ((Spinner) partSpinners.get(i)).setSelection(partIndex);
                    ((EditText) partQuantityFields.get(i)).setText(Integer.toString(savedPart.quantity));
                }
                // Tire fields are used when the repair has a nonzero isDot, is one of the listed
                // repair ids, or is one of two ids for client "087", and only when
                // AppUtils.getShowTireData allows it. Because || short-circuits, the assignment to
                // repairId inside the condition may be skipped, so the variable is assigned again
                // after this block before it is read.
                int repairId;
                if ( (selectedItem.repairId == 200005 && AppUtils.getClientID(getActivity()).equals("087")
                        || selectedItem.repairId == 200280 && AppUtils.getClientID(getActivity()).equals("087")
                        || selectedItem.isDot != 0 || (repairId = selectedItem.repairId) == 170234 || repairId == 170236
                        || repairId == 170251 || repairId == 170252 || repairId == 200001 || repairId == 200010 || repairId == 200020
                        || repairId == 200033 || repairId == 200040 || repairId == 200045 || repairId == 200050 || repairId == 200055
                        || repairId == 200070 || repairId == 200074 || repairId == 200131 || repairId == 200205 || repairId == 200206
                        || repairId == 200217 || repairId == 200218 || repairId == 200219 || repairId == 200220 || repairId == 200234
                        || repairId == 200236 || repairId == 200251 || repairId == 200252 || repairId == 200275 || repairId == 200281
                        || repairId == 200290 || repairId == 200365 || repairId == 200445 || repairId == 200450 || repairId == 200451
                        || repairId == 200452 || repairId == 200453 || repairId == 200454 || repairId == 200455 || repairId == 200456
                        || repairId == 200457 || repairId == 200458 || repairId == 200459 || repairId == 200460 || repairId == 200461
                        || repairId == 200462 || repairId == 200463 || repairId == 200464 || repairId == 200465 || repairId == 200466
                        || repairId == 200467 || repairId == 200469 || repairId == 200501 || repairId == 200504 || repairId == 200512
                        || repairId == 200513 || repairId == 204006 || repairId == 204008 || repairId == 204010 || repairId == 204012
                        || repairId == 204014 || repairId == 204016 || repairId == 204018) && AppUtils.getShowTireData(getActivity()) ) {
                    // Saved tread depth and DOT numbers are copied only when non-empty, so the
                    // fields keep whatever text they had otherwise.
                    String tireDepth = currentDetail.tireDepth;
                    if ( tireDepth != null && !tireDepth.isEmpty() ) {
                        ((EditText) activity.findViewById(R.id.editTreadDepth)).setText(currentDetail.tireDepth);
                    }
                    String dotOn = currentDetail.dotNumberOn;
                    if ( dotOn != null && !dotOn.isEmpty() ) {
                        ((EditText) activity.findViewById(R.id.editDOTOn)).setText(currentDetail.dotNumberOn);
                    }
                    String dotOff = currentDetail.dotNumberOff;
                    if ( dotOff != null && !dotOff.isEmpty() ) {
                        ((EditText) activity.findViewById(R.id.editDOTOff)).setText(currentDetail.dotNumberOff);
                    }
                    // Both casing spinners share one list that starts with "<select>" when the
                    // table has rows. findStringIndex returns 0 for a brand not in the list, which
                    // lands on the placeholder.
                    List casingBrands = loadCasingBrands();
                    casingOnSpinner = (Spinner) activity.findViewById(R.id.spinnerCasingOn);
                    casingOnSpinner.setOnItemSelectedListener(this);
                    ArrayAdapter casingOnAdapter = new ArrayAdapter<>(activity, R.layout.simple_spinner_item, casingBrands);
                    casingOnAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
                    casingOnSpinner.setAdapter(casingOnAdapter);
                    String casingOn = currentDetail.casingBrandOn;
                    if ( casingOn != null && !casingOn.isEmpty() ) {
                        casingOnSpinner.setSelection(findStringIndex(casingBrands, currentDetail.casingBrandOn));
                    }
                    casingOffSpinner = (Spinner) activity.findViewById(R.id.spinnerCasingOff);
                    casingOffSpinner.setOnItemSelectedListener(this);
                    ArrayAdapter casingOffAdapter = new ArrayAdapter<>(activity, R.layout.simple_spinner_item, casingBrands);
                    casingOffAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
                    casingOffSpinner.setAdapter(casingOffAdapter);
                    String casingOff = currentDetail.casingBrandOff;
                    if ( casingOff != null && !casingOff.isEmpty() ) {
                        casingOffSpinner.setSelection(findStringIndex(casingBrands, currentDetail.casingBrandOff));
                    }
                    // Retread spinners follow the same pattern; findIndexOfText likewise returns 0
                    // for an unknown brand.
                    List retreadBrands = loadRetreadBrands();
                    retreadOnSpinner = (Spinner) activity.findViewById(R.id.spinnerRetreadOn);
                    retreadOnSpinner.setOnItemSelectedListener(this);
                    ArrayAdapter retreadOnAdapter = new ArrayAdapter<>(activity, R.layout.simple_spinner_item, retreadBrands);
                    retreadOnAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
                    retreadOnSpinner.setAdapter(retreadOnAdapter);
                    String retreadOn = currentDetail.retreadBrandOn;
                    if ( retreadOn != null && !retreadOn.isEmpty() ) {
                        retreadOnSpinner.setSelection(findIndexOfText(retreadBrands, currentDetail.retreadBrandOn));
                    }
                    retreadOffSpinner = (Spinner) activity.findViewById(R.id.spinnerRetreadOff);
                    retreadOffSpinner.setOnItemSelectedListener(this);
                    ArrayAdapter retreadOffAdapter = new ArrayAdapter<>(activity, R.layout.simple_spinner_item, retreadBrands);
                    retreadOffAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
                    retreadOffSpinner.setAdapter(retreadOffAdapter);
                    String retreadOff = currentDetail.retreadBrandOff;
                    if ( retreadOff != null && !retreadOff.isEmpty() ) {
                        retreadOffSpinner.setSelection(findIndexOfText(retreadBrands, currentDetail.retreadBrandOff));
                    }
                    // Reveals the tire fields, and extraFieldsShown tells collectFormValues to
                    // read them when the line is saved.
                    showDimensionFields();
                    extraFieldsShown = true;
                }
                repairId = selectedItem.repairId;
                if ( (repairId != 120001 && repairId != 120015) || !AppUtils.isExtraOptionsEnabled(getActivity()) ) {
                    resetOptions();
                } else {
                    clearExtraFields();
                }
                // With exactly one real part (list size 2) and no saved rows, one row is added,
                // and it selects that part automatically.
                if ( availableParts.size() == 2 && partSpinners.size() == 0 ) {
                    addPartLine();
                }
            }
            // Runs for every repair-spinner event, the placeholder included, topping the list up
            // to 5 rows without automatic selection. With 2 saved parts, 3 empty rows are added.
            ensurePartLines(5);
            updateAddButton();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onClick(View v) {

    }
    //endregion

    //region destroy view
    @Override
    public void onDestroyView() {
        // Diagnostic logging only; the database is closed in onDestroy, not here.
        super.onDestroyView();
        Log.i("v56", "onDestroyView()");
        Log.i("v56", "Fragment: " + this);
        Log.i("v56 - On Destroy", "Current Line Number: " + AppUtils.getCurrentEstimateLine(getActivity()));
    }
    //endregion

    //region clear fields
    private void clearExtraFields() {
    }
    //endregion

    //region get the value of the width after the 'x'
    private String getWidthText(String dimension) {
        // Length x Width
        String result = "";
        // Returns the text after the first 'x', lowercased, or "" when there is none: "12X4" gives
        // "4" and "12" gives "".
        String lowerDimension = dimension.toLowerCase(Locale.ENGLISH);
        int index = lowerDimension.indexOf("x");
        if ( index > -1) {
            result = lowerDimension.substring(index + 1);
        }
        return result;
    }
    //endregion

    // region check for Brand fields
    private void setBrandLayoutVisible (boolean visible) {
        // GONE removes the brand block from the layout rather than leaving an empty gap.
        LinearLayout brandLayout = activity.findViewById(R.id.layoutBrand);
        brandLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    // endregion

    //region check for duplicate parts
    private boolean hasDuplicateParts() {
        // Fewer than two rows cannot hold a duplicate.
        if ( partSpinners.size() < 2 ) return false;
        // Compares selected positions, not part ids; this works because every row's adapter wraps
        // the same availableParts list. Position 0 is never added to the set, so several empty
        // rows are not duplicates: positions 2, 0, 0, 2 report a duplicate only at the fourth row.
        Set uniq = new HashSet();
        for ( int i = 0; i < partSpinners.size(); i++ ) {
            int partIndex = ((Spinner) partSpinners.get(i)).getSelectedItemPosition();
            if ( uniq.contains(partIndex) ) {
                return true;
            }
            if ( partIndex > 0 ) {
                uniq.add(partIndex);
            }
        }
        return false;
    }
    //endregion

    //region show start location
    private void showStartLocation() {
        TextView startLabel = (TextView) activity.findViewById(R.id.labelStartLoc);
        startLabel.setVisibility(View.VISIBLE);
        Spinner startLocation = (Spinner) activity.findViewById(R.id.spinnerStartLoc);
        startLocation.setVisibility(View.VISIBLE);
    }
    //endregion

    //region show end location row
    private void showEndLocationRow() {
        // Showing the end row also relabels the start spinner "Location Start"; hideEndLocationRow
        // sets it back to "Location".
        TextView endLabel = (TextView) activity.findViewById(R.id.labelEndLoc);
        endLabel.setVisibility(View.VISIBLE);
        Spinner endLocation = (Spinner) activity.findViewById(R.id.spinnerEndLoc);
        endLocation.setVisibility(View.VISIBLE);

        TextView startLabel = (TextView) activity.findViewById(R.id.labelStartLoc);
        startLabel.setText("Location Start");
    }
    //endregion

    //region show responsible row
    private void showResponsibleRow() {
        // Made visible in loadArguments only for off-hire estimates or client "027", the same
        // cases in which responsibleSpinner is wired.
        TextView responsibleLabel = (TextView) activity.findViewById(R.id.labelResponsible);
        responsibleLabel.setVisibility(View.VISIBLE);
        Spinner responsible = (Spinner) activity.findViewById(R.id.spinnerResponsible);
        responsible.setVisibility(View.VISIBLE);
    }
    //endregion

    //region Add button logic
    private void updateAddButton() {
        // Disabled first, so the early return while no repair has loaded parts leaves it off.
        addPartButton.setEnabled(false);
        if ( availableParts == null ) return;
        int numLines = partLinesLayout.getChildCount();
        // Enabled when parts exist, a repair is selected, the cap is not reached, and there are
        // fewer rows than real parts (list size minus the placeholder). With 3 real parts, adding
        // is allowed at 0, 1 or 2 rows and disabled at 3.
        addPartButton.setEnabled(
                availableParts.size() > 0 &&
                        (numLines == 0 || numLines < availableParts.size() - 1) &&
                        repairSpinner.getSelectedItemPosition() > 0 &&
                        numLines < maxPartLines
        );

        // Scrolls to the bottom on each call so a newly added part row is in view; getView() must
        // already exist, so this only works after the view is created.
        ScrollView scroller = getView().findViewById(R.id.scroller);
        scroller.fullScroll(ScrollView.FOCUS_DOWN);
    }
    //endregion

    //region show dimensions fields
    private void showDimensionFields() {
        // Makes every tire field visible, except that casing fields use INVISIBLE for client "089"
        // and so keep their space in the row.
        TextView labelTreadDepth = (TextView) activity.findViewById(R.id.labelTreadDepth);
        labelTreadDepth.setVisibility(View.VISIBLE);
        EditText treadDepth = (EditText) activity.findViewById(R.id.editTreadDepth);
        treadDepth.setVisibility(View.VISIBLE);

        TextView labelDOTOn = (TextView) activity.findViewById(R.id.labelDOTOn);
        labelDOTOn.setVisibility(View.VISIBLE);
        int visibility = View.VISIBLE;
        // INVISIBLE rather than GONE keeps the casing column's space, so the DOT and retread
        // fields stay in the same positions.
        if ( AppUtils.getClientID(getActivity()).equals("089") ) visibility = View.INVISIBLE;
        TextView labelCasingOn = (TextView) activity.findViewById(R.id.labelCasingOn);
        labelCasingOn.setVisibility(visibility);

        EditText dotOn = (EditText) activity.findViewById(R.id.editDOTOn);
        dotOn.setVisibility(View.VISIBLE);
        Spinner casingOn = (Spinner) activity.findViewById(R.id.spinnerCasingOn);
        casingOn.setVisibility(visibility);
        TextView labelRetreadOn = (TextView) activity.findViewById(R.id.labelRetreadOn);
        labelRetreadOn.setVisibility(View.VISIBLE);
        Spinner retreadOn = (Spinner) activity.findViewById(R.id.spinnerRetreadOn);
        retreadOn.setVisibility(View.VISIBLE);

        TextView labelDOTOff = (TextView) activity.findViewById(R.id.labelDOTOff);
        labelDOTOff.setVisibility(View.VISIBLE);
        visibility = View.VISIBLE;
        if ( AppUtils.getClientID(getActivity()).equals("089") ) visibility = View.INVISIBLE;
        TextView labelCasingOff = (TextView) activity.findViewById(R.id.labelCasingOff);
        labelCasingOff.setVisibility(visibility);

        EditText dotOff = (EditText) activity.findViewById(R.id.editDOTOff);
        dotOff.setVisibility(View.VISIBLE);
        Spinner casingOff = (Spinner) activity.findViewById(R.id.spinnerCasingOff);
        casingOff.setVisibility(visibility);
        TextView labelRetreadOff = (TextView) activity.findViewById(R.id.labelRetreadOff);
        labelRetreadOff.setVisibility(View.VISIBLE);
        Spinner retreadOff = (Spinner) activity.findViewById(R.id.spinnerRetreadOff);
        retreadOff.setVisibility(View.VISIBLE);
    }
    //endregion

    //region remove part lines
    final void removePartLine(View row) {
        // Removes the row's own spinner and quantity field by object identity, so both lists lose
        // the same index and the remaining rows stay paired in order.
        partSpinners.remove(row.findViewById(R.id.spinnerPart));
        partQuantityFields.remove(row.findViewById(R.id.editQuantity));
        partLinesLayout.removeView(row);
        updateAddButton();
    }
    //endregion

    //region show width field
    private void showWidthField() {
        // Show length x width
        TextView widthLabel = (TextView) activity.findViewById(R.id.labelWidth);
        // Shows the width field and returns the length field to its single-column width, undoing
        // setWidthLayout.
        widthLabel.setVisibility(View.VISIBLE);
        EditText width = (EditText) activity.findViewById(R.id.editWidth);
        width.setVisibility(View.VISIBLE);

        // Change the length field width to the single column width
        EditText length = (EditText) activity.findViewById(R.id.editLength);
        // Changes the existing layout params in place using the width captured in loadArguments.
        ViewGroup.LayoutParams params = length.getLayoutParams();
        params.width = lengthFieldWidth;
    }
    //endregion

    //region update menu items
    private void updateMenuItems() {
        int currentLineNumber = AppUtils.getCurrentEstimateLine(getActivity());
        if ( previousMenuItem != null ) {
            boolean previousEnabled = (currentLineNumber > 1);
            previousMenuItem.setEnabled(previousEnabled);
            // disabled button at 50% opacity
            previousMenuItem.getIcon().setAlpha((previousEnabled ? 255 : 128));
        }

        if ( addMenuItem != null ) {
            // countAllDetails counts all estimate_detail rows. When the current line is below that
            // count, the save button moves to the next line; on the last or a new line it adds
            // one.
            if (currentLineNumber < countAllDetails()) {
                // Set Icon to Next
                addMenuItem.setIcon(R.drawable.move_next);
            } else {
                // Set Icon to Add
                addMenuItem.setIcon(R.drawable.add);
            }
        }
    }
    //endregion

    //region launch camera to take image

    private void launchCamera() {
        // Clear the estimate detail fields
        currentDetail.repairWhyMade = null;
        // Clearing the reason and locations here means the reselection after the camera returns
        // does not restore them from currentDetail.
        currentDetail.locationId = 0;
        currentDetail.locationEndId = 0;

        // The category and responsible positions are remembered so that the category reselection
        // after the camera returns is not treated as a change that resets the line.
        categoryPosition = categorySpinner.getSelectedItemPosition();
        if ( responsibleSpinner != null ) responsiblePosition = responsibleSpinner.getSelectedItemPosition();

        // The photo goes to the next free "1_detail_<line>_<n>.jpg" file from createPhotoFile; the
        // camera writes to it through a FileProvider URI.
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        photoUri = FileProvider.getUriForFile(activity,
                "com.valnelio.dmsv2.provider", createPhotoFile(1));
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // Request code 100 is the one onActivityResult timestamps and counts as a taken photo.
        startActivityForResult(cameraIntent,100);
    }
    //endregion

    //region reload detail fragment
    private void reloadDetailFragment() {
        // Removes this fragment and adds a new instance in estimate_container tagged "Detail". The
        // new instance reads the current line, possibly just changed by adjustLineNumber, during
        // its own lifecycle; this instance's onPause runs as it is removed.
        getFragmentManager().beginTransaction().setReorderingAllowed(false).remove(this).commit();

        // Reload the Fragment
        Fragment detailFragment = new EstimateDetailFragment();
        getFragmentManager().beginTransaction().setReorderingAllowed(false).add(R.id.estimate_container, detailFragment,"Detail").commit();
    }
    //endregion

    //region task unavailable dialog
    private void showTaskUnavailableDialog(Activity hostActivity) {
        // The dialog is not cancelable, so it ends only through OK, which finishes the host
        // activity and leaves the estimate.
        AlertDialog.Builder adb = new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog));
        adb.setTitle("Task Unavailable");
        adb.setMessage("A task entered into this estimate is no longer available at this facility\n" +
                "\n" +
                "Repair details for this estimate cannot be displayed in the app.\n" +
                "\n" +
                "Please view this estimate on the website.");
        adb.setCancelable(false);
        adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                hostActivity.finish();
            }
        });
        AlertDialog alert = adb.create();
        alert.show();
        // Buttons are styled after show() because AlertDialog creates them only then; getButton
        // returns null before that.
        Button button = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setBackgroundColor(activity.getResources().getColor(R.color.colorAccent));
        button.setTextColor(Color.WHITE);
    }
    //endregion

    // region keep track of end repair locations
    @SuppressLint("LongLogTag")
    private void saveEndRepairLocations(String parentId, int startPos, List items) {
        // end_repair_location is cleared completely on each call, so it only ever holds the end
        // choices for the current start location.
        Iterator i = items.iterator();
        database.delete("end_repair_location", null, null);

        // n is a 1-based position, so the placeholder is n = 1. Items with n > startPos + 1 are
        // the ones after the chosen start: with startPos 2, items at n = 4 and beyond, index 3 on,
        // are stored.
        int n = 1;
        while ( i.hasNext() ) {
            LocationItem citem = (LocationItem) i.next();
            if ( n > startPos + 1 ) {
                ContentValues values = new ContentValues();
                // _id keeps the repair_location _id so findEndLocationIndex can match the saved
                // location_end_id. The location_id column takes the item's code and location_code
                // takes the repair's code.
                values.put("_id", citem.id);
                values.put("location_code", parentId);
                values.put("description", citem.description);
                values.put("location_id", citem.locationCode);
                database.insert("end_repair_location", null, values);
            }
            n++;
        }
    }
    //endregion

    //region Validate that a repair has been specified
    private boolean validateRepair() {
        // Checks run in a fixed order and stop at the first failure, which shows one message
        // dialog and returns false. A null repair or reason spinner fails without a message.
        if ( categorySpinner.getSelectedItemPosition() == 0 ) {
            AppUtils.showMessageDialog(getActivity(), "Estimate Repairs", "Please select a Category");
            return false;
        }
        if ( repairSpinner == null ) return false;

        if ( repairSpinner.getSelectedItemPosition() == 0 ) {
            AppUtils.showMessageDialog(getActivity(), "Estimate Repairs", "Please select a Repair");
            return false;
        }
        if ( reasonSpinner == null ) return false;

        if ( reasonSpinner.getSelectedItemPosition() == 0 ) {
            AppUtils.showMessageDialog(getActivity(), "Estimate Repairs", "Please select a Reason");
            return false;
        }
        EditText qtyField = (EditText) activity.findViewById(R.id.editRepairQty);
        String qty = qtyField.getText().toString();
        if ( qty.isEmpty() ) {
            AppUtils.showMessageDialog(getActivity(), "Estimate Repairs", "Repair Quantity cannot be empty");
            return false;
        }
        // For clients "089" and "077", the photos counted for the line (the extra's list plus
        // files on disk) must reach the repair's requirePrePhoto.
        RepairItem ri = (RepairItem) repairSpinner.getSelectedItem();
        if (   (AppUtils.getClientID(getActivity()).equals("089") || AppUtils.getClientID(getActivity()).equals("077"))
                && countDetailPhotos() < ri.requirePrePhoto ) {
            AppUtils.showMessageDialog(getActivity(), "STOP: This repair requires a pre-repair Line Item Photo",
                            "Attach Photo of this task to proceed");
            return false;
        }
        // The post-repair requirement applies only to client "089", and only once estimate_header
        // reports the work completed.
        if ( AppUtils.getClientID(getActivity()).equals("089") && countDetailPhotosForLine() < ri.requirePostPhoto
                && isWorkCompleted() ) {
                    AppUtils.showMessageDialog(getActivity(), "STOP: This repair requires a post-repair Line Item Photo",
                            "Attach Photo of this task to proceed");
                    return false;
        }

        // The size check applies only to calculation 0 or 1. Non-digits are removed before
        // parsing, so "12 in" counts as 12, and text with no digits is rejected with a message.
        if ( ri.calculation == 0 || ri.calculation == 1 ) {
            EditText lengthFld = (EditText) activity.findViewById(R.id.editLength);
            String length = lengthFld.getText().toString();
            if ( length.isEmpty() ) {
                AppUtils.showMessageDialog(getActivity(), "Estimate Repairs", "Enter a length size for the repair");
                return false;
            }
            if ( length.replaceAll("[^\\d]", "").equals("") ) {
                AppUtils.showMessageDialog(getActivity(), "Estimate Repairs", "Enter a valid number for the length.");
                return false;
            }
            int x = Integer.parseInt(length.replaceAll("[^\\d]", ""));
            int y = 0;
            if ( ri.calculation == 1 ) {
                EditText widthFld = (EditText) activity.findViewById(R.id.editWidth);
                String width = widthFld.getText().toString();
                if ( width.isEmpty() ) {
                    AppUtils.showMessageDialog(getActivity(), "Estimate Repairs", "Enter a width size for the repair");
                    return false;
                } else if ( width.replaceAll("[^\\d]", "").equals("") ) {
                    AppUtils.showMessageDialog(getActivity(), "Estimate Repairs", "Enter a valid number for the width.");
                    return false;
                } else {
                    y = Integer.parseInt(width.replaceAll("[^\\d]", ""));
                }
            }
            // Size is the length alone for one dimension, or length times width. Length 3 and
            // width 2 give 6; with unit position 1 they give 36 × 24 = 864. A maxSize of 0 means
            // there is no limit.
            int size = (y == 0) ? x : (x * y);
            // dimensionUnitSpinner is set whenever calculation is 0 or 1, because the repair
            // branch creates it in exactly that case.
            if ( dimensionUnitSpinner.getSelectedItemPosition() == 1 ) {
                // Scale each side by 12 when the second unit is selected
                size = (y == 0) ? (x * 12)
                        : ((x * 12) * (y * 12));
            }
            if ( ri.maxSize != 0  && size > ri.maxSize ) {
                AppUtils.showMessageDialog(getActivity(), "Estimate Repairs", "The size entered exceeds the max size for the repair");
                return false;
            }
        }
        // The repair quantity must contain at least one digit; a maxTaskQty of 0 means there is no
        // limit.
        if ( qty.replaceAll("[^\\d]", "").equals("") ) {
            AppUtils.showMessageDialog(getActivity(), "Estimate Repairs", "Enter a valid number for the Repair Quantity.");
            return false;
        }
        int qntty = Integer.parseInt(qty.replaceAll("[^\\d]", ""));
        if ( ri.maxTaskQty != 0  && qntty > ri.maxTaskQty ) {
            AppUtils.showMessageDialog(getActivity(), "Estimate Repairs", "The Repair Quantity entered exceeds the max task quantity for the repair");
            return false;
        }
        // Bid hours, when given, are parsed as a decimal and rejected only above 99.
        if ( ri.bidTask ) {
            EditText bidHoursFld = (EditText) activity.findViewById(R.id.editBidHours);
            String bidHours = bidHoursFld.getText().toString();
            if ( !bidHours.isEmpty() ) {
                Double d = Double.parseDouble(bidHours);
                if ( d > 99.0 ) {
                    AppUtils.showMessageDialog(getActivity(), "Estimate Repairs", "Please select bid hour values between 0 and 99");
                    return false;
                }
            }
        }
        // A start location is required only when its spinner exists and is not GONE, so repairs
        // without locations pass.
        if ( startLocationSpinner != null &&
                startLocationSpinner.getVisibility() != View.GONE &&
                startLocationSpinner.getSelectedItemPosition() == 0 ) {
            AppUtils.showMessageDialog(getActivity(), "Estimate Repairs", "Please select the location of the repair");
            return false;
        }
        // off-hire or client 027 - must have a responsible party
        if ( (offHire || AppUtils.getClientID(getActivity()).equals("027"))
                && responsibleSpinner.getSelectedItemPosition() == 0 ) {
            AppUtils.showMessageDialog(getActivity(), "Estimate Repairs", "Please select a responsible party for this repair");
            return false;
        }

        // collectFormValues writes estimate_detail and estimate_part before the checks below,
        // because those checks read the stored rows. A later failure leaves the written rows in
        // place and only resets currentDetail.
        collectFormValues();

        // validate that there are no duplicate part selections
        Hashtable uniq = new Hashtable();
        String sql = "SELECT sequence_number,edPartCode FROM estimate_part WHERE" +
            " estimate_detail_id = '" + Integer.toString(AppUtils.getCurrentEstimateLine(getActivity())) + "'" +
            " ORDER BY sequence_number";

        // Sequence numbers above maxPartLines are shown as maxPartLines, maxPartLines + 1 and so
        // on, in the order met: with a cap of 10, sequences 11 and 12 appear as parts #10 and #11.
        int maxLine = maxPartLines;

        Cursor ps = database.rawQuery(sql, null);
        if ( ps.moveToFirst() ) {
            do {
                int ln = ps.getInt(0);
                String prt = ps.getString(1);
                int displayLine = ln;
                if ( ln > maxPartLines ) {
                    displayLine = maxLine;
                    maxLine++;
                }
                // The first repeated code stops the scan, naming its display number, the sequence
                // it duplicates and the part description.
                if ( uniq.containsKey(prt) ) {
                    ps.close();
                    int dupLine = (Integer) uniq.get(prt);
                    String prtDesc = getPartDescription(prt);
                    AppUtils.showMessageDialog(getActivity(), "Estimate Repairs", "Part #" + displayLine +
                            " is a duplicate of part #" + dupLine +
                            " (" + prtDesc + ")");
                    currentDetail = new EstimateDetailData(AppUtils.getCurrentEstimateLine(getActivity()));
                    ps.close();
                    return false;
                } else {
                    uniq.put(prt, ln);
                }
            } while ( ps.moveToNext() );
        }
        ps.close();

        // Look for conflicting repairs
        List items = new ArrayList();
        RepairLine thisLine = null;

        String query;
        // The tariff-client query filters on all five cached ids, the plain one only on tariff.
        // Conditions in WHERE on a LEFT JOINed table drop lines whose repair has no matching row,
        // so such lines take no part in the conflict check.
        if (useTariffClient) {
            query = "SELECT estimate_detail._id," +
                    "location_id.location_id,location_end_id.location_id," +
                    "edRepairCode.repair_id,edRepairCode.description," +
                    "edRepairCode.excluded_tasks_string,edRepairCode.included_tasks_string " +
                    "FROM estimate_detail " +
                    "LEFT JOIN repair_location location_id ON estimate_detail.location_id=location_id._id " +
                    "LEFT JOIN repair_location location_end_id ON estimate_detail.location_end_id=location_end_id._id " +
                    "LEFT JOIN repair_by_tariff_client edRepairCode ON estimate_detail.edRepairCode=edRepairCode.repair_id " +
                    "WHERE edRepairCode.tariff_id = '" + tariffId + "' " +
                    "AND edRepairCode.client_id= '" + clientId + "' " +
                    " AND edRepairCode.vendor_id= '" + vendorId + "' " +
                    " AND edRepairCode.depot_id= '" + depotId + "' " +
                    " AND edRepairCode.bill_to_id= '" + billToId + "' " +
                    " ORDER BY estimate_detail._id";
        } else {
            query = "SELECT estimate_detail._id," +
                    "location_id.location_id,location_end_id.location_id," +
                    "edRepairCode.repair_id,edRepairCode.description," +
                    "edRepairCode.excluded_tasks_string,edRepairCode.included_tasks_string " +
                    "FROM estimate_detail " +
                    "LEFT JOIN repair_location location_id ON estimate_detail.location_id=location_id._id " +
                    "LEFT JOIN repair_location location_end_id ON estimate_detail.location_end_id=location_end_id._id " +
                    "LEFT JOIN repair edRepairCode ON estimate_detail.edRepairCode=edRepairCode.repair_id " +
                    "WHERE tariff_id = '" + tariffId + "' " +
                    "ORDER BY estimate_detail._id";
        }

        Cursor cursor = database.rawQuery(query, null);
        if ( cursor.moveToFirst() ) {
            do {
                RepairLine item = new RepairLine(cursor);
                if (item.lineId == AppUtils.getCurrentEstimateLine(getActivity()) ) {
                    thisLine = item;
                } else {
                    items.add(item);
                }
            } while ( cursor.moveToNext() );
        }

        cursor.close();
        // The current line is missing when its repair has no matching row under the filters above;
        // the save then stops with a support message.
        if ( thisLine == null ) {
            AppUtils.showMessageDialog(getActivity(), "Estimate Repairs", "Current repair could not be found in the current database.  Please contact support and give them this error");
            return false;
        }

        // Same repair at overlapping positions is reported first; otherwise isCompatibleWith
        // applies each line's exclusion list against the other's repair.
        Iterator i = items.iterator();
        while ( i.hasNext() ) {
            RepairLine item = (RepairLine) i.next();
            if ( thisLine.repairId.equals(item.repairId) &&
                    thisLine.overlapsWith(item) ) {
                AppUtils.showMessageDialog(getActivity(), "Estimate Repairs", "This repair conflicts with the repair on line " + item.lineId + ". The same repair cannot be performed twice in the same location");
                currentDetail = new EstimateDetailData(AppUtils.getCurrentEstimateLine(getActivity()));
                return false;
            } else if ( !thisLine.isCompatibleWith(item) ) {
                AppUtils.showMessageDialog(getActivity(), "Estimate Repairs", "This repair is not allowed in combination " +
                        "with the repair on line " + item.lineId + " (" + item.description + ") in the same position. Please change the repair, change the position, or delete this repair line to continue");
                currentDetail = new EstimateDetailData(AppUtils.getCurrentEstimateLine(getActivity()));
                return false;
            }
        }

        // For client "078", selecting any of the three listed part codes on an estimate whose
        // getIsNewEstimate value is 2 requires at least one photo for the line.
        if ( AppUtils.getClientID(getActivity()).equals("078") ) {
            if ( (uniq.containsKey("165399-51") || uniq.containsKey("NPR0281-35") || uniq.containsKey("NPG0281-35")) &&
                    AppUtils.getIsNewEstimate(activity) == 2) {
                if ( !AppUtils.hasDetailPhotos(activity, AppUtils.getCurrentEstimateLine(getActivity())) ) {
                    AppUtils.showMessageDialog(getActivity(), "Estimate Repairs", "A picture is required for the selected part." +
                            "  Please take at least one picture");
                    return false;
                }
            }
        }

        return true;
    }
    //endregion

    //region check photo counts

    private int countDetailPhotos() {
        int n = 0;
        if ( hasPhotos && photosByLine.get(AppUtils.getCurrentEstimateLine(activity) + "") != null ) {
            n = ((List) photosByLine.get(AppUtils.getCurrentEstimateLine(activity) + "")).size();
        }
        File mediaStorageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File[] fileList = mediaStorageDir.listFiles();
        for ( int i = 0; i < fileList.length; i++ ) {
            if ( fileList[i].getName().startsWith("1_detail_" + AppUtils.getCurrentEstimateLine(getActivity()) + "_") ) {
                n++;
            }
        }
        return n;
    }

    /**
     * Same count as countDetailPhotos: the extra's list for the current line plus matching files
     * on disk.
     */
    private int countDetailPhotosForLine() {
        int n = 0;
        if ( hasPhotos && photosByLine.get(AppUtils.getCurrentEstimateLine(activity) + "") != null ) {
            n = ((List) photosByLine.get(AppUtils.getCurrentEstimateLine(activity) + "")).size();
        }
        File mediaStorageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File[] fileList = mediaStorageDir.listFiles();
        for ( int i = 0; i < fileList.length; i++ ) {
            if ( fileList[i].getName().startsWith("1_detail_" + AppUtils.getCurrentEstimateLine(getActivity()) + "_") ) {
                n++;
            }
        }
        return n;
    }

    //endregion

    //region check parts before save
    private boolean checkPartsBeforeSave(int action) {
        // Applies only to equipmentId 1, when the line has no stored parts although the repair
        // offers some. The stored count relies on validateRepair having just written the parts.
        // Both branches return false so the caller does not save now; the dialog's Yes saves on
        // its own.
        if ( countEstimateParts(AppUtils.getCurrentEstimateLine(getActivity())) == 0 &&
                equipmentId == 1 &&
                availableParts.size() != 0 ) {
            RepairItem ri = (RepairItem) repairSpinner.getSelectedItem();
            // For repairs 200010 and 200040 with client "064" and bill-to 251 a part is mandatory,
            // so saving is refused and the guard released; every other case asks the user through
            // confirmNoPart.
            if ((ri.repairId == 200010 || ri.repairId == 200040) && AppUtils.getClientID(getActivity()).equals("064") && AppUtils.getBillToClientID(getActivity()) == 251) {
                AppUtils.showMessageDialog(getActivity(), "Estimate Repairs", "There is no selected part for this repair.  Please select a part before continuing.");
                saving = false;
                return false;
            } else {
                confirmNoPart(action);
                return false;
            }
        }
        return true;
    }
    //endregion

    //region delete a single repair line

    @SuppressLint("LongLogTag")
    private void deleteRepairLine() {
        // Deletes the line and its parts, then shifts every later line down by one so line numbers
        // stay contiguous.
        int currentLine = AppUtils.getCurrentEstimateLine(getActivity());
        database.delete("estimate_detail", "_id = ?", new String[] {Integer.toString(currentLine)});
        database.delete("estimate_part", "estimate_detail_id = ?", new String[] {Integer.toString(currentLine)});

        // Decrement the remaining detail records
        String query = "SELECT _id,estimate_id FROM estimate_detail WHERE _id > " +
                currentLine + ";";
        Cursor c = database.rawQuery(query, null);
        if ( c.moveToFirst() ) {
            do {
                int id = c.getInt(0);
                String idText = String.valueOf(id);
                ContentValues values = new ContentValues();
                values.put("_id", String.valueOf(id - 1));
                values.put("estimate_id", String.valueOf(id - 1));
                database.update("estimate_detail", values, "_id = ?", new String[] {idText} );
            }
            while ( c.moveToNext() );
        }
        c.close();

        // Decrement the remaining part records
        query = "SELECT _id,estimate_detail_id FROM estimate_part WHERE estimate_detail_id > " +
                currentLine + ";";
        c = database.rawQuery(query, null);
        if ( c.moveToFirst() ) {
            do {
                int id = c.getInt(0);
                int detailId = c.getInt(1);
                String idText = String.valueOf(id);
                ContentValues values = new ContentValues();
                values.put("_id", String.valueOf(id - 1000));
                values.put("estimate_detail_id", String.valueOf(detailId - 1));
                database.update("estimate_part", values, "_id = ?", new String[] {idText} );
            } while ( c.moveToNext() );
        }
        c.close();

    }
    //endregion

    //region delete or save repair line
    private void confirmDeleteLine() {
        // Yes deletes the line and, when it had photos, asks whether to keep them before
        // reloading; No just closes the dialog.
        AlertDialog.Builder adb = new AlertDialog.Builder(
                new ContextThemeWrapper(getActivity(),
                        android.R.style.Theme_Holo_Light_Dialog));
        adb.setTitle("Repair Line");
        adb.setMessage("Are you sure you want to delete this repair line?");
        adb.setCancelable(false);
        adb.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                deleteRepairLine();
                // Photo files are untouched by deleteRepairLine, so this count still sees the
                // deleted line's photos.
                if ( countDetailPhotos() > 0 ) {
                    confirmKeepPhotos();
                } else {
                    // lineDeleted is set before the reload so the outgoing fragment's onPause does
                    // not write the deleted line back.
                    lineDeleted = true;
                    reloadDetailFragment();
                }
            }
        });
        adb.setNegativeButton("No", null);
        AlertDialog alert = adb.create();
        alert.show();
        Button button = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
        button.setBackgroundColor(activity.getResources().getColor(R.color.colorAccent));
        button.setTextColor(Color.WHITE);
        button = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setBackgroundColor(activity.getResources().getColor(R.color.colorAccent));
        button.setTextColor(Color.WHITE);
    }

    /**
     * Both answers call movePhotosToLine, which also renumbers the photos of later lines; they
     * differ only in whether the deleted line's photos become header photos or are deleted.
     */
    private void confirmKeepPhotos() {
        AlertDialog.Builder adb = new AlertDialog.Builder(
                new ContextThemeWrapper(activity,
                        android.R.style.Theme_Holo_Light_Dialog));
        adb.setTitle("Repair Line - Save Photos?");
        adb.setMessage("There are photos for this estimate line. Would you like to keep them?");
        adb.setCancelable(false);
        adb.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                movePhotosToLine(true);
                lineDeleted = true;
                reloadDetailFragment();
            }
        });
        adb.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                movePhotosToLine(false);
                lineDeleted = true;
                reloadDetailFragment();
            }
        });
        AlertDialog alert = adb.create();
        alert.show();
        Button button = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
        button.setBackgroundColor(activity.getResources().getColor(R.color.colorAccent));
        button.setTextColor(Color.WHITE);
        button = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setBackgroundColor(activity.getResources().getColor(R.color.colorAccent));
        button.setTextColor(Color.WHITE);
    }

    /**
     * The dialog is not cancelable, so it ends only through Yes, which saves and moves by action,
     * or No, which releases the saving guard.
     */
    private void confirmNoPart(final int action) {
        AlertDialog.Builder adb = new AlertDialog.Builder(
                new ContextThemeWrapper(getActivity(),
                        android.R.style.Theme_Holo_Light_Dialog));
        adb.setTitle("Estimate Repairs");
        adb.setMessage("There is no selected part for this repair.  Are you sure you want to continue?");
        adb.setCancelable(false);
        adb.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                saveAndReturn(action);
            }
        });
        adb.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saving = false;
            }
        });
        AlertDialog alert = adb.create();
        alert.show();
        Button button = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
        button.setBackgroundColor(activity.getResources().getColor(R.color.colorAccent));
        button.setTextColor(Color.WHITE);
        button = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setBackgroundColor(activity.getResources().getColor(R.color.colorAccent));
        button.setTextColor(Color.WHITE);
    }

    /**
     * Yes opens the camera again, and each successful return asks again, so several photos can be
     * taken in a row; No leaves the form as it is.
     */
    private void confirmAnotherPhoto() {
        AlertDialog.Builder adb = new AlertDialog.Builder(
                new ContextThemeWrapper(getActivity(),
                        android.R.style.Theme_Holo_Light_Dialog));
        adb.setTitle("Repair Line");
        adb.setMessage("Do you want to take another photo?");
        adb.setCancelable(false);
        adb.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                launchCamera();
            }
        });
        adb.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {

            }
        });
        AlertDialog alert = adb.create();
        alert.show();
        Button button = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
        button.setBackgroundColor(activity.getResources().getColor(R.color.colorAccent));
        button.setTextColor(Color.WHITE);
        button = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setBackgroundColor(activity.getResources().getColor(R.color.colorAccent));
        button.setTextColor(Color.WHITE);
    }
    //endregion

    //region data fields enable / disable
    private void setEndLocationEnabled(boolean enabled) {
        Spinner endLocation = (Spinner) activity.findViewById(R.id.spinnerEndLoc);
        endLocation.setEnabled(enabled);
    }

    private void setDimensionFieldsEnabled(boolean enabled) {
        EditText lengthFld = (EditText) activity.findViewById(R.id.editLength);
        lengthFld.setEnabled(enabled);
        EditText widthFld = (EditText) activity.findViewById(R.id.editWidth);
        widthFld.setEnabled(enabled);
        // Kept in step with the fields so collectFormValues knows whether to read the dimension
        // and unit.
        dimensionsEnabled = enabled;
    }

    private void setUnitEnabled(boolean enabled) {
        Spinner unitSpinner = (Spinner) activity.findViewById(R.id.spinnerUnit);
        unitSpinner.setEnabled(enabled);
    }
    //endregion

    //region work completed?
    private boolean isWorkCompleted() {
        // Reads the first estimate_header row; only the text "1" means completed, and with no rows
        // the default "0" gives false.
        String query = "SELECT emWorkCompleted FROM estimate_header;";
        Cursor cursor = database.rawQuery(query, null);
        String result = "0";
        if ( cursor.moveToFirst() ) {
            result = cursor.getString(0);
        }
        cursor.close();
        return result.equals("1");
    }
    //endregion

    //region Load the current detail
    @SuppressLint("LongLogTag")
    private boolean loadDetail(int currentLine) {
        boolean result = false;
        // The column order of this SELECT fixes the cursor indices below; add new columns at the
        // end or renumber. It returns false when the line has no row, which onResume takes as a
        // new line.
        String query = "SELECT _id,estimate_id,edRepairCode,edRepairWhyMade,edISODimension,edISODimensionType,edDOTNumbrOn,edDOTNumbrOff,edRBrandOn,edRBrandOff,edCBrandOn,edCBrandOff,edTireDepth,location_id,location_end_id,edISOResponsibilityCode,edRepairQty,edBidHours,edBidMaterialCost,line_mechanic" +
                " FROM estimate_detail" +
                " WHERE _id = " + currentLine +
                ";";
        Cursor cursor = database.rawQuery(query, null);
        if ( cursor.moveToFirst() ) {
            currentDetail.id = cursor.getInt(0);
            currentDetail.estimateId = cursor.getInt(1);
            currentDetail.repairCode = cursor.getInt(2);
            currentDetail.repairWhyMade = cursor.getString(3);
            currentDetail.isoDimension = cursor.getString(4);
            currentDetail.isoDimensionType = cursor.getString(5);
            currentDetail.dotNumberOn = cursor.getString(6);
            currentDetail.dotNumberOff = cursor.getString(7);
            currentDetail.retreadBrandOn = cursor.getString(8);
            currentDetail.retreadBrandOff = cursor.getString(9);
            currentDetail.casingBrandOn = cursor.getString(10);
            currentDetail.casingBrandOff = cursor.getString(11);
            currentDetail.tireDepth = cursor.getString(12);
            // saveEstimateDetail stores a location of 0 as an empty string, which getInt reads
            // back as 0.
            currentDetail.locationId = cursor.getInt(13);
            currentDetail.locationEndId = cursor.getInt(14);
            currentDetail.responsibilityCode = cursor.getString(15);
            currentDetail.repairQty = cursor.getInt(16);
            currentDetail.bidHours = cursor.getString(17);
            currentDetail.bidMaterialCost = cursor.getString(18);
            // NOTE: lineMechanic can be null
            currentDetail.lineMechanic = cursor.getString(19);
            result = true;
        }
        cursor.close();
        return result;
    }
    //endregion

    //region photo actions related to lines
    private void movePhotosToLine(boolean keep) {
        // After a line is deleted, its photos are renamed to the next free header photo or
        // deleted, and photos of later lines are renamed one line down.
        File mediaStorageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File[] fileList = mediaStorageDir.listFiles();
        List fileNames = new ArrayList();
        fileNames.addAll(Arrays.asList(fileList));
        // Sorting uses the numeric line order of detail photos (see FileNameComparator), so a
        // line is moved down only after the line below it has been moved.
        Collections.sort(fileNames, new FileNameComparator());
        Iterator i = fileNames.iterator();
        while ( i.hasNext() ) {
            File file = (File) i.next();
            String fileName = file.getName();
            if ( fileName.startsWith("1_detail_") ) {
                // Splitting "1_detail_5_2.jpg" on underscores gives line "5" in parts[2] and
                // "2.jpg" in parts[3].
                String[] parts = fileName.split("_");
                int lineNum = Integer.parseInt(parts[2].replaceAll("[^\\d]", ""));
                if ( lineNum == AppUtils.getCurrentEstimateLine(getActivity()) ) {
                    // It's this line
                    if ( keep ) {
                        String newName = nextHeaderPhotoName();
                        file.renameTo(new File(mediaStorageDir.getPath() + File.separator + newName));
                    } else {
                        file.delete();
                    }
                } else if ( lineNum > AppUtils.getCurrentEstimateLine(getActivity()) ) {
                    // Reduce the line number
                    String newName = "1_detail_" + (lineNum - 1) + "_" + parts[3];
                    file.renameTo(new File(mediaStorageDir.getPath() + File.separator + newName));
                }
            }
        }
    }
    //endregion

    //region some finds
    private int findStringIndex(List _stringList, String item) {
        // Returns the first position whose text equals item, or 0, the placeholder position, when
        // none does.
        int n = 0;
        Iterator i = _stringList.iterator();
        while ( i.hasNext() ) {
            String citem = (String) i.next();
            if ( item.equals(citem) ) {
                return n;
            }
            n++;
        }
        return 0;
    }

    private int findCategoryIndex(List items) {
        // Looks up the category of the saved repair code and returns its position in the category
        // list, or 0, the placeholder, when the repair or the category is not found.
        String query;
        if (useTariffClient) {
            query = "SELECT category_id FROM repair_by_tariff_client WHERE repair_id = "
                    + currentDetail.repairCode
                    + " AND repair_by_tariff_client.tariff_id= '" + tariffId + "' "
                    + " AND repair_by_tariff_client.client_id= '" + clientId + "' "
                    + " AND repair_by_tariff_client.vendor_id= '" + vendorId + "' "
                    + " AND repair_by_tariff_client.depot_id= '" + depotId + "' "
                    + " AND repair_by_tariff_client.bill_to_id= '" + billToId + "';";
        } else {
            query = "SELECT category_id FROM repair WHERE repair_id = " +
                    currentDetail.repairCode +
                    ";";
        }

        Cursor cursor = database.rawQuery(query, null);
        int category_id = 0;
        if ( cursor.moveToFirst() ) {
            category_id = cursor.getInt(0);
        }
        int n = 0;
        Iterator i = items.iterator();
        while ( i.hasNext() ) {
            CategoryItem ci = (CategoryItem) i.next();
            if ( category_id == ci.categoryId ) {
                cursor.close();
                return n;
            }
            n++;
        }
        cursor.close();
        return 0;
    }

    private String getMechanicId() {
        // Reads emMechanicID from the first estimate_header row; "" when there are no rows.
        String result = "";
        String query = "SELECT emMechanicID FROM estimate_header;";
        Cursor cursor = database.rawQuery(query, null);
        if ( cursor.moveToFirst() ) {
            result = cursor.getString(0);
        }
        cursor.close();
        return result;
    }

    private int findMechanicIndex(List items) {
        // With no mechanic stored on the line, 0 is returned so selectDefaultMechanic falls
        // through to the next source.
        if ( currentDetail.lineMechanic == null ) {
            return 0;
        }
        int n = 0;
        Iterator i = items.iterator();
        while ( i.hasNext() ) {
            MechanicItem mitem = (MechanicItem) i.next();
            if ( currentDetail.lineMechanic.equals(mitem.mechanicId) ) {
                return n;
            }
            n++;
        }
        return 0;
    }

    private int findDefaultMechanicIndex(List items) {
        // Matches the issuer id from AppUtils against each mechanic's issuedById; 0 when none
        // matches.
        String issuer = AppUtils.getIssuedByID(getActivity());
        int n = 0;
        Iterator i = items.iterator();
        while ( i.hasNext() ) {
            MechanicItem mitem = (MechanicItem) i.next();
            if ( issuer.equals(mitem.issuedById) ) {
                return n;
            }
            n++;
        }
        return 0;
    }

    private void addPartLine() {
        addPartLineRow(true);
    }

    private int findMechanicIndexFromDb(List items) {
        // Matches the header's mechanic id; any exception, including a null id, yields 0 so the
        // next fallback is tried.
        try {
            String mechanic_id = getMechanicId();
            if ( !mechanic_id.isEmpty() ) {
                int n = 0;
                Iterator i = items.iterator();
                while ( i.hasNext() ) {
                    MechanicItem mitem = (MechanicItem) i.next();
                    if ( mechanic_id.equals(mitem.mechanicId) ) {
                        return n;
                    }
                    n++;
                }
            }
        } catch ( Exception e ) {
            // Mechanic id null?
        }
        return 0;
    }

    private void addPartLineRow(boolean select_first) {
        // The row is inflated before the cap check, and the inflated row is simply dropped when
        // the cap is reached.
        View pline = getLayoutInflater().inflate(R.layout.part_line, partLinesLayout, false);

        // At the cap nothing is added to either list, so partSpinners and partQuantityFields stay
        // the same length.
        if (partLinesLayout.getChildCount() >= maxPartLines) return;

        EditText quantityField = pline.findViewById(R.id.editQuantity);
        // Any text that is not an integer from 1 to 999, including an empty field, is replaced
        // with "1". The replacement fires the watcher again with "1", which passes, so it does not
        // loop.
        quantityField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence inputText, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable text) {

                String sourceText = text.toString();
                try {
                    int val = Integer.parseInt(sourceText);
                    if ( val < 1 || val > 999 ) quantityField.setText("1");
                } catch ( NumberFormatException e ) {
                    quantityField.setText("1");
                }
            }
        });
        // The quantity field and the spinner are appended only after the cap check, keeping the
        // two lists paired by index.
        partQuantityFields.add(quantityField);
        Spinner partSpinner = (Spinner) pline.findViewById(R.id.spinnerPart);


        // Every part spinner checks all rows after a selection. On a duplicate, both OK and
        // dismissal put this spinner back on the placeholder; that reselection passes the check
        // because position 0 is ignored.
        partSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (hasDuplicateParts()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Duplicated part selected").
                            setMessage("Duplicated parts are not allowed. Please select another part\"").
                            setPositiveButton("ОК", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (partSpinner.getAdapter() == null) {
                                        return;
                                    }
                                    if (partSpinner.getAdapter().getCount() == 0) {
                                        return;
                                    }
                                    partSpinner.setSelection(0);
                                }
                            });
                    Dialog dialog = builder.create();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (partSpinner.getAdapter() == null) {
                                return;
                            }
                            if (partSpinner.getAdapter().getCount() == 0) {
                                return;
                            }
                            partSpinner.setSelection(0);
                        }
                    });
                    dialog.show();

                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        // Each row gets its own adapter over the shared availableParts list, so positions match
        // across rows, which hasDuplicateParts relies on.
        PartAdapter pta = new PartAdapter(availableParts);
        partSpinner.setAdapter(pta);

        // The lone real part is selected only when asked; ensurePartLines passes false so its
        // padding rows stay empty.
        if ( pta.getCount() == 2 && select_first ) {
            partSpinner.setSelection(1);
        }
        partSpinners.add(partSpinner);
        ImageView deleteBtn = (ImageView) pline.findViewById(R.id.imageDeleteLine);
        deleteBtn.setVisibility(View.VISIBLE);
        // The delete icon removes exactly this row, together with its spinner and quantity
        // entries.
        deleteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                removePartLine(pline);
            }
        });
        partLinesLayout.addView(pline);
        updateAddButton();
    }
    //endregion

    //region Spinner adapter logic
    private int findEndLocationIndex(List items) {
        // Matches the item id, copied from repair_location's _id, against the saved locationEndId;
        // 0 when none matches.
        int n = 0;
        Iterator i = items.iterator();
        while ( i.hasNext() ) {
            LocationItem ci = (LocationItem) i.next();
            if ( ci.id == currentDetail.locationEndId ) {
                return n;
            }
            n++;
        }
        return 0;
    }

    /**
     * Matches the repair_location _id of each item against the saved locationId; 0, the
     * placeholder, when none matches.
     */
    private int findStartLocationIndex(List items) {
        int n = 0;
        Iterator i = items.iterator();
        while ( i.hasNext() ) {
            LocationItem ci = (LocationItem) i.next();
            if ( currentDetail.locationId == ci.id ) {
                return n;
            }
            n++;
        }
        return 0;
    }
    //endregion

    //region save logic
    private void saveAndReturn(int action) {
        // pendingAction stops this instance's onPause from saving again. The line moves by action
        // (-1 back, 1 forward or to a new line), and a new fragment instance loads that line. The
        // data was already written by validateRepair, or not at all when moving back with no
        // category chosen.
        pendingAction = action;
        adjustLineNumber(action);
        reloadDetailFragment();
    }
    //endregion

    //region some more action with photos

    private String nextHeaderPhotoName() {
        // Returns the first free "1_header_<i>.jpg" for i from 1 to 99; with header_1 and header_2
        // present it returns "1_header_3.jpg".
        File mediaStorageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        String photoName = null;
        int i = 1;
        while ( i < 100 ) {
            photoName = "1_header" + "_" + i + ".jpg";
            File photoFile = new File(mediaStorageDir.getPath() + File.separator + photoName);
            if ( !photoFile.exists() ) break;
            i++;
        }
        return photoName;
    }
    //endregion

    //region find part index
    private int findPartIndex(String part_id, List items) {
        // Returns the position of the part with that id, or 0, the placeholder, when none matches.
        int n = 0;
        Iterator i = items.iterator();
        while ( i.hasNext() ) {
            PartItem pi = (PartItem) i.next();
            if ( part_id.equals(pi.partId) ) {
                return n;
            }
            n++;
        }
        return 0;
    }
    //endregion

    //region clear a part line
    private void clearPartLines() {
        // Removes every row and empties both lists together, then re-evaluates the add button.
        while ( partLinesLayout.getChildCount() > 0 ) {
            partLinesLayout.removeViewAt(0);
        }
        partSpinners.clear();
        partQuantityFields.clear();
        updateAddButton();
    }
    //endregion

    //region some more finds

    private int findReasonIndex(List items) {
        // Called only when repairWhyMade is not null; returns 0, the placeholder, when no reason
        // id matches.
        int n = 0;
        Iterator i = items.iterator();
        while ( i.hasNext() ) {
            ReasonItem ri = (ReasonItem) i.next();
            if ( currentDetail.repairWhyMade.equals(ri.reasonId) ) {
                return n;
            }
            n++;
        }
        return 0;
    }

    //endregion

    //region uncategorized?
    private void ensurePartLines(int target) {
        // Adds unselected rows until target is reached. A row refused at the cap still counts, so
        // the loop ends, and any exception is logged and stops it.
        int count = partLinesLayout.getChildCount();
        while ( count < target ) {
            try {
                addPartLineRow(false);
                count++;
            } catch ( Exception e ) {
                Log.d("Part lines", "Error: " + e.toString());
                break;
            }
        }
    }

    /**
     * Unlike the other finders this returns -1 when nothing matches, so the caller can tell a
     * missing repair from the placeholder.
     */
    private int findRepairIndex(List items) {
        int n = 0;
        Iterator i = items.iterator();
        while ( i.hasNext() ) {
            RepairItem ri = (RepairItem) i.next();
            if ( currentDetail.repairCode == ri.repairId ) {
                return n;
            }
            n++;
        }
        return -1;
    }

    //endregion

    //region loop through the arguments
    private void loadArguments() {

        // Builds the header, wires the category spinner and part area, and resets per-line state.
        // It uses getView() and activity, so it must run from onViewCreated or later.
        StringBuilder builder = new StringBuilder();
        Bundle b = activity.getIntent().getExtras();
        if ( b != null ) {
            equipmentId = b.getInt("EquipmentID");
            offHire = b.getBoolean("OffHire");
            photosByLine = new HashMap();
            // getSerializable returns null when the key is absent, leaving photosByLine null and
            // hasPhotos false.
            if ( (photosByLine = (HashMap) b.getSerializable("photos_parcelable")) != null ) {
                hasPhotos = true;
            }
            // Taken from the extras first; onViewCreated replaces it with the saved-state value
            // when one exists.
            photoUri = (Uri) b.getParcelable("fileUri");
        }

        builder.append(offHire ? "Off-Hire " : "In-Service ");
        if ( equipmentId == 1 ) {
            builder.append("Chassis");
        } else if ( equipmentId == 2 ) {
            builder.append("Dry Container");
        } else if ( equipmentId == 3 ) {
            builder.append("Reefer");
        } else if ( equipmentId == 4 ) {
            builder.append("Genset");
        } else if ( equipmentId == 15 ) {
            builder.append("Trailer");
        } else if ( equipmentId == 17 ) {
            builder.append("Tank");
        }
        builder.append(" Estimate");

        boolean isTablet = getResources().getBoolean(R.bool.isTablet);

        int num_details = countEstimateDetails();
        // workCompleted is static and so shared by every instance; it is refreshed from
        // estimate_header each time this runs.
        workCompleted = isWorkCompleted();
        int currentLine = AppUtils.getCurrentEstimateLine(getActivity());
        if ( currentLine > num_details )
            num_details++;
        if ( isTablet ) {
            builder.append(" - Repair Line ").append(currentLine).append(" of ").append(num_details);
        } else {
            builder.append("Repair Line ").append(currentLine).append(" of ").append(num_details);
        }
        TextView header = (TextView) activity.findViewById(R.id.textDetailHeader);
        header.setText(builder.toString());

        // Only the adapter is set here; onResume selects the saved or default category, which
        // starts the cascade.
        List items = loadCategories(equipmentId);
        CategoryAdapter adapter = new CategoryAdapter(items);

        categorySpinner = (Spinner) activity.findViewById(R.id.spinnerCategory);
        categorySpinner.setOnItemSelectedListener(this);
        categorySpinner.setAdapter(adapter);

        // Hide the dimensions row
        hideDimensionFields();
        extraFieldsShown = false;

        // Set up the Start Location spinner
        hideStartLocation();
        hideEndLocationRow();

        setDimensionFieldsEnabled(false);
        setUnitEnabled(false);

        // Get the width of the length field
        EditText lengthField = (EditText) activity.findViewById(R.id.editLength);
        ViewGroup.LayoutParams params = lengthField.getLayoutParams();
        // Captured before showWidthField or setWidthLayout can change it, so both work from the
        // inflated width.
        lengthFieldWidth = params.width;

        // Set up part lines
        partLinesLayout = (LinearLayout) getView().findViewById(R.id.layoutPartLines);
        addPartButton = (Button) getView().findViewById(R.id.buttonAddPart);
        addPartButton.setEnabled(false);
        addPartButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onAddPartClicked(view);
            }
        });

        // availableParts is still null here, so clearPartLines leaves the add button disabled.
        clearPartLines();

        // Starts from the line number only; onResume's loadDetail fills the rest when a row
        // exists.
        currentDetail = new EstimateDetailData(currentLine);
        categoryPosition = 0;
        responsiblePosition = 0;

        List respItems = loadResponsibleParties();

        // The responsible spinner is wired only for off-hire estimates or client "027"; otherwise
        // responsibleSpinner stays null and the row hidden, and every later use checks the same
        // condition or null.
        if (offHire || AppUtils.getClientID(getActivity()).equals("027")) {
            responsibleSpinner = (Spinner) activity.findViewById(R.id.spinnerResponsible);
            responsibleSpinner.setOnItemSelectedListener(this);
            ArrayAdapter<String> raa = new ArrayAdapter<String>(activity, R.layout.simple_spinner_item, respItems);
            raa.setDropDownViewResource(R.layout.simple_spinner_item);
            responsibleSpinner.setAdapter(raa);
            showResponsibleRow();
        } else {
            hideResponsibleRow();
        }

        hideBidFields();
        bidFieldsShown = false;

        // Mechanic spinner is filled last; its selection is made in onResume by
        // selectDefaultMechanic.
        loadMechanics();
    }
    //endregion

    //region some more finds
    private int findResponsibleIndex(List items) {
        // Compares the saved code with each description string; onResume calls it only when the
        // code is not null. Returns 0 when nothing matches.
        int n = 0;
        Iterator i = items.iterator();
        while ( i.hasNext() ) {
            String ri = (String) i.next();
            if ( currentDetail.responsibilityCode.equals(ri) ) {
                return n;
            }
            n++;
        }
        return 0;
    }
    //endregion

    //region load the brands for casing, retread etc. off and on
    private List loadCasingBrands() {
        // "<select>" is prepended only when rows exist, so an empty table yields an empty list.
        List items = new ArrayList();
        String query = "SELECT DISTINCT description FROM casing_brand ORDER BY description";

        Cursor cursor = database.rawQuery(query, null);
        if ( cursor.moveToFirst() ) {
            items.add("<select>");
            do {
                String desc = cursor.getString(0);
                items.add(desc);
            } while ( cursor.moveToNext() );
        }
        cursor.close();
        return items;
    }

    /**
     * Same matching as findStringIndex: first equal text, or 0 when absent.
     */
    private int findIndexOfText(List listItems, String value) {
        int n = 0;
        Iterator i = listItems.iterator();
        while ( i.hasNext() ) {
            String text = (String) i.next();
            if ( value.equals(text) ) {
                return n;
            }
            n++;
        }
        return 0;
    }
    //endregion

    //region load all categories based on what is chosen
    private List loadCategories(int eqpmntTypeID) {

        // The placeholder is added before the query, so it is present even with no rows and size 2
        // means a single real category. The tariff comes straight from AppUtils rather than the
        // cached tariffId.
        List items = new ArrayList();
        String query = "SELECT DISTINCT description,category_id FROM category WHERE" +
                " tariff_id = " + AppUtils.getTariffID(getActivity()) +
                " AND application_id = " + eqpmntTypeID +
                " ORDER BY description;";

        Cursor cursor = database.rawQuery(query, null);
        items.add(new CategoryItem("<select category>", 0));
        if ( cursor.moveToFirst() ) {
            do {
                String descrip = cursor.getString(0);
                int category_id = cursor.getInt(1);
                items.add(new CategoryItem(descrip, category_id));
            } while ( cursor.moveToNext() );
        }
        cursor.close();
        return items;
    }
    //endregion

    //region load repairs
    private List loadRepairs(int category_id) {

        // Picks the tariff-client or plain repair query; both return the same thirteen columns in
        // the order read below.
        String query;
        List items = new ArrayList();

        if (useTariffClient) {
            query = "SELECT DISTINCT description,repair_id,parts_string,damages_string,location_code,calculation,multi_location,max_size,max_task_qty,bid_task,require_pre_photo,require_post_photo,is_dot " +
                    "FROM repair_by_tariff_client WHERE category_id = " + category_id +
                    " AND repair_by_tariff_client.tariff_id= '" + tariffId + "' " +
                    " AND repair_by_tariff_client.client_id= '" + clientId + "' " +
                    " AND repair_by_tariff_client.vendor_id= '" + vendorId + "' " +
                    " AND repair_by_tariff_client.depot_id= '" + depotId + "' " +
                    " AND repair_by_tariff_client.bill_to_id= '" + billToId + "' " +
                    " ORDER BY description;";
        } else {
            query = "SELECT DISTINCT description,repair_id,parts_string,damages_string,location_code,calculation,multi_location,max_size,max_task_qty,bid_task,require_pre_photo,require_post_photo,is_dot " +
                    "FROM repair WHERE tariff_id = " + tariffId  +
                    " AND category_id = " + category_id +
                    " ORDER BY description;";
        }

        // When task_exclusion has rows and the plain repair table is used, the query is replaced
        // by one that drops repairs excluded for this client, depot, vendor, bill-to and tariff.
        if (!AppUtils.isTableEmpty("task_exclusion", database) && !useTariffClient) {
            query = "SELECT DISTINCT description,repair_id,parts_string,damages_string,location_code,calculation,multi_location,max_size,max_task_qty,bid_task,require_pre_photo,require_post_photo,is_dot " +
                    "FROM repair WHERE tariff_id = " + tariffId  +
                    " AND category_id = " + category_id +
                    " AND repair_id NOT IN (SELECT repair FROM task_exclusion WHERE client_id = '" + clientId + "' AND depot_id = " + depotId +
                    " AND vendor_id = " + vendorId + " AND billTo_id = " + billToId + " AND tariff_id = " + tariffId + ") " +
                    "ORDER BY description;";
        }

        Cursor cursor = database.rawQuery(query, null);
        if ( cursor.moveToFirst() ) {
            // The placeholder is added only when rows exist; its fields are never read because
            // position 0 is skipped everywhere.
            items.add(new RepairItem("<select repair>", 0, "","","",0,false,0,0,false,0,0,0));
            do {
                String descrip = cursor.getString(0);
                int repair_id = cursor.getInt(1);
                String partsString = cursor.getString(2);
                String damagesString = cursor.getString(3);
                String locationCode = cursor.getString(4);
                String calcText = cursor.getString(5);
                int multiLoc = cursor.getInt(6);
                // Non-digits are removed before parsing, and empty text gives -1, which falls into
                // the "no dimensions" case in the repair branch.
                int calcType = (calcText.isEmpty()) ? -1 : Integer.parseInt(calcText.replaceAll("[^\\d]",""));
                boolean ml = (multiLoc == 1);
                // An empty or null max_size becomes 0, which validateRepair reads as no size
                // limit.
                String sizeText = cursor.getString(7);
                int maxSize = 0;
                if ( sizeText != null ) {
                    if ( ! sizeText.isEmpty() ) {
                        maxSize = Integer.parseInt(sizeText.replaceAll("[^\\d]",""));
                    }
                }
                int maxTask = cursor.getInt(8);
                // bid_task and multi_location are true only when the column holds 1.
                int b = cursor.getInt(9);
                boolean bid = (b == 1);
                // k, l and m are require_pre_photo, require_post_photo and is_dot, passed to the
                // constructor in that order.
                int k = cursor.getInt(10);
                int l = cursor.getInt(11);
                int m = cursor.getInt(12);
                items.add(new RepairItem(descrip,repair_id,partsString,damagesString,
                        locationCode,calcType,ml,maxSize,maxTask,bid,k,l,m));
            } while ( cursor.moveToNext() );
        }
        cursor.close();
        return items;
    }
    //endregion

    //region load the form values

    private void collectFormValues() {

        // The row id is the current line number. multiLocation defaults to true so the end
        // location is kept when no repair is selected.
        currentDetail.id = AppUtils.getCurrentEstimateLine(getActivity());
        boolean multiLocation = true;

        // Fields are overwritten only for real selections; a spinner on its placeholder leaves the
        // earlier value in currentDetail.
        if ( repairSpinner != null && repairSpinner.getSelectedItemPosition() > 0 ) {
            RepairItem ri = (RepairItem) repairSpinner.getSelectedItem();
            currentDetail.repairCode = ri.repairId;
            multiLocation = ri.multiLocation;
            currentDetail.requirePrePhoto = ri.requirePrePhoto;
            currentDetail.requirePostPhoto = ri.requirePostPhoto;
            currentDetail.isDot = ri.isDot;
        }
        if ( reasonSpinner != null && reasonSpinner.getSelectedItemPosition() > 0 ) {
            ReasonItem ri = (ReasonItem) reasonSpinner.getSelectedItem();
            currentDetail.repairWhyMade = ri.reasonId;
        }
        // Length alone, or "LxW" when width has text: "12" and "4" give "12x4". The unit id comes
        // from whatever unit is selected, position 0 included.
        if ( dimensionsEnabled ) {
            EditText lengthFld = (EditText) activity.findViewById(R.id.editLength);
            currentDetail.isoDimension = lengthFld.getText().toString();

            EditText widthFld = (EditText) activity.findViewById(R.id.editWidth);
            if ( ! widthFld.getText().toString().isEmpty() ) {
                currentDetail.isoDimension += "x" + widthFld.getText().toString();
            }
            UnitItem ui = (UnitItem) dimensionUnitSpinner.getSelectedItem();
            currentDetail.isoDimensionType = ui.unitId;
        }

        // Tread depth and DOT numbers are copied as typed, even when empty; a brand is copied only
        // when not on the placeholder.
        if ( extraFieldsShown ) {
            EditText tread = (EditText) activity.findViewById(R.id.editTreadDepth);
            currentDetail.tireDepth = tread.getText().toString();

            EditText dotOn = (EditText) activity.findViewById(R.id.editDOTOn);
            currentDetail.dotNumberOn = dotOn.getText().toString();
            Spinner casingOn = (Spinner) activity.findViewById(R.id.spinnerCasingOn);
            if (casingOn.getSelectedItemPosition() >0 )
            currentDetail.casingBrandOn = (String) casingOn.getSelectedItem();
            Spinner retreadOn = (Spinner) activity.findViewById(R.id.spinnerRetreadOn);
            if (retreadOn.getSelectedItemPosition() > 0)
            currentDetail.retreadBrandOn = (String) retreadOn.getSelectedItem();

            EditText dotOff = (EditText) activity.findViewById(R.id.editDOTOff);
            currentDetail.dotNumberOff = dotOff.getText().toString();
            Spinner casingOff = (Spinner) activity.findViewById(R.id.spinnerCasingOff);
            if (casingOff.getSelectedItemPosition() > 0)
            currentDetail.casingBrandOff = (String) casingOff.getSelectedItem();
            Spinner retreadOff = (Spinner) activity.findViewById(R.id.spinnerRetreadOff);
            if ( retreadOff.getSelectedItemPosition() > 0 )
            currentDetail.retreadBrandOff = (String) retreadOff.getSelectedItem();
        }

        if ( startLocationSpinner != null && startLocationSpinner.getSelectedItemPosition() > 0 ) {
            LocationItem li = (LocationItem) startLocationSpinner.getSelectedItem();
            currentDetail.locationId = li.id;
        }
        // Repairs without multiple locations clear the end location so a stale one is not stored.
        if ( !multiLocation ) {
            currentDetail.locationEndId = 0;
        } else if ( endLocationSpinner != null && endLocationSpinner.getSelectedItemPosition() > 0 ) {
            LocationItem li = (LocationItem) endLocationSpinner.getSelectedItem();
            currentDetail.locationEndId = li.id;
        }
        if ( responsibleSpinner != null &&
                responsibleSpinner.getSelectedItemPosition() > 0 ) {
            currentDetail.responsibilityCode = (String) responsibleSpinner.getSelectedItem();
        }

        // The quantity is taken only when it contains digits; otherwise the earlier repairQty
        // stays.
        EditText quantity = getView().findViewById(R.id.editRepairQty);
        if ( ! quantity.getText().toString().replaceAll("[^\\d]","").equals("")) {
            currentDetail.repairQty = Integer.parseInt(quantity.getText().toString().replaceAll("[^\\d]",""));
        }

        if ( bidFieldsShown ) {
            EditText bidHours = (EditText) activity.findViewById(R.id.editBidHours);
            currentDetail.bidHours = bidHours.getText().toString();
            // Client "082" never sees the materials field, because showBidFields hides it for that
            // client, so it is not read.
            if ( !AppUtils.getClientID(getActivity()).equals("082") ) {
                EditText bidMaterials = (EditText) activity.findViewById(R.id.editMaterials);
                currentDetail.bidMaterialCost = bidMaterials.getText().toString();
            }
        }
        // The mechanic is read only while its parent view is shown; position 0 stores null.
        if ( mechanicSpinner != null &&
                ((View) mechanicSpinner.getParent()).getVisibility() != View.GONE) {
            if ( mechanicSpinner.getSelectedItemPosition() == 0 ) {
                currentDetail.lineMechanic = null;
            } else {
                MechanicItem mitem = (MechanicItem) mechanicSpinner.getSelectedItem();
                currentDetail.lineMechanic = mitem.mechanicId;
            }
        }

//    Clear all parts first and re-save them so we don't have lines after we delete them
        saveEstimateDetail();
        database.delete("estimate_part", "estimate_detail_id = ?", new String[] {Integer.toString(currentDetail.id)});

        for ( int i = 0; i < partSpinners.size(); i++ ) {
            int num = i + 1;
            if ( partSpinners.get(i) == null ) continue;
            if ( ((Spinner) partSpinners.get(i)).getSelectedItemPosition() > 0 ) {
                EditText quantityFld = (EditText) partQuantityFields.get(i);
                // An empty quantity is written back as "1" before reading, so both the field and
                // the stored quantity are 1.
                if ( quantityFld.getText().toString().equals("") ) {
                    quantityFld.setText("1");
                }
                PartItem part = (PartItem) ((Spinner) partSpinners.get(i)).getSelectedItem();

                int qty = 1;
                if ( ! quantityFld.getText().toString().replaceAll("[^\\d]","").equals("")) {
                    qty = Integer.parseInt(quantityFld.getText().toString().replaceAll("[^\\d]",""));
                }
                LineItem partItem = new LineItem(
                        (currentDetail.id * 1000) + num,
                        num, currentDetail.id, part.partId, qty);
                saveEstimatePart(partItem);
            }
        }
    }
    //endregion

    //region load the parties responsible
    private List loadResponsibleParties() {
        // "<select>" is prepended only when rows exist; onResume finds "Owner" in this list by its
        // text.
        List items = new ArrayList();
        String query = "SELECT DISTINCT description FROM responsible_party;";
        Cursor cursor = database.rawQuery(query, null);
        if ( cursor.moveToFirst() ) {
            items.add("<select>");
            do {
                String desc = cursor.getString(0);
                items.add(desc);
            } while ( cursor.moveToNext() );
        }
        cursor.close();
        return items;
    }
    //endregion

    //region save the estimate part
    @SuppressLint("LongLogTag")
    private void saveEstimatePart(LineItem item) {

        // delete if exist
        database.delete("estimate_part", "_id = ? AND estimate_detail_id = ?", new String[] {Integer.toString(item.id), Integer.toString(item.estimateDetailId)});

        // Deleting by id and detail id first makes the insert act as a replace for that part row.
        ContentValues values = new ContentValues();
        values.put("_id", item.id);
        values.put("sequence_number", item.sequenceNumber);
        values.put("estimate_id", item.estimateId);
        values.put("estimate_detail_id", item.estimateDetailId);
        values.put("edPartCode", item.partCode);
        values.put("edPartQty", item.partQuantity);
        database.insert("estimate_part", null, values);
    }
    //endregion

    //region find brands for retread
    private List loadRetreadBrands() {
        // Same shape as loadCasingBrands: "<select>" first, only when rows exist.
        List items = new ArrayList();
        String query = "SELECT DISTINCT description FROM retread_brand ORDER BY description";
        Cursor cursor = database.rawQuery(query, null);
        if ( cursor.moveToFirst() ) {
            items.add("<select>");
            do {
                String desc = cursor.getString(0);
                items.add(desc);
            } while ( cursor.moveToNext() );
        }
        cursor.close();
        return items;
    }
    //endregion

    //region show the bid fields
    private void showBidFields() {
        // For client "082" the materials label, field and divider are hidden; for all others they
        // are shown with the hours.
        TextView bidHoursLabel = (TextView) activity.findViewById(R.id.labelBidHours);
        bidHoursLabel.setVisibility(View.VISIBLE);
        EditText bidHours = (EditText) activity.findViewById(R.id.editBidHours);
        bidHours.setVisibility(View.VISIBLE);

        if ( AppUtils.getClientID(activity).equals("082") ) {
            // Hide bid materials
            activity.findViewById(R.id.dividerBid).setVisibility(View.GONE);
            TextView bidMatLabel = (TextView) activity.findViewById(R.id.labelMaterials);
            bidMatLabel.setVisibility(View.GONE);
            EditText editMat = (EditText) activity.findViewById(R.id.editMaterials);
            editMat.setVisibility(View.GONE);
        } else {
            activity.findViewById(R.id.dividerBid).setVisibility(View.VISIBLE);
            TextView bidMatLabel = (TextView) activity.findViewById(R.id.labelMaterials);
            bidMatLabel.setVisibility(View.VISIBLE);
            EditText editMat = (EditText) activity.findViewById(R.id.editMaterials);
            editMat.setVisibility(View.VISIBLE);
        }
    }
    //endregion

    //region load the units
    private List loadUnits() {
        // No placeholder is added, so position 0 is the first real unit by display_order and is
        // stored as chosen even when untouched. Position 1 is the unit validateRepair scales by
        // 12.
        List items = new ArrayList();
        String query = "SELECT DISTINCT unit_id,description FROM units_of_measure" +
                " ORDER BY display_order";

        Cursor cursor = database.rawQuery(query, null);
        if ( cursor.moveToFirst() ) {
            do {
                String unitId = cursor.getString(0);
                String desc = cursor.getString(1);
                items.add(new UnitItem(unitId, desc));
            } while ( cursor.moveToNext() );
        }
        cursor.close();
        return items;
    }

    private int findUnitIndex(List items) {
        // Called only for a non-null, non-empty saved unit; returns 0 when no unit id matches.
        int n = 0;
        Iterator i = items.iterator();
        while ( i.hasNext() ) {
            UnitItem ui = (UnitItem) i.next();
            if ( currentDetail.isoDimensionType.equals(ui.unitId) ) {
                return n;
            }
            n++;
        }
        return 0;
    }
    //endregion

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch ( item.getItemId() ) {
            // Opens the photo review screen with ServiceID 1 under request code 5.
            case R.id.review_photos:
                Intent intent = new Intent(getActivity(), ReviewPhotos.class);
                intent.putExtra("ServiceID", 1);
                startActivityForResult(intent, 5);
                return true;
            case R.id.take_photo:
                launchCamera();
                return true;
            case R.id.previous_repair:
                if ( saving ) return true;
                int repairNum = AppUtils.getCurrentEstimateLine(getActivity());
                if ( repairNum < 2 ) return true;
                saving = true;

                if ( categorySpinner.getSelectedItemPosition() < 1 ) {
                    saveAndReturn(-1);
                    return true;
                } else if ( validateRepair() ) {
                    if ( checkPartsBeforeSave(-1) ) {
                        saveAndReturn(-1);
                    }
                    // Returns true even when checkPartsBeforeSave defers to its dialog; saving
                    // stays set until that dialog is answered.
                    return true;
                }
                // A failed validation releases the guard so the user can try again.
                saving = false;
                return false;
            // For client "027" with photos required, too few photos launch the camera instead of
            // saving; saving then stays set until the next onResume clears it.
            case R.id.save_details:
                if ( saving ) return true;
                saving = true;
                if ( validateRepair() ) {
                    if ( AppUtils.getClientID(getActivity()).equals("027") &&
                            AppUtils.getPhotosRequired(activity) &&
                            needsMorePhotos(AppUtils.getIsNewEstimate(activity) == 2, workCompleted, AppUtils.getCurrentEstimateLine(activity)) ) {
                        launchCamera();
                    } else if ( checkPartsBeforeSave(1) ) {
                        saveAndReturn(1);
                    }
                } else {
                    saving = false;
                }
                return true;
            case R.id.delete_line:
                confirmDeleteLine();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void confirmCancelEstimate() {
        AppUtils.showCancelEstimateDialog(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the line when leaving the screen, but only if category, repair and reason are all
        // chosen and no move, delete or save is in progress; the flags are reset afterwards either
        // way.
        if ( pendingAction == 0 ) {
            if ( repairSpinner != null && reasonSpinner != null &&
                    categorySpinner.getSelectedItemPosition() > 0 &&
                    repairSpinner.getSelectedItemPosition() > 0 &&
                    reasonSpinner.getSelectedItemPosition() > 0 &&
                    !lineDeleted && !saving) {

                collectFormValues();
            }
        }
        lineDeleted = false;
        pendingAction = 0;
    }

    // True when the line has fewer photos than required
    public boolean needsMorePhotos(boolean req, boolean wrk, int line) {
        // One photo is needed when either flag is set and two when both are: with req true and wrk
        // false, a line with no "1_detail_<line>_*.jpg" files needs more.
        if ( req || wrk ) {
            int needed = ( req && wrk ) ? 2 : 1;
            File mediaStorageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            final String prefix = "1_detail_" + line + "_";
            File[] fileList = mediaStorageDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    // Matches names starting with 1_detail_<line>_ and ending in .jpg, in any case.
                    return name.startsWith(prefix) && name.toLowerCase(Locale.ENGLISH).endsWith(".jpg");
                }
            });
            return (fileList.length < needed);
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A stored row is restored by selecting its category, which starts the cascade in
        // onItemSelected; without a row the default category and responsible party are chosen for
        // a new line.
        List cats = loadCategories(equipmentId);
        List resps = loadResponsibleParties();
        if ( loadDetail(AppUtils.getCurrentEstimateLine(getActivity())) ) {
            categoryPosition = findCategoryIndex(cats);
            categorySpinner.setSelection(categoryPosition);
            if ( (offHire || AppUtils.getClientID(getActivity()).equals("027")) &&
                    currentDetail.responsibilityCode != null) {
                responsiblePosition = findResponsibleIndex(resps);
                responsibleSpinner.setSelection(responsiblePosition);
            }
            // After a camera return the reason and locations are cleared once, matching
            // launchCamera, so the cascade does not reselect them.
            if ( photoTaken ) {
                // Clear the estimate detail fields
                currentDetail.repairWhyMade = null;
                currentDetail.locationId = 0;
                currentDetail.locationEndId = 0;
                photoTaken = false;
            }
        } else {
            // Probably adding a line
            // Only change the category if it isn't the only one
            if ( cats.size() == 2 ) {
                // With a single real category it is selected for a new line; otherwise the
                // remembered position is kept.
                categorySpinner.setSelection(1);
            } else {
                categorySpinner.setSelection(categoryPosition);
            }
            // responsibleSpinner is non-null here because loadArguments wires it for off-hire
            // estimates.
            if ( offHire ) {
                responsibleSpinner.setSelection(0);
            }
            // For client "027" the party named "Owner" is the default, found by text; -1 from
            // getPosition falls back to the placeholder.
            if ( AppUtils.getClientID(getActivity()).equals("027") ) {
                ArrayAdapter ra = (ArrayAdapter) responsibleSpinner.getAdapter();
                int index = ra.getPosition("Owner");
                if ( index < 0 ) index = 0;
                responsibleSpinner.setSelection(index);
            }
        }
        // The guard is released on every resume, which ends a save that reloaded the fragment or
        // launched the camera.
        saving = false;

        // The mechanic is chosen after loadDetail so the line's own mechanic is tried first.
        selectDefaultMechanic();
    }


    @SuppressLint("RestrictedApi")
    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // A fully chosen line is written to the database before the state is saved, and photoUri
        // is kept so a camera result can still be processed after recreation.
        if ( repairSpinner != null && reasonSpinner != null &&
                categorySpinner.getSelectedItemPosition() > 0 &&
                repairSpinner.getSelectedItemPosition() > 0 &&
                reasonSpinner.getSelectedItemPosition() > 0 ) {
            collectFormValues();
        }
        outState.putParcelable("fileUri", photoUri);
    }

    @Override
    public void onStart() {

        super.onStart();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // activity must be set before loadArguments, which looks up every view through it; a saved
        // photoUri then overrides the one from the extras.
        activity = getActivity();
        loadArguments();
        if ( savedInstanceState != null ) {
            photoUri = (Uri) savedInstanceState.getParcelable("fileUri");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On success the timestamping is posted to the main thread's queue, so it runs after this
        // callback, and the user is asked about another photo. photoTaken is set for any camera
        // result, including a cancelled one.
        if ( requestCode == 100 ) {
            if ( resultCode == Activity.RESULT_OK ) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The host activity is cast to EstimateContainer to reach its
                            // equipmentMonitor, so the fragment must be hosted there.
                            AppUtils.timestampImage(activity, photoUri, ((EstimateContainer) activity).equipmentMonitor);
                        } catch ( IOException e ) {
                            e.printStackTrace();
                        }
                    }
                });
                confirmAnotherPhoto();
            }
            photoTaken = true;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The two menu items are kept so updateMenuItems can set the enabled state and the icons.
        inflater.inflate(R.menu.menu_estimate_detail, menu);
        super.onCreateOptionsMenu(menu, inflater);
        previousMenuItem = menu.findItem(R.id.previous_repair);
        addMenuItem = menu.findItem(R.id.save_details);
        updateMenuItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container nothing is created; because no view is returned, onViewCreated and the
        // setup in loadArguments do not run either.
        if ( container == null ) {
            return null;
        }
        setHasOptionsMenu(true);
        dbHelper = new DmsDatabaseHelper(getActivity());
        database = dbHelper.getWritableDatabase();
        View view = inflater.inflate(R.layout.fragment_estimate_detail, container, false);
        context = getActivity();
        tariffLookup = new TariffRepository();
        clientId = AppUtils.getClientID(context);
        vendorId = String.valueOf(AppUtils.getFacilityID(context));
        depotId = String.valueOf(AppUtils.getDepotID(context));
        billToId = String.valueOf(AppUtils.getBillToClientID(context));
        tariffId = AppUtils.getTariffID(context);
        // Every id used in the queries is read once here, so a change in AppUtils takes effect
        // only in a new fragment instance.
        useTariffClient = tariffLookup.hasTariffClientParts(context, database);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both the helper and the database are closed; no query may run after onDestroy.
        if ( dbHelper != null ) {
            dbHelper.close();
        }
        if ( database != null ) {
            database.close();
        }
    }

    public void adjustLineNumber(int offset) {
        // Only -1 and 1 change the stored line; any other value leaves it as it is.
        if ( offset == 1 || offset == -1 ) {
            int currentLine = AppUtils.getCurrentEstimateLine(activity);
            AppUtils.setCurrentEstimateLine(getActivity(), currentLine + offset);
        }
    }

    public void onAddPartClicked(View view) {
        addPartLine();
    }

    //region categories, repair items
    public class CategoryItem {
        public String name;
        public int categoryId;

        public CategoryItem(String m_name, int id) {
            this.name = m_name;
            this.categoryId = id;
        }
    }

    /**
     * Minimal spinner adapter over a fixed list. Observer registration is ignored, so changes to
     * the list after setAdapter are not signalled; the code sets a new adapter instead.
     */
    private class CategoryAdapter implements SpinnerAdapter {

        List items;

        public CategoryAdapter(List items) {
            this.items = items;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver dataSetObserver) {
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            // Drop-down rows reuse convertView; the closed spinner's view is inflated fresh each
            // time with black text.
            if ( convertView == null ) {
                LayoutInflater inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.simple_spinner_item,
                        parent, false);
            }
            CategoryItem item = (CategoryItem) items.get(position);
            TextView view = (TextView) convertView.findViewById(R.id.spinnerText);
            view.setText(item.name);
            return convertView;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return R.layout.simple_spinner_item;
        }

        public View getItemView(int position, View view, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View oview = inflater.inflate(R.layout.simple_spinner_item, parent,false);
            TextView txt = (TextView) oview.findViewById(R.id.spinnerText);
            txt.setTextColor(Color.BLACK);
            CategoryItem item = (CategoryItem) items.get(position);
            txt.setText(item.name);
            return oview;
        }


        @Override
        public View getView(int position, View view, ViewGroup parent) {
            return getItemView(position, view, parent);
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }


    }

    /**
     * Same adapter pattern for repairs, showing each RepairItem's description.
     */
    private class RepairAdapter implements SpinnerAdapter {

        List items;

        public RepairAdapter(List items) {
            this.items = items;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver dataSetObserver) {
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if ( convertView == null ) {
                LayoutInflater inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.simple_spinner_item,
                        parent, false);
            }
            RepairItem item = (RepairItem) items.get(position);
            TextView view = (TextView) convertView.findViewById(R.id.spinnerText);
            view.setText(item.description);
            return convertView;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return R.layout.simple_spinner_item;
        }

        public View getItemView(int position, View view, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View oview = inflater.inflate(R.layout.simple_spinner_item, parent,false);
            TextView txt = (TextView) oview.findViewById(R.id.spinnerText);
            txt.setTextColor(Color.BLACK);
            RepairItem item = (RepairItem) items.get(position);
            txt.setText(item.description);
            return oview;
        }


        @Override
        public View getView(int position, View view, ViewGroup parent) {
            return getItemView(position, view, parent);
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

    }

    /**
     * Same adapter pattern for parts; every part row builds its own instance over the shared
     * availableParts list.
     */
    private class PartAdapter implements SpinnerAdapter {

        List items;

        public PartAdapter(List items) {
            this.items = items;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver dataSetObserver) {
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if ( convertView == null ) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.simple_spinner_item, parent, false);
            }
            PartItem item = (PartItem) items.get(position);
            TextView view = (TextView) convertView.findViewById(R.id.spinnerText);
            view.setText(item.description);
            return convertView;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return R.layout.simple_spinner_item;
        }

        public View getItemView(int position, View view, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View oview = inflater.inflate(R.layout.simple_spinner_item, parent,false);
            TextView txt = (TextView) oview.findViewById(R.id.spinnerText);
            txt.setTextColor(Color.BLACK);
            PartItem item = (PartItem) items.get(position);
            txt.setText(item.description);
            return oview;
        }


        @Override
        public View getView(int position, View view, ViewGroup parent) {
            return getItemView(position, view, parent);
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

    }
    //endregion

    //region location, reason, units, repair line, part, file comparator
    private class LocationAdapter implements SpinnerAdapter {

        List items;

        public LocationAdapter(List items) {
            this.items = items;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver dataSetObserver) {
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            if ( convertView == null ) {
                LayoutInflater inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.simple_spinner_item,
                        parent, false);
            }
            LocationItem item = (LocationItem) items.get(position);
            TextView view = (TextView) convertView.findViewById(R.id.spinnerText);
            view.setText(item.description);
            return convertView;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return R.layout.simple_spinner_item;
        }

        public View getItemView(int position, View view, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View oview = inflater.inflate(R.layout.simple_spinner_item, parent,false);
            TextView txt = (TextView) oview.findViewById(R.id.spinnerText);
            txt.setTextColor(Color.BLACK);
            LocationItem item = (LocationItem) items.get(position);
            txt.setText(item.description);
            return oview;
        }


        @Override
        public View getView(int position, View view, ViewGroup parent) {
            return getItemView(position, view, parent);
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

    }

    /**
     * Same adapter pattern for units of measure, showing each UnitItem's description.
     */
    private class UnitAdapter implements SpinnerAdapter {

        List items;

        public UnitAdapter(List items) {
            this.items = items;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver dataSetObserver) {
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            if ( convertView == null ) {
                LayoutInflater inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.simple_spinner_item,
                        parent, false);
            }
            UnitItem item = (UnitItem) items.get(position);
            TextView view = (TextView) convertView.findViewById(R.id.spinnerText);
            view.setText(item.description);
            return convertView;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return R.layout.simple_spinner_item;
        }

        public View getItemView(int position, View view, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View oview = inflater.inflate(R.layout.simple_spinner_item, parent,false);
            TextView txt = (TextView) oview.findViewById(R.id.spinnerText);
            txt.setTextColor(Color.BLACK);
            UnitItem item = (UnitItem) items.get(position);
            txt.setText(item.description);
            return oview;
        }


        @Override
        public View getView(int position, View view, ViewGroup parent) {
            return getItemView(position, view, parent);
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

    }

    /**
     * Same adapter pattern for reasons, showing each ReasonItem's description.
     */
    private class ReasonAdapter implements SpinnerAdapter {

        List items;

        public ReasonAdapter(List items) {
            this.items = items;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver dataSetObserver) {
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            if ( convertView == null ) {
                LayoutInflater inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.simple_spinner_item,
                        parent, false);
            }
            ReasonItem item = (ReasonItem) items.get(position);
            TextView view = (TextView) convertView.findViewById(R.id.spinnerText);
            view.setText(item.description);
            return convertView;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return R.layout.simple_spinner_item;
        }

        public View getItemView(int position, View view, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View oview = inflater.inflate(R.layout.simple_spinner_item, parent,false);
            TextView txt = (TextView) oview.findViewById(R.id.spinnerText);
            txt.setTextColor(Color.BLACK);
            ReasonItem item = (ReasonItem) items.get(position);
            txt.setText(item.description);
            return oview;
        }


        @Override
        public View getView(int position, View view, ViewGroup parent) {
            return getItemView(position, view, parent);
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

    }

    /**
     * One repair row from loadRepairs. calculation is -1, 0, 1 or another value as described in
     * the repair branch; maxSize and maxTaskQty of 0 mean no limit; requirePrePhoto and
     * requirePostPhoto are photo counts compared in validateRepair.
     */
    public class RepairItem {
        public String description;
        public int repairId;
        public String partsString;
        public String damagesString;
        public String locationCode;
        public int calculation;
        public boolean multiLocation;
        public int maxSize;
        public int maxTaskQty;
        public boolean bidTask;
        public int requirePrePhoto;
        public int requirePostPhoto;
        public int isDot;

        /**
         * k, l and m fill requirePrePhoto, requirePostPhoto and isDot, in that order.
         */
        public RepairItem(
                String m_description,
                int m_id,
                String parts,
                String damages,
                String location_code,
                int calcType,
                boolean multi_loc,
                int max_size,
                int max_task,
                boolean bid_task,
                int k,
                int l,
                int m) {
            this.description = m_description;
            this.repairId = m_id;
            this.partsString = parts;
            this.damagesString = damages;
            this.locationCode = location_code;
            this.calculation = calcType;
            this.multiLocation = multi_loc;
            this.maxSize = max_size;
            this.maxTaskQty = max_task;
            this.bidTask = bid_task;
            this.requirePrePhoto = k;
            this.requirePostPhoto = l;
            this.isDot = m;
        }
    }

    /**
     * reasonId holds the damage_id; the placeholder's id is "".
     */
    public class ReasonItem {
        public String description;
        public String reasonId;

        public ReasonItem(String m_description, String m_id) {
            this.description = m_description;
            this.reasonId = m_id;
        }
    }

    public class UnitItem {
        public String unitId;
        public String description;

        public UnitItem(String m_id, String m_description) {
            this.unitId = m_id;
            this.description = m_description;
        }
    }

    /**
     * id is the repair_location _id stored on the line. locationCode holds the row's location_id
     * column, which getDefaultQuantity uses for its lookup.
     */
    public class LocationItem {
        public String description;
        public int id;
        public String locationCode;

        public LocationItem(String m_description, int m_id, String parent_id) {
            this.description = m_description;
            this.id = m_id;
            this.locationCode = parent_id;
        }
    }

    /**
     * partId is the id stored in estimate_part; the placeholder uses "0".
     */
    public class PartItem {
        public String description;
        public String partId;

        public PartItem(String m_description, String m_id) {
            this.description = m_description;
            this.partId = m_id;
        }
    }

    /**
     * One stored line as read by validateRepair's conflict query, with its location codes as
     * strings and its repair's include and exclude lists.
     */
    public class RepairLine {
        public int lineId;
        public String locationId;
        public String locationEndId;
        public String repairId;
        public String description;
        public Hashtable includedTasks = new Hashtable();
        public String[] excludedTasks = null;

        /**
         * Cursor indices follow the SELECT in validateRepair. Both task strings are split on '|';
         * includedTasks maps each included code to its 1-based position, and only its keys are
         * used: "A|B" gives A→1 and B→2.
         */
        public RepairLine(Cursor c) {
            lineId = c.getInt(0);
            locationId = c.getString(1);
            locationEndId = c.getString(2);
            repairId = c.getString(3);
            description = c.getString(4);
            String excludeString = c.getString(5);
            String includeString = c.getString(6);
            excludedTasks = excludeString.split("\\|");
            String[] optArray = includeString.split("\\|");
            int n = 0;
            for ( String s : optArray ) {
                includedTasks.put(s, ++n);
            }
        }

        /**
         * Lines that do not overlap are always compatible. Otherwise each line's excluded codes
         * are tested against the other's repair id: a prefix match or the code "999" makes them
         * incompatible, unless the excluding line also lists that code as included. If the other
         * line excludes "2000", this line's repair "200010" fails unless the other includes
         * "2000".
         */
        public boolean isCompatibleWith(RepairLine other) {
            boolean result = true;
            if ( ! overlapsWith(other) ) return result;
            int n = 0;
            for ( n = 0; n < other.excludedTasks.length; n++ ) {
                if ( (repairId.startsWith(other.excludedTasks[n]) ||
                        other.excludedTasks[n].equals("999")) &&
                        !other.includedTasks.containsKey(other.excludedTasks[n]) ) {
                    return false;
                }
            }
            for ( String s : excludedTasks ) {
                if ( (other.repairId.startsWith(s) ||
                        s.equals("999")) &&
                        !includedTasks.containsKey(s) ) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Codes compare as text, ignoring case; compareToIgnoreCase can return any negative or
         * positive value, so "<= -1" means before and "< 1" means at or before. Two ranges overlap
         * when each one's start is not after the other's end: "A".."C" and "B".."D" overlap. A
         * single location overlaps a range it falls within, inclusive, and two single locations
         * overlap when equal.
         */
        public boolean overlapsWith(RepairLine other) {
            if ( locationId != null && other.locationId != null ) {
                if ( locationEndId != null && other.locationEndId != null ) {
                    if ( locationEndId.compareToIgnoreCase(other.locationId) <= -1 )
                        return false;
                    if ( locationId.compareToIgnoreCase(other.locationEndId) < 1 )
                        return true;
                } else if ( locationEndId != null ) {
                    if ( other.locationId.compareToIgnoreCase(locationId) > -1 &&
                            other.locationId.compareToIgnoreCase(locationEndId) < 1 )
                        return true;
                } else if ( other.locationEndId != null ) {
                    if ( locationId.compareToIgnoreCase(other.locationId) > -1 &&
                            locationId.compareToIgnoreCase(other.locationEndId) < 1 )
                        return true;
                } else {
                    if ( locationId.compareToIgnoreCase(other.locationId) == 0 ) return true;
                }
            } else {
                // When either start location is missing, an overlap is reported if this line has
                // no start, and not when only the other line lacks one.
                if ( locationId == null || other.locationId != null ) { return true; }
            }
            return false;
        }

    }

    /**
     * One stored part of a line, as read by loadEstimateParts for the repair branch.
     */
    public class EstimatePart {
        public String partCode;
        public int quantity;

        public EstimatePart(String pc, int qt) {
            this.partCode = pc;
            this.quantity = qt;
        }
    }

    /**
     * Orders photo files for movePhotosToLine so lower line numbers are renamed first.
     */
    public class FileNameComparator implements Comparator {

        @Override
        public int compare(Object obj1, Object obj2) {
            return compareFileNames((File) obj1, (File)obj2);
        }

        public int compareFileNames(File f1, File f2) {
            // Detail photos sort by numeric line, so 1_detail_2_1.jpg sorts before
            // 1_detail_10_1.jpg. Equal lines fall back to plain string comparison.
            int byLine = Integer.compare(detailLine(f1.getName()), detailLine(f2.getName()));
            return (byLine != 0) ? byLine : f1.getName().compareTo(f2.getName());
        }

        /**
         * Names that are not detail photos map to 0 and so sort before every detail photo:
         * "1_header_1.jpg" comes before "1_detail_1_1.jpg".
         */
        private int detailLine(String name) {
            if ( !name.startsWith("1_detail_") ) return 0;
            return Integer.parseInt(name.split("_")[2].replaceAll("[^\\d]", ""));
        }
    }

    private int getDefaultQuantity(String locationId) {
        // Returns 0 when no default exists, which leaves the typed quantity in place.
        int amount = 0;
        String query = "SELECT quantity FROM task_location_dflt_qty WHERE location_id = '" + locationId + "';";
        Cursor cursor = database.rawQuery(query, null);
        if ( cursor.moveToFirst() ) {
            amount = cursor.getInt(0);
        }
        cursor.close();
        return amount;
    }

    //endregion

    private List loadReasons(String refType) {
        // A comma list becomes a quoted IN list: "A,B" gives ('A','B') and "A" gives ('A').
        // "<select reason>" is added only when rows are found.
        String condition = "('" + refType + "')";
        if ( refType.indexOf(",") > -1 ) {
            condition = "('" + refType.replaceAll(",","','") + "')";
        }
        List items = new ArrayList();
        String query = "SELECT DISTINCT description, damage_id FROM damage" +
                " WHERE damage_id in" + condition + " ORDER BY description;";

        Cursor cursor = database.rawQuery(query, null);
        if ( cursor.moveToFirst() ) {
            items.add(new ReasonItem("<select reason>", ""));
            do {
                String descrip = cursor.getString(0);
                String damage_id = cursor.getString(1);
                items.add(new ReasonItem(descrip, damage_id));
            } while ( cursor.moveToNext() );
        }
        cursor.close();
        return items;
    }

    /**
     * Returns null when the part is not found; used only to describe a duplicate in
     * validateRepair.
     */
    private String getPartDescription(String _part_id) {
        String query;

        if (useTariffClient) {
            query = "SELECT DISTINCT description FROM part_by_tariff_client WHERE " +
                    "part_id = '" + _part_id + "'" +
                    " AND part_by_tariff_client.tariff_id= '" + tariffId + "' " +
                    " AND part_by_tariff_client.client_id= '" + clientId + "' " +
                    " AND part_by_tariff_client.vendor_id= '" + vendorId + "' " +
                    " AND part_by_tariff_client.depot_id= '" + depotId + "' " +
                    " AND part_by_tariff_client.bill_to_id= '" + billToId + "' ";
        } else {
            query = "SELECT DISTINCT description FROM part WHERE part_id = '" + _part_id + "'";
        }

        String desc = null;
        Cursor cursor = database.rawQuery(query, null);
        if ( cursor.moveToFirst() ) {
            desc = cursor.getString(0);
        }
        cursor.close();
        return desc;
    }

    /**
     * Reads the rows saveEndRepairLocations wrote for the current start, ordered by location_id
     * then description, with the placeholder first when any exist.
     */
    private List loadEndLocations() {
        List items = new ArrayList();
        String query = "SELECT DISTINCT description,_id,location_id FROM end_repair_location ORDER BY location_id,description;";
        Cursor cursor = database.rawQuery(query, null);
        if ( cursor.moveToFirst() ) {
            items.add(new LocationItem("<select location>", 0, ""));
            do {
                String descrip = cursor.getString(0);
                int location_id = cursor.getInt(1);
                String location_code = cursor.getString(2);
                items.add(new LocationItem(descrip, location_id, location_code));
            } while ( cursor.moveToNext() );
        }
        cursor.close();
        return items;
    }

    /**
     * The mechanic list comes from AppUtils, and the brand block is shown only for clients listed
     * in brandClientCodes.
     */
    private void loadMechanics() {
        List items = AppUtils.getMechanics(database);
        SpinnerItemAdapter adapter = new SpinnerItemAdapter(items);

        mechanicSpinner = (Spinner) activity.findViewById(R.id.spinnerMechanic);
        mechanicSpinner.setOnItemSelectedListener(this);
        mechanicSpinner.setAdapter(adapter);

        // show the Brand layout based on client code
        setBrandLayoutVisible(Arrays.asList(brandClientCodes).contains(AppUtils.getClientID(activity)));
    }

    /**
     * The repair's comma-separated part ids become a quoted IN list, the same way loadReasons
     * builds its condition.
     */
    private List loadPartsForRepair(String repairPartsString) {
        String condition;
        if ( repairPartsString.indexOf(",") == -1 ) {
            condition = "('" + repairPartsString + "')";
        } else {
            condition = "('" + repairPartsString.replaceAll(",","','") + "')";
        }
        List items = new ArrayList();
        String query;
        if (useTariffClient) {
            query = "SELECT DISTINCT description,part_id FROM part_by_tariff_client WHERE part_id in" + condition +
                    " AND part_by_tariff_client.tariff_id= '" + tariffId + "' " +
                    " AND part_by_tariff_client.client_id= '" + clientId + "' " +
                    " AND part_by_tariff_client.vendor_id= '" + vendorId + "' " +
                    " AND part_by_tariff_client.depot_id= '" + depotId + "' " +
                    " AND part_by_tariff_client.bill_to_id= '" + billToId + "' " +
                    " ORDER BY description";
        } else

            query = "SELECT DISTINCT description,part_id FROM part WHERE part_id in" + condition + " ORDER BY description";

        // A non-empty part_exclusion table replaces either query above with one on the part table
        // that drops parts excluded for this client, depot, vendor, bill-to and tariff.
        if ( !AppUtils.isTableEmpty("part_exclusion", database) ) {
            query = "SELECT DISTINCT description,part_id FROM part WHERE part_id in" + condition
                    + " AND part_id NOT IN (SELECT part FROM part_exclusion WHERE client_id = '"
                    + clientId + "' AND depot_id = " + depotId + " AND vendor_id = " + vendorId
                    + " AND billTo_id = " + billToId + " AND tariff_id = " + tariffId + ") ORDER BY description";
        }

        Cursor cursor = database.rawQuery(query, null);
        if ( cursor.moveToFirst() ) {
            // The placeholder, with id "0", is added only when rows exist, so a repair with no
            // parts leaves availableParts empty and the add button disabled.
            items.add(new PartItem("<select part>", "0"));
            do {
                String descrip = cursor.getString(0);
                String part_id = cursor.getString(1);
                items.add(new PartItem(descrip, part_id));
            } while ( cursor.moveToNext() );
        }
        cursor.close();
        return items;
    }


    /**
     * Selection falls back in order: the line's own mechanic, then the header's emMechanicID, then
     * the issuer from AppUtils. Each finder returns 0 on no match, which moves on to the next, and
     * all of it is skipped while the mechanic row is hidden.
     */
    private void selectDefaultMechanic() {
        if ( mechanicSpinner == null ) return;
        if ( ((View) mechanicSpinner.getParent()).getVisibility() != View.GONE ) {
            List items = AppUtils.getMechanics(database);
            mechanicSpinner.setSelection(findMechanicIndex(items));
            if ( mechanicSpinner.getSelectedItemPosition() == 0 ) {
                mechanicSpinner.setSelection(findMechanicIndexFromDb(items));
            }
            if ( mechanicSpinner.getSelectedItemPosition() == 0 ) {
                mechanicSpinner.setSelection(findDefaultMechanicIndex(items));
            }
        }
    }

    /**
     * Counts stored part rows for the line; checkPartsBeforeSave depends on collectFormValues
     * having written them first.
     */
    private int countEstimateParts(int estimate_detail_id) {
        int count = 0;
        String query = "SELECT COUNT(*) FROM estimate_part WHERE estimate_detail_id = '" +
                estimate_detail_id + "'";
        Cursor cursor = database.rawQuery(query, null);
        if ( cursor.moveToFirst() ) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    // region save estimate details

    private void saveEstimateDetail() {
        // Delete then insert replaces the row with the same _id; estimate_id is stored equal to
        // _id, and deleteRepairLine keeps the two equal when renumbering.
        database.delete("estimate_detail", "_id = ?", new String[] {Integer.toString(currentDetail.id)});
        ContentValues values = new ContentValues();
        values.put("_id", currentDetail.id);
        values.put("estimate_id", currentDetail.id);
        values.put("edRepairCode", currentDetail.repairCode);
        values.put("edRepairWhyMade", currentDetail.repairWhyMade);
        values.put("edISODimension", currentDetail.isoDimension);
        values.put("edISODimensionType", currentDetail.isoDimensionType);
        values.put("edDOTNumbrOn", currentDetail.dotNumberOn);
        values.put("edDOTNumbrOff", currentDetail.dotNumberOff);
        values.put("edRBrandOn", currentDetail.retreadBrandOn);
        values.put("edRBrandOff", currentDetail.retreadBrandOff);
        values.put("edCBrandOn", currentDetail.casingBrandOn);
        values.put("edCBrandOff", currentDetail.casingBrandOff);
        values.put("edTireDepth", currentDetail.tireDepth);
        // A location of 0 is stored as empty
        if ( currentDetail.locationId == 0 ) {
            values.put("location_id", "");
        } else {
            values.put("location_id", currentDetail.locationId);
        }
        if ( currentDetail.locationEndId == 0 ) {
            values.put("location_end_id", "");
        } else {
            values.put("location_end_id", currentDetail.locationEndId);
        }
        values.put("edISOResponsibilityCode", currentDetail.responsibilityCode);
        values.put("edRepairQty", currentDetail.repairQty);
        // Empty bid values are left out of the insert, so those columns take their default rather
        // than "".
        if ( currentDetail.bidHours != null && !currentDetail.bidHours.isEmpty() ) {
            values.put("edBidHours", currentDetail.bidHours);
        }
        if ( currentDetail.bidMaterialCost != null && !currentDetail.bidMaterialCost.isEmpty() ) {
            values.put("edBidMaterialCost", currentDetail.bidMaterialCost);
        }
        values.put("require_pre_photo", currentDetail.requirePrePhoto);
        values.put("require_post_photo", currentDetail.requirePostPhoto);
        values.put("is_dot", currentDetail.isDot);
        values.put("line_mechanic", currentDetail.lineMechanic);
        database.insert("estimate_detail", null, values);
    }

    /**
     * Clears the bid text as well as hiding it, so a later showBidFields starts empty unless saved
     * values are restored.
     */
    private void hideBidFields() {
        TextView bidHoursLabel = (TextView) activity.findViewById(R.id.labelBidHours);
        bidHoursLabel.setVisibility(View.GONE);
        EditText bidHours = (EditText) activity.findViewById(R.id.editBidHours);
        bidHours.setText("");
        bidHours.setVisibility(View.GONE);
        activity.findViewById(R.id.dividerBid).setVisibility(View.GONE);
        TextView bidMatLabel = (TextView) activity.findViewById(R.id.labelMaterials);
        bidMatLabel.setVisibility(View.GONE);
        EditText editMat = (EditText) activity.findViewById(R.id.editMaterials);
        editMat.setText("");
        editMat.setVisibility(View.GONE);
    }

    /**
     * Used for the header's "of N"; counts the same rows as countAllDetails.
     */
    private int countEstimateDetails() {
        int count = 0;
        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM estimate_detail;", null);
        if ( cursor.moveToFirst() ) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    private void resetOptions() {
        // NOOP
    }
    // endregion

    //region load estimate parts
    private List loadEstimateParts(int line_id) {
        // DISTINCT applies to the code and quantity pair, so two rows with the same part and the
        // same quantity come back as one.
        List items = new ArrayList();
        String query = "SELECT DISTINCT edPartCode,edPartQty FROM estimate_part" +
                " WHERE estimate_detail_id = " + line_id + " ORDER BY sequence_number";
        Cursor cursor = database.rawQuery(query, null);
        if ( cursor.moveToFirst() ) {
            do {
                String part_id = cursor.getString(0);
                int part_qty = cursor.getInt(1);
                items.add(new EstimatePart(part_id, part_qty));
            } while ( cursor.moveToNext() );
        }
        cursor.close();
        return items;
    }
    //endregion

    //region hide start locations
    private void hideStartLocation() {
        // Hides both the label and the spinner, which is what makes validateRepair skip its
        // location check.
        TextView startLabel = (TextView) activity.findViewById(R.id.labelStartLoc);
        startLabel.setVisibility(View.GONE);
        Spinner startLocation = (Spinner) activity.findViewById(R.id.spinnerStartLoc);
        startLocation.setVisibility(View.GONE);
    }
    //endregion

    //region get length text
    private String getLengthText(String dimension) {
        // Returns the text before the first 'x', lowercased, or the whole text when there is none:
        // "12X4" gives "12" and "12" gives "12".
        String result = "";
        String lowerDimension = dimension.toLowerCase(Locale.ENGLISH);
        int index = lowerDimension.indexOf("x");
        if ( index > -1 ) {
            result = lowerDimension.substring(0, index);
        } else {
            result = dimension;
        }
        return result;
    }
    //endregion

    //region hide end location row
    private void hideEndLocationRow() {
        // Also returns the start label to plain "Location", undoing showEndLocationRow.
        TextView endLabel = (TextView) activity.findViewById(R.id.labelEndLoc);
        endLabel.setVisibility(View.GONE);
        Spinner endLocation = (Spinner) activity.findViewById(R.id.spinnerEndLoc);
        endLocation.setVisibility(View.GONE);

        TextView startLabel = (TextView) activity.findViewById(R.id.labelStartLoc);
        startLabel.setText("Location");
    }
    //endregion

    //region count all details
    private int countAllDetails() {
        // Counts every estimate_detail row; updateMenuItems compares it with the current line to
        // choose the next or add icon.
        int count = 0;
        String query = "SELECT COUNT(*) FROM estimate_detail";

        Cursor cursor = database.rawQuery(query, null);
        if ( cursor.moveToFirst() ) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;

    }
    //endregion

    //region hide the responsible row
    private void hideResponsibleRow() {
        // Hides both the label and the spinner when the estimate needs no responsible party.
        TextView responsibleLabel = (TextView) activity.findViewById(R.id.labelResponsible);
        responsibleLabel.setVisibility(View.GONE);
        Spinner responsible = (Spinner) activity.findViewById(R.id.spinnerResponsible);
        responsible.setVisibility(View.GONE);
    }
    //endregion

    private List loadLocationsForCode(String location_code) {
        // The placeholder (id 0, empty code) is added only when rows exist, so an empty list tells
        // the repair branch to hide the location row.
        List items = new ArrayList();
        String query = "SELECT DISTINCT description,_id,location_id FROM repair_location" +
                " WHERE location_code = '" + location_code + "' ORDER BY location_id,description;";
        Cursor cursor = database.rawQuery(query, null);
        if ( cursor.moveToFirst() ) {
            items.add(new LocationItem("<select location>", 0, ""));
            do {
                String descrip = cursor.getString(0);
                int location_id = cursor.getInt(1);
                String parent_id = cursor.getString(2);
                items.add(new LocationItem(descrip, location_id, parent_id));
            } while ( cursor.moveToNext() );
        }
        cursor.close();
        return items;
    }

    //region detail fields hide
    private void hideDimensionFields() {
        // Hides every tire field with GONE, including casing fields that showDimensionFields may
        // have left INVISIBLE.
        TextView labelTreadDepth = (TextView) activity.findViewById(R.id.labelTreadDepth);
        labelTreadDepth.setVisibility(View.GONE);
        EditText treadDepth = (EditText) activity.findViewById(R.id.editTreadDepth);
        treadDepth.setVisibility(View.GONE);

        TextView labelDOTOn = (TextView) activity.findViewById(R.id.labelDOTOn);
        labelDOTOn.setVisibility(View.GONE);
        TextView labelCasingOn = (TextView) activity.findViewById(R.id.labelCasingOn);
        labelCasingOn.setVisibility(View.GONE);
        EditText dotOn = (EditText) activity.findViewById(R.id.editDOTOn);
        dotOn.setVisibility(View.GONE);
        Spinner casingOn = (Spinner) activity.findViewById(R.id.spinnerCasingOn);
        casingOn.setVisibility(View.GONE);
        TextView labelRetreadOn = (TextView) activity.findViewById(R.id.labelRetreadOn);
        labelRetreadOn.setVisibility(View.GONE);
        Spinner retreadOn = (Spinner) activity.findViewById(R.id.spinnerRetreadOn);
        retreadOn.setVisibility(View.GONE);

        TextView labelDOTOff = (TextView) activity.findViewById(R.id.labelDOTOff);
        labelDOTOff.setVisibility(View.GONE);
        TextView labelCasingOff = (TextView) activity.findViewById(R.id.labelCasingOff);
        labelCasingOff.setVisibility(View.GONE);
        EditText dotOff = (EditText) activity.findViewById(R.id.editDOTOff);
        dotOff.setVisibility(View.GONE);
        Spinner casingOff = (Spinner) activity.findViewById(R.id.spinnerCasingOff);
        casingOff.setVisibility(View.GONE);
        TextView labelRetreadOff = (TextView) activity.findViewById(R.id.labelRetreadOff);
        labelRetreadOff.setVisibility(View.GONE);
        Spinner retreadOff = (Spinner) activity.findViewById(R.id.spinnerRetreadOff);
        retreadOff.setVisibility(View.GONE);

    }
    //endregion

    //region Photo utilities
    @SuppressLint({"LongLogTag", "SimpleDateFormat"})
    private File createPhotoFile(int photoType) {

        // Returns null when external storage is unavailable or the folder cannot be created.
        File mediaStorageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        if (mediaStorageDir == null) {
            return null;
        }
        else if (!mediaStorageDir.exists()){
            if (!mediaStorageDir.mkdirs()){
                Log.d("EstDetFrag", "EstimateDetailFragment :: failed to create directory");
                return null;
            }
        }
        int i = 1;
        String fileName = "";
        while (i < 100) {
            fileName = "1_detail_" + AppUtils.getCurrentEstimateLine(getActivity()) + "_" + i + ".jpg";
            File photoFile = new File(mediaStorageDir.getPath() + File.separator + fileName);
            if (photoFile.exists() == false) {
                fileName = "1_detail_" + AppUtils.getCurrentEstimateLine(getActivity()) + "_" + i + ".jpg";
                break;
            }
            i++;
        }

        // Only photoType 1 produces a file; any other value returns null.
        if (photoType == 1) {
            return new File(mediaStorageDir.getPath() + File.separator + fileName);
        } else {
            return null;
        }

    }
    //endregion

    //region for the width of the length
    @SuppressLint("LongLogTag")
    private void setWidthLayout() {
        // Hides the width column and widens length to span both columns plus the gap between them:
        // a 200-pixel length field becomes 420 on a tablet and 410 on a phone.
        TextView widthLabel = (TextView) activity.findViewById(R.id.labelWidth);
        widthLabel.setVisibility(View.GONE);
        EditText width = (EditText) activity.findViewById(R.id.editWidth);
        width.setVisibility(View.GONE);

        // Double the length field width to cover both columns
        EditText length = (EditText) activity.findViewById(R.id.editLength);
        ViewGroup.LayoutParams params = length.getLayoutParams();
        if (getResources().getBoolean(R.bool.isTablet)) {
            params.width = (2 * lengthFieldWidth) + 20; // Adjust for spaces between columns
        } else {
            params.width = (2 * lengthFieldWidth) + 10; // Adjust for spaces between columns
        }
    }
    //endregion

}
