/*
 * Sets up an inspection form inside the host activity's layout, titles it by equipment type, and
 * stores what the user typed in the inspection_header table. onCreateView opens a writable
 * database. onActivityCreated then reads the EquipmentID extra, shows or hides fields, loads
 * prefix suggestions from equipment_prefix, and builds a SessionInfo header. Both
 * onSaveInstanceState and onDestroyView copy the inputs into that header and rewrite the table.
 * Views are found through getActivity(), so they must already be in the activity's view tree when
 * onActivityCreated runs.
 */
package app.api;

import app.data.DeviceInfo;
import app.data.SessionInfo;
import app.dms.DmsDatabaseHelper;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valnelio.dmsv2.R;
import com.valnelio.dmsv2.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class InspectionFragment extends Fragment implements AdapterView.OnItemSelectedListener {
    /**
     * The value stays 0 until onActivityCreated reads the EquipmentID extra. Type 1 is titled
     * Chassis and type 2 Dry Container, and only these two types bind the prefix, FMCSA and memo
     * inputs.
     */
    private int equipmentType = 0;
    private AutoCompleteTextView equipmentPrefixInput;
    EditText fmcsaDateInput;
    EditText memoInput;
    DeviceInfo serialProvider;
    private DmsDatabaseHelper dbHelper;
    /**
     * Opened in onCreateView, then shared by loadPrefixes, saveInspectionHeader and the
     * clearInspectionInfo call in onActivityCreated.
     */
    private SQLiteDatabase database;
    /**
     * Null until onActivityCreated builds it.
     */
    private SessionInfo inspectionHeader = null;
    private AutoCompleteTextView scacInput;
    private AutoCompleteTextView licensePlateInput;
    private AutoCompleteTextView truckNumberInput;

    /**
     * Hides the FMCSA date label and input. It runs only for equipment type 2.
     */
    private void hideDryContainerFields() {
        TextView fmcsa = (TextView) getActivity().findViewById(R.id.lbFMCSADate);
        fmcsa.setVisibility(View.GONE);

        EditText fmcsaText = (EditText) getActivity().findViewById(R.id.txtFMCSADate);
        fmcsaText.setVisibility(View.GONE);
    }

    /**
     * Runs for every equipment type. collectFormInput still reads memoInput's text even while the
     * memo input is hidden.
     */
    private void hideAuxiliaryFields() {
        TextView clientSerial = (TextView) getActivity().findViewById(R.id.lbSerialNmbr);
        clientSerial.setVisibility(View.GONE);

        EditText memo = (EditText) getActivity().findViewById(R.id.txtMemo);
        memo.setVisibility(View.GONE);
    }

    /**
     * The current-equipment label and input are hidden for every equipment type.
     */
    private void hideBaseFields() {
        TextView currentEquip = (TextView) getActivity().findViewById(R.id.lbCurrentEquip);
        currentEquip.setVisibility(View.GONE);
        AutoCompleteTextView editText = (AutoCompleteTextView) getActivity().findViewById(R.id.txtCurrentEquip);
        editText.setVisibility(View.GONE);
    }

    // Replaces the stored inspection header with the current one.
    private void saveInspectionHeader() {
        // Deleting every row first means the table holds only the header inserted next.
        this.database.delete("inspection_header", null, null);

        ContentValues values = new ContentValues();
        values.put("_id", this.inspectionHeader.id);
        values.put("imClientID", this.inspectionHeader.clientId);
        values.put("imClientName", this.inspectionHeader.clientName);
        values.put("imVendorID", this.inspectionHeader.vendorId);
        values.put("imVendorName", this.inspectionHeader.vendorName);
        values.put("imDepotID", this.inspectionHeader.depotId);
        values.put("imDepotName", this.inspectionHeader.depotName);
        values.put("imInspectionRefNmbr", this.inspectionHeader.inspectionRefNumber);
        values.put("imIssuedByID", this.inspectionHeader.issuedById);
        values.put("imInspectionDate", this.inspectionHeader.inspectionDate);
        values.put("application_id", this.inspectionHeader.applicationId);
        values.put("imEquip1ID", this.inspectionHeader.equipId);
        values.put("imRelatedEquipID", this.inspectionHeader.relatedEquipId);
        values.put("imMemo", this.inspectionHeader.memo);
        values.put("imFacilityID", this.inspectionHeader.facilityId);
        values.put("imFacilityName", this.inspectionHeader.facilityName);
        values.put("imDMSFacilityID", this.inspectionHeader.dmsFacilityId);
        values.put("imBillToClientID", this.inspectionHeader.billToId);
        values.put("imBillToClientName", this.inspectionHeader.billToClientName);
        values.put("imSubmissionType", this.inspectionHeader.submissionType);
        values.put("imClientSerialNumber", this.inspectionHeader.clientSerialNumber);
        values.put("imFMCSADate", this.inspectionHeader.fmcsaDate);
        values.put("imScacCode", this.inspectionHeader.scacCode);
        values.put("imLicensePlate", this.inspectionHeader.licensePlate);
        values.put("imTruckNumber", this.inspectionHeader.truckNumber);

        // SQLiteDatabase.insert reports failure by returning -1 rather than by throwing.
        this.database.insert("inspection_header", null, values);
    }

    /**
     * Requires onActivityCreated and onCreateView to have run. The header and database are created
     * there, and the prefix, FMCSA, memo and serial inputs are assigned only for equipment types 1
     * and 2. onSaveInstanceState and onDestroyView both call this, so each run rewrites the stored header.
     */
    private void collectFormInput() {
        // Upper-casing with the English locale keeps the result independent of the device locale.
        this.inspectionHeader.equipId = this.equipmentPrefixInput.getText().toString().toUpperCase(Locale.ENGLISH);

        // The FMCSA date is taken only when applicationId is 1 and the field is non-empty. An
        // empty field leaves whatever date the header already holds.
        if (this.inspectionHeader.applicationId == 1 && !this.fmcsaDateInput.getText().toString().isEmpty()) {
            this.inspectionHeader.fmcsaDate = this.fmcsaDateInput.getText().toString();
        }

        // Line breaks are stored as a literal "\n" sequence.
        String memo = this.memoInput.getText().toString().replace("\n", "\\n");
        this.inspectionHeader.memo = memo;
        // Falls back to the device id when no serial number is available.
        if (this.serialProvider.getSerialNumber() != null) {
            this.inspectionHeader.clientSerialNumber = this.serialProvider.getSerialNumber();
        } else {
            this.inspectionHeader.clientSerialNumber = this.serialProvider.getDeviceId();
        }

        this.inspectionHeader.scacCode = this.scacInput.getText().toString();
        this.inspectionHeader.licensePlate = this.licensePlateInput.getText().toString();
        this.inspectionHeader.truckNumber = this.truckNumberInput.getText().toString();

        // Each call persists at once, so the stored header reflects the form as of the last state
        // save or view teardown.
        saveInspectionHeader();
    }

    /**
     * Makes the FMCSA date label and input visible. It runs only for equipment type 1.
     */
    private void showChassisFields() {
        TextView fmcsa = (TextView) getActivity().findViewById(R.id.lbFMCSADate);
        fmcsa.setVisibility(View.VISIBLE);

        EditText fmcsaText = (EditText) getActivity().findViewById(R.id.txtFMCSADate);
        fmcsaText.setVisibility(View.VISIBLE);
    }

    private List loadPrefixes(int applicationId) {
        List list = new ArrayList<>();
        // The int id is concatenated straight into the SQL, and DISTINCT drops repeated
        // descriptions.
        String SQL = "SELECT DISTINCT description FROM equipment_prefix WHERE application_id = " + applicationId + ";";
        Cursor cursor = this.database.rawQuery(SQL, null);
        // With no rows, moveToFirst returns false, so an empty list is returned and the prefix
        // input shows no suggestions.
        if (cursor.moveToFirst()) {
            do {
                list.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }

        cursor.close();
        return list;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // super runs first. The inputs are then written to the database, not to the bundle, so the
        // saved state lives in inspection_header.
        collectFormInput();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void resetSession() {
        AppUtils.showCancelInspectionDialog(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Intent intent = getActivity().getIntent();
        Bundle bundle = intent.getExtras();
        // With no extras, or without the EquipmentID key, equipmentType stays 0. That gives the
        // plain title "Inspection", no prefix list and no type-specific inputs.
        if (bundle != null) {
            this.equipmentType = bundle.getInt("EquipmentID");
        }

        hideBaseFields();
        hideAuxiliaryFields();

        String sTitle = "";
        // For example, type 1 gives "Chassis Inspection" with the FMCSA date visible, and type 2
        // gives "Dry Container Inspection" with it hidden.
        if (this.equipmentType == 1) {
            sTitle = "Chassis ";
            showChassisFields();
        } else if (this.equipmentType == 2) {
            hideDryContainerFields();
            sTitle = "Dry Container ";
        }

        if (this.equipmentType == 1 || this.equipmentType == 2) {
            List prefixes = loadPrefixes(this.equipmentType);

            this.equipmentPrefixInput = (AutoCompleteTextView) getActivity().findViewById(R.id.txtEquip);
            this.fmcsaDateInput = (EditText) getActivity().findViewById(R.id.txtFMCSADate);
            this.memoInput = (EditText) getActivity().findViewById(R.id.txtMemo);

            this.serialProvider = new DeviceInfo(getActivity());
            // Each suggestion row uses the session_view layout.
            ArrayAdapter adapter = new ArrayAdapter<>(getActivity(), R.layout.session_view, prefixes);
            this.equipmentPrefixInput.setAdapter(adapter);
        }

        this.scacInput = (AutoCompleteTextView) getActivity().findViewById(R.id.txtSCACCode);
        this.licensePlateInput = (AutoCompleteTextView) getActivity().findViewById(R.id.txtLicensePlate);
        this.truckNumberInput = (AutoCompleteTextView) getActivity().findViewById(R.id.txtTruckNumber);

        sTitle = sTitle + "Inspection";
        TextView title = (TextView) getActivity().findViewById(R.id.lbSession);
        title.setText(sTitle);

        title = (TextView) getActivity().findViewById(R.id.txtFacility);
        title.setText(AppUtils.getFacilityName(getActivity()));

        title = (TextView) getActivity().findViewById(R.id.txtDepot);
        title.setText(AppUtils.getDepotName(getActivity()));

        title = (TextView) getActivity().findViewById(R.id.txtBillTo);
        title.setText(AppUtils.getBillToClientName(getActivity()));

        // Built from the activity and the equipment type. collectFormInput later overwrites its
        // input-backed fields.
        this.inspectionHeader = new SessionInfo(getActivity(), this.equipmentType);
        // A stored new-estimate value of 0 is changed to 2, the picture-resized flag is cleared,
        // and stored inspection info is cleared through the database opened in onCreateView. Any
        // other value skips this reset.
        if (AppUtils.getIsNewEstimate(getActivity()) == 0) {
            AppUtils.setIsNewEstimate(getActivity(), 2);
            AppUtils.setPictureReSized(getActivity(), false);
            AppUtils.clearInspectionInfo(getActivity(), this.database, true);
        }
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container the fragment returns null, so neither the helper nor the database is
        // opened.
        if (container == null) {
            return null;
        } else {
            setHasOptionsMenu(false);
            this.dbHelper = new DmsDatabaseHelper(getActivity());
            this.database = this.dbHelper.getWritableDatabase();
            return inflater.inflate(R.layout.estimate_layout, container, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both are null-checked because onCreateView skips opening them when the container is null.
        if (this.dbHelper != null) {
            this.dbHelper.close();
        }

        if (this.database != null) {
            this.database.close();
        }
    }

    @Override
    public void onDestroyView() {
        // The inputs are collected before super tears the view down, while they are still
        // readable.
        collectFormInput();
        super.onDestroyView();
    }
}
