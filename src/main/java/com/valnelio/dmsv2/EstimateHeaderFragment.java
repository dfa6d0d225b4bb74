/*
 * Runs the header screen of a repair estimate. It shows or hides fields by equipment kind and by
 * client, facility and depot settings, fills spinners from local SQLite tables, and keeps one
 * EstimateHeader in step with a single estimate_header row. Each onResume calls populateForm,
 * which builds a fresh header, wires the spinners and then either clears leftovers for a new
 * estimate or reads the saved row back into the widgets. Each onPause calls saveFormToEstimate,
 * which copies the widgets into the header and rewrites the row. The options menu starts an
 * equipment audit in an AsyncTask, a camera capture, or an additional-units screen.
 */
package com.valnelio.dmsv2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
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
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.valnelio.dmsv2.ObjectModels.MaerskMfgInfo;
import com.valnelio.dmsv2.ObjectModels.MaerskModeInfo;

import app.api.MechanicItem;
import app.api.DmsApi;
import app.data.DeviceInfo;
import app.data.EstimateHeader;
import app.data.MaerskRepository;
import app.data.SubmitResponse;
import app.dms.DmsDatabaseHelper;
import app.dms.DatabaseSync;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * The fragment is the item-selected listener of every spinner it wires, but onItemSelected reacts
 * only to the reason spinner. Most form helpers look views up through the host activity, so they
 * assume the layout inflated in onCreateView is attached before populateForm runs.
 */
public class EstimateHeaderFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    /**
     * Each row is a code and its label. buildShiftOptions keeps this order, so a spinner position
     * equals the row index. The SC row at position 0 is the placeholder that restore selects when
     * no code is stored and that save turns into null.
     */
    private static final String[][] SHIFT_OPTIONS = {
            {"SC", "<select>"},
            {"100", "Power Shop Day"},
            {"200", "Power Shop Night"},
            {"300", "HSI"},
    };

    /**
     * Opened in onCreateView and shared by the loaders, persistEstimate, loadEstimate and the
     * audit task. Either onDestroy or the audit's onPostExecute closes both, depending on whether
     * an audit is still running.
     */
    private DmsDatabaseHelper dbHelper;
    private SQLiteDatabase db;
    /** True while AuditUnitTask uses db; the task closes it if the screen is destroyed meanwhile. */
    private boolean auditing;

    /**
     * Used only by AuditUnitTask, off the main thread, to download the audit bytes for one unit
     * ID.
     */
    private DmsApi dataLoader;

    /**
     * Decides per bill-to client and equipment type whether the mode and manufacturer spinners
     * exist, and supplies their items. The same two checks guard the spinner reads in
     * restoreEstimateFields and saveFormToEstimate, so those spinners are touched only when set
     * up.
     */
    private MaerskRepository fieldRules;

    private FocusingSpinner reasonSpinner;
    private FocusingSpinner laborRateSpinner;
    private FocusingSpinner mechanicSpinner;
    private FocusingSpinner modeSpinner;
    private FocusingSpinner mfgSpinner;
    private FocusingSpinner shiftSpinner;

    /**
     * Set by takePhoto and read by onActivityResult. The camera writes the image to this URI and
     * hands no image data back, so the URI must survive until the result arrives.
     */
    private Uri photoUri;

    /**
     * Cleared in onPreExecute, set in doInBackground and read in onPostExecute. A null value after
     * the background step means the download and import both succeeded.
     */
    private String errorMessage = null;
    /**
     * Rebuilt on every populateForm from the off-hire prefix, an equipment kind word and the word
     * Estimate.
     */
    private String headerTitle = "";

    /**
     * Set by setupModeSpinner, setupMfgSpinner and, for client 082, buildShiftOptions. They are
     * passed to restoreEstimateFields so stored IDs can be turned back into spinner positions.
     */
    private List modeList = null;
    private List mfgList = null;
    private List shiftList = null;

    /**
     * Copied from the intent extras in onViewCreated. Without extras they keep these defaults, and
     * an equipmentType of 0 leads populateForm to disable the unit fields.
     */
    private String eirNumber = null;
    private String startInGateDate = null;
    private String unitId = null;
    private int equipmentType = 0;
    private boolean offHire = false;
    private int powerTypeId = 0;
    /**
     * Replaced by a new EstimateHeader on every populateForm, so it stays null until the first
     * onResume. saveFormToEstimate and persistEstimate write into whichever instance is current.
     */
    private EstimateHeader estimate = null;

    /**
     * Captured in onViewCreated. populateForm, loadLaborRates, the work-completed checkbox lookup
     * in saveFormToEstimate and the posted photo handler use it instead of calling getActivity
     * again.
     */
    private Activity activity = null;

    /**
     * Linear search by mechanicId. With no match it returns 0, so the first entry gets selected.
     * For example, codes [A, B, C] give 2 for C and 0 for Z. Callers pass a non-empty code.
     */
    private int indexOfMechanic(List mechanics, String mechanicCode) {
        int index = 0;

        for(MechanicItem mechanic : (List<MechanicItem>)mechanics) {
            if(mechanicCode.equals(mechanic.mechanicId)) {
                return index;
            }
            index++;
        }

        return 0;
    }

    /**
     * Same search by the integer MfgID. Return value 0 serves both a match at the first entry and
     * no match at all.
     */
    private int indexOfMfg(List mfgs, int mfgId) {
        int index = 0;

        for(MaerskMfgInfo mfgInfo : (List<MaerskMfgInfo>)mfgs) {
            if(mfgId == mfgInfo.MfgID) {
                return index;
            }
            index++;
        }

        return 0;
    }

    /**
     * Same search by the integer ModeID. When no mode matches, 0 selects the first entry of the
     * list.
     */
    private int indexOfMode(List modes, int modeId) {
        int index = 0;

        for(MaerskModeInfo modeInfo : (List<MaerskModeInfo>)modes) {
            if (modeId == modeInfo.ModeID) {
                return index;
            }
            index++;
        }

        return 0;
    }

    /**
     * Builds the file that the camera writes to in the app's external Pictures folder. If the
     * folder can't be created, it returns null.
     */
    private File createPhotoFile(int pictureID) {
        String strFilePath = "";

        File folder = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }

        // Find the first photo file name that is not taken yet
        for (int k = 1; k < 100; k++) {
            strFilePath = "1_header_id_" + k + ".jpg";

            File testFilePath = new File(folder.getPath() + File.separator
                    + strFilePath);

            // The first free k decides the name. For example, when 1_header_id_1.jpg and
            // 1_header_id_2.jpg exist, k = 3 is used. If all 99 names exist, the loop never breaks
            // and keeps the name for 99.
            if (!testFilePath.exists()) {
                strFilePath = "1_header_id_" + k + ".jpg";

                break;
            }
        }

        // Only pictureID 1 yields a file, and takePhoto always passes 1. Any other ID returns
        // null.
        if (pictureID == 1) {
            return new File(folder.getPath() + File.separator
                    + strFilePath);
        }

        return null;
    }

    /**
     * Matches a stored shift code against each option's code. When nothing matches it returns 0,
     * which is the SC placeholder row.
     */
    private int indexOfShiftCode(List shifts, String code) {
        int index = 0;

        for(ShiftOption shift : (List<ShiftOption>)shifts) {
            if(code.equals(shift.code)) {
                return index;
            }
            index++;
        }

        return 0;
    }

    /**
     * Wraps each row of SHIFT_OPTIONS in a ShiftOption, in table order. Position 0 is therefore
     * the SC placeholder.
     */
    private List<ShiftOption> buildShiftOptions() {
        List<ShiftOption> options = new ArrayList<>();

        for(String[] option : SHIFT_OPTIONS) {
            options.add(new ShiftOption(option[0], option[1]));
        }

        return options;
    }

    /**
     * Order matters. The visibility helpers, spinner setups and title come first, then a new
     * EstimateHeader, then the mechanic spinner that reads it, and only then either clearing or
     * restoring. Restoring needs every adapter and list already in place to map stored IDs back to
     * positions.
     */
    private void populateForm() {
        this.hideLessorFields();
        this.hideDvirCheck();

        // Client 027 with photos required shows the work-completed checkbox and date label.
        // restoreEstimateFields and saveFormToEstimate test the same two conditions before
        // touching that checkbox.
        if (AppUtils.getClientID(activity).equals("027") && AppUtils.getPhotosRequired(getActivity())) {
            this.showWorkCompletedFields();
        } else {
            this.hideWorkCompletedFields();
        }

        // The title is built in pieces. With offHire true and equipmentType 1 it ends as "Off-Hire
        // Chassis Estimate". With type 0 it is "In-Service Estimate" or "Off-Hire Estimate".
        if (offHire)
            headerTitle = "Off-Hire ";
        else
            headerTitle = "In-Service ";

        // Both spinners are set up before the switch. Type 0 then runs setupModeSpinner again and
        // hides the manufacturer fields whatever setupMfgSpinner decided.
        setupModeSpinner();
        setupMfgSpinner();

        // Types not listed here add no kind word and change none of the reason, vessel, voyage or
        // genset views, which keep their layout state.
        switch (equipmentType) {
            case 0:
                disableUnitFields();
                hideReasonFields();
                hideVesselFields();
                hideVoyageFields();
                hideGensetFields();
                this.setupModeSpinner();
                this.hideMfgFields();
                break;
            case 1:
                headerTitle += "Chassis ";
                showReasonFields();
                hideVesselFields();
                hideVoyageFields();
                hideGensetFields();
                break;
            case 2:
                headerTitle += "Dry Container ";
                hideReasonFields();
                if (AppUtils.getShowVesselVoyage(getActivity())) {
                    // Vessel and voyage show only for type 2 with the show-vessel-voyage setting.
                    // When the setting is off, this case leaves those views in their layout state.
                    showVesselFields();
                    showVoyageFields();
                }
                hideGensetFields();
                break;
            case 3:
                headerTitle += "Reefer ";
                hideReasonFields();
                hideVesselFields();
                hideVoyageFields();
                hideGensetFields();
                break;
            case 4:
                headerTitle += "Genset ";
                hideReasonFields();
                hideVesselFields();
                hideVoyageFields();
                showGensetFields();
                break;
            case 17:
                headerTitle += "Tank ";
                hideReasonFields();
                hideVesselFields();
                hideVoyageFields();
                hideGensetFields();
                break;
            case 30:
                headerTitle += "Power Equipment ";
                hideReasonFields();
                hideVesselFields();
                hideVoyageFields();
                hideGensetFields();
                break;
            case 15:
                headerTitle += "Trailer ";
                hideReasonFields();
                hideVesselFields();
                hideVoyageFields();
                hideGensetFields();
                break;
        }

        // The ints are boxed to Integer, and contains boxes equipmentType the same way, so value
        // equality applies. Types 0, 15 and 30 get no prefix suggestions and are never enabled
        // here.
        List validEquipmentTypes = Arrays.asList(1, 2, 3, 4, 17);

        if (validEquipmentTypes.contains(equipmentType)) {
            // The same prefix list feeds autocompletion for both the unit ID and the related
            // equipment ID inputs.
            List elements = loadEquipmentPrefixes(equipmentType);

            UnitIDAutoValidation unitIDInput = (UnitIDAutoValidation) getActivity().findViewById(R.id.input_unitid);
            unitIDInput.setAdapter(new ArrayAdapter(getActivity(), R.layout.spinner_item, elements));

            AutoCompleteTextView relatedEquipmentInput = (AutoCompleteTextView) getActivity().findViewById(R.id.input_relatedEquipmentID);
            relatedEquipmentInput.setAdapter(new ArrayAdapter(getActivity(), R.layout.spinner_item, elements));

            enableUnitFields();
        }

        // loadReasons decides the list contents, including whether a placeholder comes first. The
        // adapter keeps that list, so later index lookups use the same order.
        List<ReasonItem> reasonItemList = loadReasons();
        ReasonSpinnerAdapter reasonSpinnerAdapter = new ReasonSpinnerAdapter(reasonItemList);
        reasonSpinner = (FocusingSpinner) getActivity().findViewById(R.id.reason_spinner);
        reasonSpinner.setOnItemSelectedListener(this);
        reasonSpinner.setAdapter(reasonSpinnerAdapter);
        reasonSpinner.setFocusableInTouchMode(true);

        List<LaborRateItem> laborRateItemList = loadLaborRates();
        LaborRateSpinnerAdapter laborRateSpinnerAdapter = new LaborRateSpinnerAdapter(laborRateItemList);
        laborRateSpinner = (FocusingSpinner) getActivity().findViewById(R.id.labor_rate_spinner);
        laborRateSpinner.setOnItemSelectedListener(this);
        laborRateSpinner.setAdapter(laborRateSpinnerAdapter);
        laborRateSpinner.setFocusableInTouchMode(true);

        // The labor rate spinner is still built and wired when hidden, because restore and save
        // check the same show-labor-rate setting before using it.
        setLaborRateVisible(AppUtils.getShowLaborRate(getActivity()));

        // Only client 082 gets shift options. For other clients shiftSpinner stays unset and
        // shiftList keeps its earlier value, and the 082 checks in restore and save skip both.
        if (AppUtils.getClientID(getActivity()).equals("082")) {
            shiftList = buildShiftOptions();

            ShiftSpinnerAdapter shiftSpinnerAdapter = new ShiftSpinnerAdapter(this.shiftList);
            shiftSpinner = (FocusingSpinner) getActivity().findViewById(R.id.shift_spinner);
            shiftSpinner.setOnItemSelectedListener(this);
            shiftSpinner.setAdapter(shiftSpinnerAdapter);
            shiftSpinner.setFocusableInTouchMode(true);
            showShiftFields();
        } else {
            hideShiftFields();
        }

        // For client 038 the reason is preset by a case-insensitive match on "standard" and then
        // hidden. indexOfText returns -1 when no description matches.
        if  (AppUtils.getClientID(getContext()).equals("038")) {
            reasonSpinner.setSelection(reasonSpinnerAdapter.indexOfText(
                    "standard", true));
            setReasonVisible(false);
        }

        // Because && binds tighter than ||, this reads as client 038, or client 087 at facility
        // 415. In either case the labor rate is preset to "straight time" and hidden.
        if  (AppUtils.getClientID(getContext()).equals("038") || AppUtils.getClientID(getContext()).equals("087") && AppUtils.getFacilityID(getContext()) == 415) {
            if(laborRateSpinner != null) {
                laborRateSpinner.setSelection(laborRateSpinnerAdapter.indexOfText(
                        "straight time", true));
                setLaborRateVisible(false);
            }
        }

        headerTitle += "Estimate";
        TextView headerTextView = (TextView) getActivity().findViewById(
                R.id.header_textview);
        headerTextView.setText(headerTitle);

        TextView facilityNameTexView = (TextView) getActivity().findViewById(R.id.facilityNameTextView);
        facilityNameTexView.setText(AppUtils.getFacilityName(getActivity()));

        TextView depotNameTextView = (TextView) getActivity().findViewById(
                R.id.depotNameTextView);
        depotNameTextView.setText(AppUtils.getDepotName(getActivity()));

        TextView billToNameTextView = (TextView) getActivity().findViewById(R.id.billToNameTextView);
        billToNameTextView.setText(AppUtils.getBillToClientName(getActivity()));

        // The estimate must exist before loadMechanicSpinner runs, because that method reads
        // estimate.mechanicId to pick the initial mechanic.
        estimate = new EstimateHeader(getActivity(), equipmentType, offHire, powerTypeId);
        // The returned mechanic list is the one the adapter shows, so restoreEstimateFields can
        // map a stored mechanicId to the same position.
        List mechanicItemList = loadMechanicSpinner();

        // loadEstimate reads neither EIR nor in-gate date columns, so these intent values stay in
        // the header on both the new and the restore branch.
        if(eirNumber != null) estimate.equipInEir = eirNumber;
        if(startInGateDate != null) estimate.equipInDate = startInGateDate;

        // A flag of 0 marks a fresh estimate. Setting it to 2 makes every later onResume take the
        // restore branch instead of clearing the saved header again.
        if (AppUtils.getIsNewEstimate(getActivity()) == 0) {
            // If you're in a new estimate, then clear out the previous values
            // leftover in the header

            AppUtils.setIsNewEstimate(getActivity(), 2);
            AppUtils.setPictureReSized(getActivity(), false);
            AppUtils.clearEstimateInfo(getActivity(), db, true);

            // Set defaults
            String defaultCode = AppUtils.getDefaultRepairCode(getActivity(), db);

            // Selects the reason whose code equals the default repair code. indexOf uses
            // ReasonItem.equals, so it finds the first item with the same description and code. If
            // several reasons share the code, the last one checked stays selected.
            if (defaultCode != null) {
                for (ReasonItem reason : reasonItemList) {
                    if (reason.code.equals(defaultCode)) {
                        int index = reasonItemList.indexOf(reason);
                        reasonSpinner.setSelection(index);
                    }
                }
            }
        } else {
            // Passes the lists kept in fields, so the mode, manufacturer and shift positions are
            // looked up in exactly what their adapters show.
            restoreEstimateFields(reasonItemList, laborRateItemList, mechanicItemList, this.modeList, this.mfgList, this.shiftList);
        }
    }

    /**
     * Used for equipmentType 0. For the types with prefixes, enableUnitFields turns the same two
     * inputs back on.
     */
    private void disableUnitFields() {
        UnitIDAutoValidation unitID = (UnitIDAutoValidation)getActivity().findViewById(R.id.input_unitid);
        unitID.setEnabled(false);

        AutoCompleteTextView equipmentID = (AutoCompleteTextView)getActivity().findViewById(R.id.input_relatedEquipmentID);
        equipmentID.setEnabled(false);
    }

    private void enableUnitFields() {
        UnitIDAutoValidation unitID = (UnitIDAutoValidation)getActivity().findViewById(R.id.input_unitid);
        unitID.setEnabled(true);

        AutoCompleteTextView equipmentID = (AutoCompleteTextView)getActivity().findViewById(R.id.input_relatedEquipmentID);
        equipmentID.setEnabled(true);
    }

    /**
     * Picks the mechanic whose issuedById equals the logged-in issued-by ID, or position 0 when
     * none matches.
     */
    private int indexOfDefaultMechanic(List mechanics) {
        int index = 0;
        String mechanicId = AppUtils.getIssuedByID(getActivity());

        for(MechanicItem mechanic : (List<MechanicItem>)mechanics) {
            if(mechanicId.equals(mechanic.issuedById)) {
                return index;
            }
            index++;
        }

        return 0;
    }

    private void hideReasonFields() {
        TextView reasonTextView = (TextView) getActivity().findViewById(
                R.id.reason_label);
        reasonTextView.setVisibility(View.GONE);

        Spinner reason = (Spinner) getActivity().findViewById(R.id.reason_spinner);
        reason.setVisibility(View.GONE);
    }

    /**
     * Hidden on every populateForm, yet for applicationId 1 restore still sets its checked state
     * and save still reads it.
     */
    private void hideDvirCheck()
    {
        CheckBox dvirCheck = (CheckBox) getActivity().findViewById(R.id.dvir_checkbox);
        dvirCheck.setVisibility(View.GONE);
    }

    private void hideGensetFields() {
        TextView hrsTextView = (TextView) getActivity().findViewById(R.id.gensetHrs_label);
        hrsTextView.setVisibility(View.GONE);

        EditText hrs = (EditText) getActivity().findViewById(R.id.input_gensetHrs);
        hrs.setVisibility(View.GONE);
    }

    /**
     * Always hidden, but for off-hire estimates restore writes lessorId into input_lessor and save
     * reads it back.
     */
    private void hideLessorFields() {
        TextView lessorTextView = (TextView) getActivity().findViewById(
                R.id.lessor_label);
        lessorTextView.setVisibility(View.GONE);

        EditText lessor = (EditText) getActivity().findViewById(R.id.input_lessor);
        lessor.setVisibility(View.GONE);
    }

    private void hideMfgFields() {
        TextView mfgTextView = (TextView) getActivity().findViewById(R.id.mfg_label);
        mfgTextView.setVisibility(View.GONE);

        Spinner mfg = (Spinner) getActivity().findViewById(R.id.mfg_spinner);
        mfg.setVisibility(View.GONE);
    }

    private void hideModeFields() {
        TextView modeTextView = (TextView) getActivity().findViewById(R.id.mode_label);
        modeTextView.setVisibility(View.GONE);

        Spinner mode = (Spinner) getActivity().findViewById(R.id.mode_spinner);
        mode.setVisibility(View.GONE);
    }

    private void hideShiftFields() {
        TextView shiftTextView = (TextView) getActivity().findViewById(
                R.id.shift_label);
        shiftTextView.setVisibility(View.GONE);

        Spinner shift = (Spinner) getActivity().findViewById(R.id.shift_spinner);
        shift.setVisibility(View.GONE);
    }

    private void hideVesselFields() {
        TextView vesselTextView = (TextView) getActivity().findViewById(
                R.id.vessel_label);
        vesselTextView.setVisibility(View.GONE);

        EditText vessel = (EditText) getActivity().findViewById(R.id.input_vessel);
        vessel.setVisibility(View.GONE);
    }

    private void hideVoyageFields() {
        TextView voyageTextView = (TextView) getActivity().findViewById(
                R.id.voyage_label);
        voyageTextView.setVisibility(View.GONE);

        EditText voyage = (EditText) getActivity().findViewById(R.id.input_voyage);
        voyage.setVisibility(View.GONE);
    }

    /**
     * Counterpart of showWorkCompletedFields. populateForm picks one of the two on each resume by
     * client 027 and the photos-required setting.
     */
    private void hideWorkCompletedFields() {
        CheckBox workCompleted = (CheckBox) getActivity().findViewById(R.id.work_completed_checkbox);
        workCompleted.setVisibility(View.GONE);

        getActivity().findViewById(R.id.work_completed_date_label).setVisibility(View.GONE);
    }

    /**
     * Runs only on the restore branch of populateForm. It first refreshes the header from the
     * saved row, then pushes each field into its widget, turning stored codes into positions with
     * the indexOf helpers.
     */
    private void restoreEstimateFields(List reasonItemList, List laborRateItemList, List mechanicItemList, List modeList, List mfgList, List shiftList) {
        loadEstimate();

        UnitIDAutoValidation unitId = (UnitIDAutoValidation)getActivity().findViewById(R.id.input_unitid);
        unitId.setText(estimate.equipId);

        EditText relatedEquipmentId = (EditText)getActivity().findViewById(R.id.input_relatedEquipmentID);
        relatedEquipmentId.setText(estimate.relatedEquipId);

        // The extra fields depend on applicationId: 1 means reason and DVIR, 2 means vessel and
        // voyage, and 4 means genset hours.
        switch (estimate.applicationId) {
            case 1:
                CheckBox cbDVIR = (CheckBox)getActivity().findViewById(R.id.dvir_checkbox);
                cbDVIR.setChecked(estimate.dvir != null && estimate.dvir.equals("1"));

                // A null or empty repair code selects position 0, the placeholder of the usual
                // reason list.
                if (estimate.ccmRepair == null) {
                    reasonSpinner.setSelection(0);
                } else if (estimate.ccmRepair.isEmpty()) {
                    reasonSpinner.setSelection(0);
                } else {
                    int reasonIndex = indexOfReason(
                            reasonItemList, estimate.ccmRepair);
                    reasonSpinner.setSelection(reasonIndex);
                }

                break;
            case 2:
                EditText vesselEditText = (EditText)getActivity().findViewById(R.id.input_vessel);
                vesselEditText.setText(estimate.vessel);

                EditText voyageEditText = (EditText) getActivity().findViewById(R.id.input_voyage);
                voyageEditText.setText(estimate.voyage);
                break;
            case 4:
                EditText gensetHrsEditText = (EditText) getActivity().findViewById(R.id.input_gensetHrs);
                gensetHrsEditText.setText(estimate.gensetHours);
                break;
        }

        // MSK fields
        if( fieldRules.needsMode(AppUtils.getBillToClientID(getActivity()), equipmentType)) {
            try {
                if (estimate.mskMode == 9) {
                    this.modeSpinner.setSelection(0);
                } else {
                    int index = indexOfMode(modeList, estimate.mskMode);
                    this.modeSpinner.setSelection(index);
                }
            } catch(Exception e) {

            }
        }

        // A stored manufacturer of 0 selects position 0. Other IDs are searched in mfgList, and a
        // missing ID also lands on 0.
        if( fieldRules.needsManufacturer(AppUtils.getBillToClientID(getActivity()), equipmentType)) {
            try {
                if (estimate.mskManufacturer == 0) {
                    this.mfgSpinner.setSelection(0);
                } else {
                    int index = indexOfMfg(mfgList, estimate.mskManufacturer);
                    this.mfgSpinner.setSelection(index);
                }
            } catch(Exception e) {

            }
        }

        // A null code selects the SC placeholder. A code not in the table also falls back to
        // position 0 through indexOfShiftCode.
        if  (AppUtils.getClientID(getActivity()).equals("082")) {
            if (estimate.partsInventoryLocation == null) {
                this.shiftSpinner.setSelection(0);
            } else {
                int index = indexOfShiftCode(shiftList, estimate.partsInventoryLocation);
                this.shiftSpinner.setSelection(index);
            }
        }

        if (offHire) {
            EditText lessorEditText = (EditText)getActivity().findViewById(R.id.input_lessor);
            lessorEditText.setText(estimate.lessorId);
        }

        // A missing rate selects position 0. Since the rate list has no placeholder, that shows
        // the first real rate.
        if (AppUtils.getShowLaborRate(getActivity()) && laborRateSpinner != null) {
            if (estimate.laborRate == null) {
                laborRateSpinner.setSelection(0);
            } else if (estimate.laborRate.isEmpty()) {
                laborRateSpinner.setSelection(0);
            } else {
                int index = indexOfLaborRate(laborRateItemList, estimate.laborRate);
                laborRateSpinner.setSelection(index);
            }
        }

        int idx = 0;

        // A stored mechanic wins. Otherwise the logged-in user's issued-by ID picks the default.
        // Either way this replaces the selection that loadMechanicSpinner made from the
        // constructor's value.
        if (estimate.mechanicId != null && !estimate.mechanicId.isEmpty()) {
            idx = indexOfMechanic(mechanicItemList, estimate.mechanicId);
        } else {
            idx = indexOfDefaultMechanic(mechanicItemList);
        }

        mechanicSpinner.setSelection(idx);

        EditText memoEditText = (EditText)getActivity().findViewById(R.id.input_memo);
        memoEditText.setText(estimate.memo);

        if (AppUtils.getClientID(getActivity()).equals("027") &&
                AppUtils.getPhotosRequired(getActivity()) &&
                estimate.workCompleted.equals("1")) {
            CheckBox workCompleted = (CheckBox) getActivity().findViewById(R.id.work_completed_checkbox);
            workCompleted.setChecked(true);
        }

        // Only for the chassis estimate of client 087 at facility 400, depot 100 and bill-to
        // client 556 with reason R, the SCAC saved by the last saveFormToEstimate goes back into
        // its field.
        if (equipmentType == 1 &&
                AppUtils.getClientID(getActivity()).equals("087") &&
                AppUtils.getFacilityID(getActivity()) == 400 &&
                AppUtils.getDepotID(getActivity()) == 100 &&
                AppUtils.getBillToClientID(getActivity()) == 556) {
            if (reasonSpinner != null) {
                ReasonItem reasonItem = (ReasonItem) reasonSpinner.getSelectedItem();
                String reasonId = reasonItem.code;

                if (reasonId.equalsIgnoreCase("R")) {
                    EditText scacEditText = (EditText) getActivity().findViewById(R.id.input_scac);
                    scacEditText.setText(AppUtils.getEstScac(getActivity()));
                }
            }
        }
    }

    /**
     * Builds the mechanic spinner and picks a first selection from the new header's mechanicId.
     * When that is empty, it matches the logged-in issued-by ID instead and records that the match
     * came from the login.
     */
    private List loadMechanicSpinner() {
        boolean bMechCodeDetected = false;

        List mechanicList = AppUtils.getMechanics(db);
        SpinnerItemAdapter mechanicInfoSpinnerAdapter = new SpinnerItemAdapter(
                mechanicList);
        mechanicSpinner = (FocusingSpinner) getActivity().findViewById(R.id.mechanic_spinner);
        mechanicSpinner.setOnItemSelectedListener(this);
        mechanicSpinner.setAdapter(mechanicInfoSpinnerAdapter);
        mechanicSpinner.setFocusableInTouchMode(true);

        int mechanicPos;

        if (estimate.mechanicId != null && estimate.mechanicId.length() > 0) {
            mechanicPos = mechanicInfoSpinnerAdapter
                    .indexOfValue(estimate.mechanicId, true);
        } else {
            mechanicPos = mechanicInfoSpinnerAdapter.indexOfCode(
                    AppUtils.getIssuedByID(getActivity()), true);
            bMechCodeDetected = true;
        }

        mechanicSpinner.setSelection(mechanicPos);

        // For client 038, a login-based lookup that lands on position 0 only warns with a toast
        // and keeps the spinner visible. Any other result hides the mechanic row, including
        // position 0 from a preset mechanicId.
        if (AppUtils.getClientID(getContext()).equals("038")) {
            if (mechanicPos == 0 && bMechCodeDetected) {
                Toast toast = Toast.makeText(getActivity(), "Logged-in user not found in mechanics list", Toast.LENGTH_LONG);
                toast.show();
            } else {
                setMechanicVisible(false);
            }
        }

        // For client 083 with chassis or dry container types, a mechanic already chosen beyond
        // position 0 is locked against change.
        if (AppUtils.getClientID(getActivity()).equals("083")) {
            if (equipmentType == 1
                    || equipmentType == 2) {
                if (mechanicSpinner.getSelectedItemPosition() != 0) {
                    mechanicSpinner.setEnabled(false);
                }
            }
        }

        return mechanicList;
    }

    /**
     * Clears the whole table first, so after a successful insert estimate_header holds only the
     * current header.
     */
    private void persistEstimate() {
        db.delete("estimate_header", null, null);

        ContentValues values = new ContentValues();
        // This mapping and the SELECT in loadEstimate must change together, or a value saved
        // under one column comes back in another field.
        values.put("_id", estimate.sequence);
        values.put("emClientID", estimate.clientId);
        values.put("emClientName", estimate.clientName);
        values.put("emVendorID", estimate.vendorId);
        values.put("emVendorName", estimate.vendorName);
        values.put("emDepotID", estimate.depotId);
        values.put("emDepotName", estimate.depotName);
        values.put("emVendorRefNmbr", estimate.vendorRefNumber);
        values.put("emRevisionNmbr", estimate.revisionNumber);
        values.put("emLastRevision", estimate.lastRevision);
        values.put("emIssuedByID", estimate.issuedById);
        values.put("emEstimateDate", estimate.estimateDate);
        values.put("application_id", estimate.applicationId);
        values.put("emEquip1ID", estimate.equipId);
        values.put("emEquipInDate", estimate.equipInDate);
        values.put("emEquipInEIR", estimate.equipInEir);
        values.put("emRelatedEquipID", estimate.relatedEquipId);
        values.put("emMemo", estimate.memo);
        values.put("emFMCSAAuthorizationNmbr", estimate.fmcsaAuthorizationNumber);
        values.put("emGensetHrs", estimate.gensetHours);
        values.put("emVessel", estimate.vessel);
        values.put("emVoyage", estimate.voyage);
        values.put("emLessorID", estimate.lessorId);
        values.put("emWorkCompleted", estimate.workCompleted);
        values.put("emOffHire", estimate.offHire);
        values.put("emDVIR", estimate.dvir);
        values.put("emLaborRate", estimate.laborRate);
        values.put("emMechanicID", estimate.mechanicId);
        values.put("emFacilityID", estimate.facilityId);
        values.put("emFacilityName", estimate.facilityName);
        values.put("emDMSFacilityID", estimate.dmsFacilityId);
        values.put("emBillToClientID", estimate.billToClientId);
        values.put("emBillToClientName", estimate.billToClientName);
        values.put("emSubmissionType", estimate.submissionType);
        values.put("emClientUUID", estimate.clientUuid);
        values.put("emWorkCompletedDate", estimate.workCompletedDate);
        values.put("emHoldEstimate", estimate.holdEstimate);
        values.put("emClientSerialNumber", estimate.clientSerialNumber);
        values.put("emCCMRepair", estimate.ccmRepair);
        values.put("emBuyDecision", estimate.buyDecision);
        values.put("emGrade", estimate.grade);
        values.put("emEstStatus", estimate.estStatus);
        values.put("emPowerTypeID", estimate.powerTypeId);
        values.put("emMskMode", estimate.mskMode);
        values.put("emMskManufacturer", estimate.mskManufacturer);
        values.put("emPartsInventoryLoctn", estimate.partsInventoryLocation);
        values.put("emVStatus", estimate.vStatus);
        values.put("emLoadEmpty", estimate.loadEmpty);

        // SQLiteDatabase.insert returns -1 instead of throwing when the row can't be written. The
        // result is not checked here.
        db.insert("estimate_header",
                null,
                values);
    }

    /**
     * Called from onPause. It reads each widget into the shared header, applies the same client
     * and equipment conditions that populateForm used to show them, records the device identity
     * and SCAC, and then rewrites the stored row.
     */
    private void saveFormToEstimate() {
        UnitIDAutoValidation unitIdValidation = (UnitIDAutoValidation)getView().findViewById(R.id.input_unitid);
        // The English locale keeps upper-casing independent of the device language. For example,
        // "abcu1234567" becomes "ABCU1234567".
        estimate.equipId = unitIdValidation.getText().toString().toUpperCase(Locale.ENGLISH);

        EditText relatedEquipmentID = (EditText)getView().findViewById(R.id.input_relatedEquipmentID);
        estimate.relatedEquipId = relatedEquipmentID.getText().toString().toUpperCase(Locale.ENGLISH);

        // For applicationId 1, a checked DVIR box sets "1", while an unchecked box leaves dvir at
        // whatever loadEstimate or the constructor set.
        switch (estimate.applicationId) {
            case 1:
                CheckBox dvirOK = (CheckBox) getView().findViewById(R.id.dvir_checkbox);
                if (dvirOK.isChecked()) {
                    estimate.dvir = "1";
                }

                if(reasonSpinner.getSelectedItem() != null) {
                    ReasonItem reasonItem = (ReasonItem) reasonSpinner.getSelectedItem();
                    estimate.ccmRepair = reasonItem.code;
                }

                break;
            case 2:
                EditText unitCodeEditText = (EditText)getView().findViewById(R.id.input_vessel);
                estimate.vessel = unitCodeEditText.getText().toString();

                EditText vesselCodeEditText = (EditText)getView().findViewById(R.id.input_voyage);
                estimate.voyage = vesselCodeEditText.getText().toString();
                break;
            case 4:
                EditText gensetHrsEditText = (EditText)getView().findViewById(R.id.input_gensetHrs);
                estimate.gensetHours = gensetHrsEditText.getText().toString();
                break;
        }

        // The guards match those in setupModeSpinner and setupMfgSpinner, so modeSpinner and
        // mfgSpinner have adapters here. The selected item's ID is stored.
        if( fieldRules.needsMode(AppUtils.getBillToClientID(getActivity()), equipmentType)) {
            MaerskModeInfo mode = (MaerskModeInfo) modeSpinner.getSelectedItem();
            estimate.mskMode = mode.ModeID;
        }

        if( fieldRules.needsManufacturer(AppUtils.getBillToClientID(getActivity()), equipmentType)) {
            MaerskMfgInfo mfg = (MaerskMfgInfo) mfgSpinner.getSelectedItem();
            estimate.mskManufacturer = mfg.MfgID;
        }

        if  (AppUtils.getClientID(getActivity()).equals("082")) {
            ShiftOption shift = (ShiftOption) shiftSpinner.getSelectedItem();

            // Remove code = "SC" from submission as this represents <select>
            if (shift.code.equals("SC")) {
                estimate.partsInventoryLocation = null;
            } else {
                estimate.partsInventoryLocation = shift.code;
            }
        }

        if (offHire) {
            EditText lessorEditText = (EditText)getView().findViewById(R.id.input_lessor);
            estimate.lessorId = lessorEditText.getText().toString();
        }

        // The list has no placeholder, so position 0 is a rate too. A negative position, meaning
        // nothing is selected, leaves estimate.laborRate unchanged.
        if (AppUtils.getShowLaborRate(getActivity()) && laborRateSpinner != null &&
                laborRateSpinner.getSelectedItemPosition() >= 0) {
            LaborRateItem laborRateItem = (LaborRateItem)laborRateSpinner.getSelectedItem();
            estimate.laborRate = laborRateItem.laborRateId;
        }

        // Position 0 stores null and a higher position stores that mechanic's ID. A negative
        // position, meaning no selection, leaves mechanicId unchanged.
        if (mechanicSpinner.getSelectedItemPosition() > 0) {
            MechanicItem mechanicItem = (MechanicItem) mechanicSpinner
                    .getSelectedItem();
            estimate.mechanicId = mechanicItem.mechanicId;
        } else if (mechanicSpinner.getSelectedItemPosition() == 0) {
            estimate.mechanicId = null;
        }

        EditText memoEditText = (EditText)getView().findViewById(R.id.input_memo);
        String memoStr = memoEditText.getText().toString();
        // Line breaks are stored as the two characters backslash and n. For example, a memo typed
        // as "a", line break, "b" is saved as four characters.
        memoStr = memoStr.replace("\n", "\\n");
        estimate.memo = memoStr;

        // Only when the work-completed fields are shown, a checked box stores "1" with today's
        // date and an unchecked box stores "0" and clears the date.
        if (AppUtils.getClientID(getActivity()).equals("027") &&
                AppUtils.getPhotosRequired(getActivity())) {
            CheckBox workCompletedCheckBox = (CheckBox)activity.findViewById(R.id
                    .work_completed_checkbox);

            if (workCompletedCheckBox.isChecked()) {
                estimate.workCompleted = "1";

                // The time part is the literal text 00:00:00, so only the calendar date comes from
                // the clock.
                DateFormat currentDate = new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.US);
                estimate.workCompletedDate = currentDate.format(new Date());
            } else {
                estimate.workCompleted = "0";
                estimate.workCompletedDate = null;
            }
        }

        // The serial number is preferred, with the device ID as the fallback. The Android ID is
        // always stored as the client UUID.
        DeviceInfo deviceInfo = new DeviceInfo(getActivity());

        if (deviceInfo.getSerialNumber() != null) {
            estimate.clientSerialNumber = deviceInfo.getSerialNumber();
        } else {
            estimate.clientSerialNumber = deviceInfo.getDeviceId();
        }

        estimate.clientUuid = deviceInfo.getAndroidId();

        FragmentActivity pActivity = getActivity();
        String scac = null;

        // Same client, facility, depot and bill-to combination as in restoreEstimateFields. Only
        // with reason R is the SCAC field read, so every other case saves a null SCAC below.
        if (equipmentType == 1 &&
                AppUtils.getClientID(getActivity()).equals("087") &&
                AppUtils.getFacilityID(getActivity()) == 400 &&
                AppUtils.getDepotID(getActivity()) == 100 &&
                AppUtils.getBillToClientID(getActivity()) == 556) {
            if (reasonSpinner != null) {
                ReasonItem reasonItem = (ReasonItem) reasonSpinner.getSelectedItem();
                String reasonId = reasonItem.code;

                if (reasonId.equalsIgnoreCase("R")) {
                    EditText scacEditText = (EditText) getView().findViewById(R.id.input_scac);
                    scac = scacEditText.getText().toString();
                }
            }
        }

        AppUtils.setEstScac(pActivity, scac);

        // Runs last, so the row holds every field updated above.
        persistEstimate();
    }

    private void showReasonFields() {
        TextView reasonTextView = (TextView) getActivity().findViewById(
                R.id.reason_label);
        reasonTextView.setVisibility(View.VISIBLE);

        Spinner reason = (Spinner) getActivity().findViewById(R.id.reason_spinner);
        reason.setVisibility(View.VISIBLE);
    }

    private void showGensetFields() {
        TextView hrsTextView = (TextView) getActivity().findViewById(R.id.gensetHrs_label);
        hrsTextView.setVisibility(View.VISIBLE);

        EditText hrs = (EditText) getActivity().findViewById(R.id.input_gensetHrs);
        hrs.setVisibility(View.VISIBLE);
    }

    /**
     * When the rules call for a manufacturer, this loads the items for the equipment type and
     * shows the spinner. Otherwise it hides the spinner and leaves mfgSpinner and mfgList as they
     * were.
     */
    private void setupMfgSpinner() {
        if ( fieldRules.needsManufacturer(AppUtils.getBillToClientID(getActivity()), equipmentType) ) {
            mfgList = fieldRules.queryManufacturers(equipmentType);

            MfgSpinnerAdapter mfgSpinnerAdapter = new MfgSpinnerAdapter(mfgList);
            mfgSpinner = (FocusingSpinner) getActivity().findViewById(R.id.mfg_spinner);
            mfgSpinner.setOnItemSelectedListener(this);
            mfgSpinner.setAdapter(mfgSpinnerAdapter);
            mfgSpinner.setFocusableInTouchMode(true);
            this.showMfgFields();
        } else {
            this.hideMfgFields();
        }
    }

    /**
     * Same pattern as setupMfgSpinner, for modes. populateForm calls it a second time for
     * equipmentType 0.
     */
    private void setupModeSpinner() {
        if ( fieldRules.needsMode(AppUtils.getBillToClientID(getActivity()), equipmentType) ) {
            modeList =  fieldRules.queryModes(equipmentType);

            ModeSpinnerAdapter modeSpinnerAdapter = new ModeSpinnerAdapter(modeList);
            modeSpinner = (FocusingSpinner) getActivity().findViewById(R.id.mode_spinner);
            modeSpinner.setOnItemSelectedListener(this);
            modeSpinner.setAdapter(modeSpinnerAdapter);
            modeSpinner.setFocusableInTouchMode(true);
            this.showModeFields();
        } else {
            this.hideModeFields();
        }
    }

    /**
     * Label, spinner and colon are three separate views, so all three switch together. GONE also
     * frees their layout space.
     */
    private void setLaborRateVisible(boolean visible) {
        getActivity().findViewById(R.id.labor_rate_label).setVisibility((visible) ? View.VISIBLE : View.GONE);
        getActivity().findViewById(R.id.labor_rate_spinner).setVisibility((visible) ? View.VISIBLE : View.GONE);
        getActivity().findViewById(R.id.labor_rate_colon).setVisibility((visible) ? View.VISIBLE : View.GONE);
    }

    private void setMechanicVisible(boolean visible) {
        getActivity().findViewById(R.id.mechanic_label).setVisibility((visible) ? View.VISIBLE : View.GONE);
        getActivity().findViewById(R.id.mechanic_spinner).setVisibility((visible) ? View.VISIBLE : View.GONE);
        getActivity().findViewById(R.id.mechanic_colon).setVisibility((visible) ? View.VISIBLE : View.GONE);
    }

    private void setReasonVisible(boolean visible) {
        getActivity().findViewById(R.id.reason_label).setVisibility(
                (visible) ? View.VISIBLE : View.GONE);
        getActivity().findViewById(R.id.reason_spinner).setVisibility(
                (visible) ? View.VISIBLE : View.GONE);
        getActivity().findViewById(R.id.reason_colon).setVisibility((visible) ? View.VISIBLE : View.GONE);
    }

    private void showMfgFields() {
        TextView mfgTextView = (TextView) getActivity().findViewById(R.id.mfg_label);
        mfgTextView.setVisibility(View.VISIBLE);

        Spinner mfg = (Spinner) getActivity().findViewById(R.id.mfg_spinner);
        mfg.setVisibility(View.VISIBLE);
    }

    private void showModeFields() {
        TextView modeTextView = (TextView) getActivity().findViewById(R.id.mode_label);
        modeTextView.setVisibility(View.VISIBLE);

        Spinner mode = (Spinner) getActivity().findViewById(R.id.mode_spinner);
        mode.setVisibility(View.VISIBLE);
    }

    private void showShiftFields() {
        TextView shiftTextView = (TextView) getActivity().findViewById(
                R.id.shift_label);
        shiftTextView.setVisibility(View.VISIBLE);

        Spinner shift = (Spinner) getActivity().findViewById(R.id.shift_spinner);
        shift.setVisibility(View.VISIBLE);
    }

    private void showVesselFields() {
        TextView vesselTextView = (TextView) getActivity().findViewById(
                R.id.vessel_label);
        vesselTextView.setVisibility(View.VISIBLE);

        EditText vessel = (EditText) getActivity().findViewById(R.id.input_vessel);
        vessel.setVisibility(View.VISIBLE);
    }

    private void showVoyageFields() {
        TextView voyageTextView = (TextView) getActivity().findViewById(
                R.id.voyage_label);
        voyageTextView.setVisibility(View.VISIBLE);

        EditText voyage = (EditText) getActivity().findViewById(R.id.input_voyage);
        voyage.setVisibility(View.VISIBLE);
    }

    private void showWorkCompletedFields() {
        CheckBox workCompleted = (CheckBox) getActivity().findViewById(R.id.work_completed_checkbox);
        workCompleted.setVisibility(View.VISIBLE);

        getActivity().findViewById(R.id.work_completed_date_label).setVisibility(View.VISIBLE);
    }

    /**
     * Opens the camera, which writes into a fresh file shared through the FileProvider authority.
     * That authority must match a provider the app declares.
     */
    private void takePhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(
                MediaStore.EXTRA_SCREEN_ORIENTATION,
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        photoUri = FileProvider.getUriForFile(
                getActivity().getApplicationContext(),
                "com.valnelio.dmsv2.provider",
                createPhotoFile(1));
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // Request code 100 is the one onActivityResult checks before stamping the image.
        startActivityForResult(takePictureIntent, 100);
    }

    /**
     * Matches a repair code against each ReasonItem. With the usual list, the fallback 0 is the
     * "<select reason>" placeholder.
     */
    private int indexOfReason(List reasons, String code) {
        int index = 0;

        for(ReasonItem reason : (List<ReasonItem>)reasons) {
            if(code.equals(reason.code)) {
                return index;
            }
            index++;
        }

        return 0;
    }

    /**
     * Reasons come back unique by description and code, ordered by display_order. The list later
     * feeds both the spinner adapter and indexOfReason.
     */
    private List loadReasons() {
        String sql = "SELECT DISTINCT description,ccm_repair_id FROM ccm_repair ORDER BY display_order";

        List reasonItemList = new ArrayList();
        Cursor reasonsCursor = db.rawQuery(
                sql,
                null);

        // An empty ccm_repair table gives an empty list with no placeholder.
        if (reasonsCursor.moveToFirst()) {
            // For this client, facility, depot and bill-to combination with chassis equipment, the
            // list holds only Roadability with code R, and the table rows are not added.
            if (equipmentType == 1 &&
                    AppUtils.getClientID(getActivity()).equals("087") &&
                    AppUtils.getFacilityID(getActivity()) == 400 &&
                    AppUtils.getDepotID(getActivity()) == 100 &&
                    AppUtils.getBillToClientID(getActivity()) == 556) {
                ReasonItem reasonItem = new ReasonItem("Roadability", "R");
                reasonItemList.add(reasonItem);
            } else {
                ReasonItem reasonItem = new ReasonItem("<select reason>", "0");
                reasonItemList.add(reasonItem);

                do {
                    reasonItem = new ReasonItem(
                            reasonsCursor.getString(0),
                            reasonsCursor.getString(1));
                    reasonItemList.add(reasonItem);
                } while (reasonsCursor.moveToNext());
            }
        }

        reasonsCursor.close();

        return reasonItemList;
    }

    /**
     * Equipment type is an int, so the value joined into the SQL is always a number. The result is
     * the distinct prefix descriptions for that type.
     */
    private List loadEquipmentPrefixes(int equipmentType) {
        String sql = "SELECT DISTINCT description FROM equipment_prefix WHERE application_id = " + equipmentType + ";";

        List elements = new ArrayList();
        Cursor prefixCursor = db.rawQuery(
                sql,
                null);

        if (prefixCursor.moveToFirst()) {
            do {
                elements.add(prefixCursor.getString(0));
            } while (prefixCursor.moveToNext());
        }

        prefixCursor.close();

        return elements;
    }

    /**
     * Matches a stored rate ID. With no match it returns 0, the first real rate.
     */
    private int indexOfLaborRate(List laborRates, String laborRateId) {
        int index = 0;

        for(LaborRateItem laborRateInfo : (List<LaborRateItem>)laborRates) {
            if(laborRateId.equals(laborRateInfo.laborRateId)) {
                return index;
            }
            index++;
        }

        return 0;
    }

    /**
     * Rates are ordered by display_order with no placeholder row. The filter is added before ORDER
     * BY so the SQL stays in valid clause order.
     */
    private List loadLaborRates() {
        String sql = "SELECT DISTINCT description,labor_rate_id FROM labor_rate";

        // For client 087 at facility 410 with depot 100 or 105, only rates with display_order 1
        // are offered.
        if(AppUtils.getClientID(activity).equals("087") &&
            AppUtils.getFacilityID(activity) == 410 &&
            Arrays.asList(100,105).contains(AppUtils.getDepotID(activity))) {
            sql = sql + " WHERE display_order = 1 ";
        }

        sql = sql + " ORDER BY " + "display_order";

        List laborRateItemList = new ArrayList();
        Cursor laborRatesCursor = db.rawQuery(
                sql,
                null);

        if (laborRatesCursor.moveToFirst()) {
            do {
                String description = laborRatesCursor.getString(0);
                String laborRateId = laborRatesCursor.getString(1);
                LaborRateItem laborRateItem = new LaborRateItem(description, laborRateId);
                laborRateItemList.add(laborRateItem);
            } while (laborRatesCursor.moveToNext());
        }

        laborRatesCursor.close();

        return laborRateItemList;
    }

    /**
     * Each action needs a unit ID already typed, except the photo. The additional-units screen
     * gets the raw text of both inputs, before any upper-casing.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        UnitIDAutoValidation unitID = (UnitIDAutoValidation)getActivity().findViewById(R.id.input_unitid);

        switch (item.getItemId()) {
            case R.id.menu_estimate_header_additional_units:
                if (unitID.getText().toString().isEmpty()) {
                    AppUtils.showMessageDialog(getActivity(), "Estimate General Information", "Enter an Equipment ID before entering additional units");
                } else {
                    EditText relatedEquipmentID = (EditText)getActivity().findViewById(R.id.input_relatedEquipmentID);
                    Intent intent = new Intent(getActivity(), AdditionalUnits.class);
                    intent.putExtra("EquipmentID", unitID.getText().toString());
                    intent.putExtra("RelatedEquipmentID", relatedEquipmentID.getText().toString());
                    startActivity(intent);
                }

                return true;
            case R.id.menu_audit_equipment:
                if (unitID.getText().toString().isEmpty()) {
                    AppUtils.showMessageDialog(getActivity(), "Equipment Audit", "Enter an Equipment ID to perform audit");
                } else {
                    // The audit runs off the main thread and shows its own progress and result
                    // dialogs.
                    new AuditUnitTask().execute(unitID.getText().toString());
                }

                return true;
            case R.id.menu_take_picture:
                takePhoto();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Saving on every pause keeps the estimate_header row current, which the next onResume
     * restores from.
     */
    @Override
    public void onPause() {
        super.onPause();

        saveFormToEstimate();
    }

    public void showInfo() {
        AppUtils.showCancelEstimateDialog(getActivity());
    }

    /**
     * Each resume rebuilds the whole form, so the widgets reflect either a cleared new estimate or
     * the stored row.
     */
    @Override
    public void onResume() {
        super.onResume();

        populateForm();

        // A UnitID extra from the intent overwrites the restored unit ID on every resume.
        if (unitId != null) {
            UnitIDAutoValidation unitID = (UnitIDAutoValidation)getActivity().findViewById(R.id.input_unitid);
            unitID.setText(unitId);
        }
    }

    /**
     * Nothing extra is saved here. The header survives through the row written in onPause.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Reads the launch extras before the first onResume runs populateForm, which depends on them.
     * Missing keys give 0, false or null.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activity = getActivity();

        Bundle extras = getActivity().getIntent().getExtras();

        if (extras != null) {
            equipmentType = extras.getInt("EquipmentID");
            offHire = extras.getBoolean("OffHire");
            unitId = extras.getString("UnitID");
            eirNumber = extras.getString("EIR");
            startInGateDate = extras.getString("startEstimateInGateDate");
            powerTypeId = extras.getInt("PowerTypeID");
        }
    }

    /**
     * Fills the current header in place from the row whose _id equals its sequence. If no row
     * matches, the header keeps its constructor values. restoreEstimateFields ignores the return
     * value.
     */
    public EstimateHeader loadEstimate() {
        String sql = "SELECT emEquip1ID,emRelatedEquipID,emVendorRefNmbr,emRevisionNmbr,emCCMRepair,emDVIR," +
                "emVessel,emVoyage,emGensetHrs,emLessorID,emLaborRate,emMechanicID,emMemo,emHoldEstimate," +
                "emWorkCompleted,emBuyDecision,emGrade,emEstStatus,emPowerTypeID,emMskMode,emMskManufacturer," +
                "emPartsInventoryLoctn,emVStatus,emLoadEmpty" +
                " FROM estimate_header WHERE _id = " + estimate.sequence + ";";

        Cursor estimateCursor = db.rawQuery(sql, null);

        if (estimateCursor.moveToFirst()) {
            estimate.equipId = estimateCursor.getString(0);
            estimate.relatedEquipId = estimateCursor.getString(1);
            estimate.vendorRefNumber = estimateCursor.getString(2);
            estimate.revisionNumber = estimateCursor.getInt(3);

            // Only the columns for the current applicationId are read. Fields of other kinds keep
            // whatever the EstimateHeader constructor set.
            switch (estimate.applicationId) {
                case 1:
                    estimate.ccmRepair = estimateCursor.getString(4);
                    estimate.dvir = estimateCursor.getString(5);
                    break;
                case 2:
                    estimate.vessel = estimateCursor.getString(6);
                    estimate.voyage = estimateCursor.getString(7);
                    break;
                case 4:
                    estimate.gensetHours = estimateCursor.getString(8);
                    break;
            }

            // The lessor is read only for off-hire estimates, matching the off-hire checks in
            // restore and save.
            if (offHire) {
                estimate.lessorId = estimateCursor.getString(9);
            }

            estimate.laborRate = estimateCursor.getString(10);
            estimate.mechanicId = estimateCursor.getString(11);
            String memoStr = estimateCursor.getString(12);
            // Reverses the escaping done in saveFormToEstimate: the two characters backslash and n
            // become a real line break. A memo typed with a literal backslash-n therefore comes
            // back as a line break. A header row without a memo keeps it null.
            memoStr = memoStr == null ? null : memoStr.replace("\\n", "\n");
            estimate.memo = memoStr;
            estimate.holdEstimate = estimateCursor.getString(13);
            estimate.workCompleted = estimateCursor.getString(14);
            estimate.buyDecision = estimateCursor.getString(15);
            estimate.grade = estimateCursor.getInt(16);
            estimate.estStatus = estimateCursor.getInt(17);
            estimate.powerTypeId = estimateCursor.getInt(18);
            estimate.mskMode = estimateCursor.getInt(19);
            estimate.mskManufacturer = estimateCursor.getInt(20);
            estimate.partsInventoryLocation = estimateCursor.getString(21);
            estimate.vStatus = estimateCursor.getString(22);
            estimate.loadEmpty = estimateCursor.getInt(23);
        }

        estimateCursor.close();

        return null;
    }

    /**
     * On a successful capture, the image at photoUri is stamped. This assumes the host activity is
     * an EstimateContainer.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // The Handler belongs to the main thread's looper, so stamping runs as a later message
            // on that thread.
            Handler handler = new Handler();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        AppUtils.timestampImage(
                                activity,
                                photoUri,
                                ((EstimateContainer) activity).equipmentMonitor);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Only the reason spinner has a case. The SCAC layout shows for codes r or s,
     * case-insensitively, in the one client and facility combination.
     */
    @Override
    public void onItemSelected(AdapterView parent, View view, int position,
                               long id) {
        switch (parent.getId()) {
            case R.id.reason_spinner:
                if (equipmentType == 1 &&
                        AppUtils.getClientID(getActivity()).equals("087") &&
                        AppUtils.getFacilityID(getActivity()) == 400 &&
                        AppUtils.getDepotID(getActivity()) == 100 &&
                        AppUtils.getBillToClientID(getActivity()) == 556 &&
                        reasonSpinner != null &&
                        new ArrayList(Arrays.asList("r", "s")).contains(
                                ((ReasonItem) reasonSpinner.getSelectedItem()).code.toLowerCase())) {
                    View scac = getActivity().findViewById(R.id.scac_layout);
                    scac.setVisibility(View.VISIBLE);
                } else {
                    View scac = getActivity().findViewById(R.id.scac_layout);
                    // INVISIBLE hides the SCAC layout but keeps its space in the form.
                    scac.setVisibility(View.INVISIBLE);
                }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_estimate_header, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * With no container, nothing is inflated and the database isn't opened. Otherwise the
     * database, loader and rules object are created here, before any onResume needs them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }

        setHasOptionsMenu(true);

        dbHelper = new DmsDatabaseHelper(
                getActivity());
        db = dbHelper.getWritableDatabase();
        dataLoader = new DmsApi(getActivity(), db);
        fieldRules = new MaerskRepository(db);

        return inflater.inflate(R.layout.fragment_estimate_header,
                container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Closes the helper and database opened in onCreateView, unless an audit still uses them.
        if (dbHelper != null && !auditing) {
            dbHelper.close();
        }

        if (db != null && !auditing) {
            db.close();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onNothingSelected(AdapterView arg0) {

    }

    /**
     * Sends one unit ID for an audit, imports the reply into the local database, and reports the
     * result in a dialog. Setting auditing stops onDestroy from closing the database while the
     * import still uses it.
     */
    public class AuditUnitTask extends AsyncTask<String, Void, Boolean> {
        String unitId;
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            // Clearing the message stops an error from an earlier audit from showing again.
            errorMessage = null;
            auditing = true;

            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Validating Equipment");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... equipArgs) {
            try {
                unitId = equipArgs[0];
                // A null reply counts as a failure with a fixed message. An exception puts its
                // text into errorMessage instead.
                byte[] responseInput = dataLoader.fetchEquipAudit(unitId);

                if (responseInput == null) {
                    errorMessage = "An error occurred trying to audit the unit";
                    return false;
                }

                // The server reply is written into local tables, and onPostExecute then reads the
                // result from there through SubmitResponse.
                DatabaseSync.importServerData(
                        getActivity(),
                        db,
                        responseInput,
                        null);
            } catch (Exception e) {
                errorMessage = e.toString();
                Log.d("EstHdFrag", errorMessage);

                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            auditing = false;
            // A screen destroyed meanwhile, as when the device is turned, has no window left for
            // the result.
            if (getActivity() == null) {
                dbHelper.close();
                db.close();
                return;
            }
            progressDialog.dismiss();

            if (errorMessage != null) {
                Toast errorToast = Toast.makeText(
                        getActivity(),
                        errorMessage,
                        Toast.LENGTH_LONG);
                errorToast.show();
            } else {
                // Get response from response table
                SubmitResponse response = new SubmitResponse();

                if (!response.load(db)) {
                    AppUtils.showMessageDialog(
                            getActivity(),
                            "Response Error",
                            "No submission response received from server. Please contact support."
                    );
                }

                // Status is compared in lower case, so AuditPass and AUDITPASS both match. Any
                // other status shows no result dialog.
                if (response.getStatus().toLowerCase(Locale.ENGLISH).equals(
                        "auditfail")) {
                    AppUtils.showMessageDialog(
                            getActivity(),
                            "Audit Fail",
                            "Equipment " + unitId + " could not be validated");
                } else if (response.getStatus().toLowerCase(Locale.ENGLISH).equals("auditpass")) {
                    // For client 038, a pass with a client match of nomatch is still reported as a
                    // failure, naming the client the server returned.
                    if (AppUtils.getClientID(getActivity()).equals("038")) {
                        String auditCode = response.getClientMatch().toLowerCase(Locale.ENGLISH);

                        if (auditCode.equals("nomatch")) {
                            AppUtils.showMessageDialog(
                                    getActivity(),
                                    "Audit Fail",
                                    "Equipment " + unitId + " not valid for selected client.  Please select " + response.getClientName() +
                                            " as client.");
                        } else {
                            AppUtils.showMessageDialog(
                                    getActivity(),
                                    "Audit Pass",
                                    "Equipment " + unitId + " is valid");
                        }
                    } else {
                        AppUtils.showMessageDialog(
                                getActivity(),
                                "Audit Pass",
                                "Equipment " + unitId + " is valid");
                    }
                }
            }
        }
    }

    /**
     * One reason row with its display text and repair code. The same code is stored in ccmRepair.
     */
    public class ReasonItem {
        public String description;
        public String code;

        public ReasonItem(String description, String code) {
            this.description = description;
            this.code = code;
        }

        /**
         * Two items are equal when description and code both match, null-safely. That lets
         * List.indexOf in populateForm find a reason built elsewhere.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof ReasonItem)) {
                return false;
            }

            ReasonItem that = (ReasonItem)obj;

            return Objects.equals(this.description, that.description) &&
                    Objects.equals(this.code, that.code);
        }

        @Override
        public int hashCode() {
            return Objects.hash(description,
                    code);
        }
    }

    /**
     * One shift choice, where the code is stored as partsInventoryLocation and the description is
     * shown.
     */
    public class ShiftOption {
        String code;
        String description;

        public ShiftOption(String code, String description) {
            this.code = code;
            this.description = description;
        }
    }

    /**
     * One labor rate, where laborRateId is stored in the header and the description is shown.
     */
    public class LaborRateItem {
        public String description;
        public String laborRateId;

        public LaborRateItem(String description, String laborRateId) {
            this.description = description;
            this.laborRateId = laborRateId;
        }
    }

    /**
     * A fixed-list adapter. Observer registration does nothing, so the spinner is never told of
     * changes, and a new adapter is built on each populateForm instead.
     */
    private class ReasonSpinnerAdapter implements SpinnerAdapter {
        List items;

        public ReasonSpinnerAdapter(List pItems) {
            super();

            items = pItems;
        }

        /**
         * Inflates a fresh row for the closed spinner each time, ignoring convertView, and draws
         * the text in black.
         */
        public View createItemView(int position, View convertView, ViewGroup parent) {
            final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = inflater.inflate(R.layout.spinner_item, parent, false);
            TextView t = (TextView) view.findViewById(R.id.spinner_text);
            t.setTextColor(Color.BLACK);
            t.setText(((ReasonItem)items.get(position)).description);

            return view;
        }

        /**
         * An exact match wins first. With ignorecase true, a case-insensitive match is accepted
         * too. For example, "Standard" matches a search for "standard". It returns -1 when nothing
         * matches.
         */
        public int indexOfText(String search, boolean ignorecase) {
            int index = 0;

            for (ReasonItem item : (List<ReasonItem>) this.items) {
                if (item.description.equals(search)) {
                    return index;
                } else if (ignorecase
                        && item.description.equalsIgnoreCase(search)) {
                    return index;
                }
                index++;
            }

            return -1;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Reuses a row passed in for the drop-down and sets only its text, without the black
         * colour that getView applies.
         */
        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup parent) {
            if (cnvtView == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                cnvtView = inflater.inflate(R.layout.spinner_item, null);
            }

            TextView tv = (TextView) cnvtView.findViewById(R.id.spinner_text);
            ReasonItem item = (ReasonItem) items.get(position);

            tv.setText(item.description);
            return cnvtView;
        }

        // Items at Position
        @Override
        public Object getItem(int idx) {
            return items.get(idx);
        }

        @Override
        public View getView(int position, View cnvtView, ViewGroup parent) {
            return createItemView(position, cnvtView, parent);
        }

        /**
         * The position doubles as the ID, consistent with hasStableIds returning false.
         */
        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public int getItemViewType(int arg0) {
            return R.layout.spinner_item;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Reports non-empty even when the list has no items.
         */
        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver arg0) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver arg0) {

        }
    }

    /**
     * Same shape as ReasonSpinnerAdapter, over LaborRateItem descriptions. populateForm uses its
     * indexOfText to preset "straight time".
     */
    private class LaborRateSpinnerAdapter implements SpinnerAdapter {
        List items;

        public LaborRateSpinnerAdapter(List pItems) {
            super();

            items = pItems;
        }

        public View createItemView(int position, View convertView, ViewGroup parent) {
            final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = inflater.inflate(R.layout.spinner_item, parent, false);
            TextView t = (TextView) view.findViewById(R.id.spinner_text);
            t.setTextColor(Color.BLACK);
            t.setText(((LaborRateItem)items.get(position)).description);

            return view;
        }

        /**
         * Same search as ReasonSpinnerAdapter.indexOfText, over rate descriptions. It returns -1
         * when no description matches.
         */
        public int indexOfText(String search, boolean ignorecase) {
            int index = 0;

            for (LaborRateItem item : (List<LaborRateItem>) this.items) {
                if (item.description.equals(search)) {
                    return index;
                } else if (ignorecase
                        && item.description.equalsIgnoreCase(search)) {
                    return index;
                }
                index++;
            }

            return -1;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup parent) {
            if (cnvtView == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                cnvtView = inflater.inflate(R.layout.spinner_item, null);
            }

            TextView tv = (TextView) cnvtView.findViewById(R.id.spinner_text);
            LaborRateItem item = (LaborRateItem) items.get(position);

            tv.setText(item.description);
            return cnvtView;
        }

        // Items at Position
        @Override
        public Object getItem(int idx) {
            return items.get(idx);
        }

        @Override
        public View getView(int position, View cnvtView, ViewGroup parent) {
            return createItemView(position, cnvtView, parent);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public int getItemViewType(int arg0) {
            return R.layout.spinner_item;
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

        @Override
        public void registerDataSetObserver(DataSetObserver arg0) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver arg0) {

        }
    }

    /**
     * Same shape over ShiftOption descriptions. It has no text search, because shifts are found by
     * code with indexOfShiftCode.
     */
    private class ShiftSpinnerAdapter implements SpinnerAdapter {
        List items;

        public ShiftSpinnerAdapter(List pItems) {
            super();

            items = pItems;
        }

        public View createItemView(int position, View convertView, ViewGroup parent) {
            final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = inflater.inflate(R.layout.spinner_item, parent, false);
            TextView t = (TextView) view.findViewById(R.id.spinner_text);
            t.setTextColor(Color.BLACK);
            t.setText(((ShiftOption)items.get(position)).description);

            return view;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup parent) {
            if (cnvtView == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                cnvtView = inflater.inflate(R.layout.spinner_item, null);
            }

            TextView tv = (TextView) cnvtView.findViewById(R.id.spinner_text);
            ShiftOption item = (ShiftOption) items.get(position);

            tv.setText(item.description);
            return cnvtView;
        }

        // Items at Position
        @Override
        public Object getItem(int idx) {
            return items.get(idx);
        }

        @Override
        public View getView(int position, View cnvtView, ViewGroup parent) {
            return createItemView(position, cnvtView, parent);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public int getItemViewType(int arg0) {
            return R.layout.spinner_item;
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

        @Override
        public void registerDataSetObserver(DataSetObserver arg0) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver arg0) {

        }
    }

    /**
     * Same shape over mode items, showing ModeDescription. Positions match modeList, which
     * indexOfMode searches.
     */
    private class ModeSpinnerAdapter implements SpinnerAdapter {
        List items;

        public ModeSpinnerAdapter(List pItems) {
            super();

            items = pItems;
        }

        public View createItemView(int position, View convertView, ViewGroup parent) {
            final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = inflater.inflate(R.layout.spinner_item, parent, false);

            TextView t = (TextView) view.findViewById(R.id.spinner_text);
            t.setTextColor(Color.BLACK);
            t.setText(((MaerskModeInfo)items.get(position)).ModeDescription);

            return view;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup parent) {
            if (cnvtView == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                cnvtView = inflater.inflate(R.layout.spinner_item, null);
            }

            TextView tv = (TextView) cnvtView.findViewById(R.id.spinner_text);
            MaerskModeInfo item = (MaerskModeInfo) items.get(position);

            tv.setText(item.ModeDescription);
            return cnvtView;
        }

        // Items at Position
        @Override
        public Object getItem(int idx) {
            return items.get(idx);
        }

        @Override
        public View getView(int position, View cnvtView, ViewGroup parent) {
            return createItemView(position, cnvtView, parent);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public int getItemViewType(int arg0) {
            return R.layout.spinner_item;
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

        @Override
        public void registerDataSetObserver(DataSetObserver arg0) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver arg0) {

        }
    }

    /**
     * Same shape over manufacturer items, showing MfgDescription. Positions match mfgList, which
     * indexOfMfg searches.
     */
    private class MfgSpinnerAdapter implements SpinnerAdapter {
        List items;

        public MfgSpinnerAdapter(List pItems) {
            super();

            items = pItems;
        }

        public View createItemView(int position, View convertView, ViewGroup parent) {
            final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = inflater.inflate(R.layout.spinner_item, parent, false);
            TextView t = (TextView) view.findViewById(R.id.spinner_text);
            t.setTextColor(Color.BLACK);
            t.setText(((MaerskMfgInfo)items.get(position)).MfgDescription);

            return view;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup parent) {
            if (cnvtView == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                cnvtView = inflater.inflate(R.layout.spinner_item, null);
            }

            TextView tv = (TextView) cnvtView.findViewById(R.id.spinner_text);
            MaerskMfgInfo item = (MaerskMfgInfo) items.get(position);

            tv.setText(item.MfgDescription);
            return cnvtView;
        }

        // Items at Position
        @Override
        public Object getItem(int idx) {
            return items.get(idx);
        }

        @Override
        public View getView(int position, View cnvtView, ViewGroup parent) {
            return createItemView(position, cnvtView, parent);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public int getItemViewType(int arg0) {
            return R.layout.spinner_item;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * As in the other adapters, this reports non-empty even when queryManufacturers returned
         * no items.
         */
        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver arg0) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver arg0) {

        }
    }
}
