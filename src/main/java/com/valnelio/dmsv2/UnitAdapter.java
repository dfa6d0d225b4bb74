/*
 * Feeds a RecyclerView entry form. Row 0 holds the driver and customer fields, one editable row
 * follows for each Unit, Chassis or Genset in the units list, and a final row holds the add
 * button. Each row holder fills its widgets from a model object in a bind method, and builds a new
 * model object back from those widgets. onViewRecycled and saveAndValidate write those objects
 * into the shared list, then validate checks the list and sets errorMessage. Spinner choices come
 * from the SQLite database through the load*Options methods, and most of these lists start with a
 * placeholder entry that validate rejects.
 */
package com.valnelio.dmsv2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valnelio.dmsv2.ObjectModels.Chassis;
import com.valnelio.dmsv2.ObjectModels.Genset;
import com.valnelio.dmsv2.ObjectModels.Unit;
import com.valnelio.dmsv2.ObjectModels.UnitBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

public class UnitAdapter extends RecyclerView.Adapter {
    /**
     * Holds Unit, Chassis and Genset objects, and list index i is shown at adapter position i + 1.
     * Every element must be a UnitBase, because getDriverLicense, getDriverState and validate cast
     * each element to it.
     */
    private ArrayList units;

    /**
     * Assigned in onAttachedToRecyclerView().
     */
    RecyclerView recyclerView;

    /**
     * These three fields keep the driver row's values between binds. bindFooter reads them and
     * onViewRecycled writes them back. The customer spinner listener also updates customerId as
     * soon as a customer is picked.
     */
    public String driverChassis;
    public String driverName;
    public int customerId;

    /**
     * validate sets this to the message of the first rule that fails. A successful run leaves any
     * earlier message in place.
     */
    public String errorMessage;

    // Driver name last read from a unit row
    private String notes;
    /**
     * The size, usage and customer loaders read from this database, and bindUnit passes it to
     * loadApplicationOptions.
     */
    private final SQLiteDatabase database;

    /**
     * Each AddButtonViewHolder attaches this listener to its button once, when the holder is
     * built.
     */
    private final View.OnClickListener buttonClickListener;

    // MMYY
    private final Pattern manufacturerDatePattern;

    // MMDDYY
    private final Pattern fmcsaDatePattern;

    /**
     * The list reference itself is stored, so later writes through onViewRecycled change the
     * caller's list.
     */
    UnitAdapter(ArrayList units, String driverChassis, SQLiteDatabase db, View.OnClickListener buttonClickListener, int customerId, String driverName) {
        this.units = units;
        this.database = db;
        this.buttonClickListener = buttonClickListener;
        this.customerId = customerId;
        this.driverName = driverName;
        this.driverChassis = driverChassis;

        // The month must be 01 to 12, followed by any two digits. With the ^ and $ anchors, find()
        // must match the whole text: '0324' matches, but '1324' and '324' do not.
        manufacturerDatePattern = Pattern.compile("^(0[1-9]|1[0-2])([0-9]{2})$");
        // The format is month 01 to 12, day 01 to 31, then a two-digit year. Each part is
        // range-checked on its own, so '031524' and '023124' both match the pattern, while '15'
        // does not.
        fmcsaDatePattern = Pattern.compile("^(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])([0-9]{2})$");
    }

    /**
     * Counts model objects only, while getItemCount adds the driver row and the add button row to
     * this number.
     */
    public int getUnitCount() {
        return this.units.size();
    }

    // Position 0 is the driver info row, the last position is the add button row.
    @Override
    public int getItemViewType(int position) {
        // Example with units [Unit, Chassis]. Position 0 gives 101. Position 1 reads units.get(0)
        // and gives 2. Position 2 reads units.get(1) and gives 1. Position 3 equals size + 1 and
        // gives 100.
        if (position == 0) {
            return 101;
        }
        if (position == units.size() + 1) {
            return 100;
        }

        // The Genset test runs before the Chassis test. Any object that is neither falls through
        // to 2, which onBindViewHolder binds as a Unit.
        if (units.get(position - 1) instanceof Genset) {
            return 4;
        }

        if (units.get(position - 1) instanceof Chassis) {
            return 1;
        }
        return 2;
    }

    @Override
    public int getItemCount() {
        // The count is two more than the number of models: one driver row at 0 and one add button
        // row at the end. An empty list still shows both rows.
        return units.size() + 2;
    }

    /**
     * This is the same list the adapter edits, not a copy, so onViewRecycled() replaces items in it.
     */
    public ArrayList getUnits() {
        return units;
    }

    /**
     * No notify call is made here, so rows already on screen keep their old data until the adapter
     * is notified.
     */
    public void setUnits(ArrayList units) {
        this.units = units;
    }

    /**
     * This holder has no bind step. The click listener is set once in the constructor and stays
     * for the holder's life.
     */
    public class AddButtonViewHolder extends RecyclerView.ViewHolder {
        public AddButtonViewHolder(View itemView) {
            super(itemView);

            Button addButton = itemView.findViewById(R.id.addUnitButton);
            addButton.setOnClickListener(buttonClickListener);
        }
    }

    /**
     * Edits one Unit row. bindUnit fills the widgets from a Unit, and toUnit reads them back into
     * a new Unit.
     */
    public class UnitViewHolder extends RecyclerView.ViewHolder {
        private final FocusingSpinner equipTypeSpinner;
        private final CheckBox holdCheckBox;

        private final Spinner sizeSpinner;
        private final Spinner conditionSpinner;
        private final CheckBox loadedCheckBox;
        private final Spinner usageSpinner;
        private final TextView numberView;
        private final EditText holdReasonField;
        private final EditText manufacturerField;
        private final EditText manufacturerDateField;
        private final EditText gradeField;
        private final EditText cscInspectionField;
        private final EditText driverNameField;
        private final EditText sealField;
        private final EditText weightField;
        private final EditText bookingNumberField;
        private final CheckBox pretripCheckBox;
        private final EditText notesField;

        public UnitViewHolder(View itemView) {
            super(itemView);
            
            equipTypeSpinner = itemView.findViewById(R.id.equipmentSpinner);
            sizeSpinner = itemView.findViewById(R.id.sizeSpinner);
            conditionSpinner = itemView.findViewById(R.id.rowConditionSpinner);
            usageSpinner = itemView.findViewById(R.id.rowUsageSpinner);
            numberView = itemView.findViewById(R.id.unitNumber);
            holdReasonField = itemView.findViewById(R.id.unitHoldReason);
            manufacturerField = itemView.findViewById(R.id.unitManufacturer);
            manufacturerDateField = itemView.findViewById(R.id.unitManufacturerDate);
            gradeField = itemView.findViewById(R.id.unitGrade);
            cscInspectionField = itemView.findViewById(R.id.rowCscInspectionDate);
            driverNameField = itemView.findViewById(R.id.unitDriverName);
            sealField = itemView.findViewById(R.id.rowSeal);
            weightField = itemView.findViewById(R.id.rowGrossWeight);
            bookingNumberField= itemView.findViewById(R.id.rowBookingNumber);
            holdCheckBox= itemView.findViewById(R.id.unitIsHold);
            pretripCheckBox= itemView.findViewById(R.id.unitPretrip);
            notesField= itemView.findViewById(R.id.unitNotes);
            loadedCheckBox= itemView.findViewById(R.id.unitIsLoaded);
        }

        /**
         * This builds a new Unit from the row's widgets. Every spinner except the size spinner must
         * have a selected item, because those selections are cast and read without a null check.
         * An empty size list gives the code "".
         */
        public Unit toUnit() {
            // onViewRecycled and saveAndValidate call this for each unit row, so notes ends up
            // holding the driver name text of the last unit row read. getNotes returns that value.
            notes = driverNameField.getText().toString();

            // The loaded checkbox is passed inverted. This mirrors bindUnit, which checks the box
            // when unit.isEmpty is false.
            return new Unit(
                    numberView.getText().toString(),
                    sizeSpinner.getSelectedItem() == null ? "" : ((CodeOption)sizeSpinner.getSelectedItem()).optionCode,
                    ((CodeOption) conditionSpinner.getSelectedItem()).optionCode,
                    notesField.getText().toString(),
                    holdCheckBox.isChecked(),
                    holdReasonField.getText().toString(),
                    !loadedCheckBox.isChecked(),
                    sealField.getText().toString(),
                    ((CodeOption)usageSpinner.getSelectedItem()).optionCode,
                    gradeField.getText().toString(),
                    manufacturerField.getText().toString(),
                    manufacturerDateField.getText().toString(),
                    cscInspectionField.getText().toString(),
                    driverNameField.getText().toString(),
                    ((IdOption)equipTypeSpinner.getSelectedItem()).optionId,
                    weightField.getText().toString(),
                    bookingNumberField.getText().toString(),
                    pretripCheckBox.isChecked()


                    );
        }

        /**
         * The size adapter of the current binding is kept as a field, so the equipment listener
         * clears and refills whichever adapter bindUnit attached last. Its list comes from
         * loadSizeOptions as a resizable ArrayList, which clear and addAll need.
         */
        CodeOptionAdapter sizeOptions;

        /**
         * New equipment, condition, usage and size adapters are built on every bind, so each bind
         * runs the application, usage and size queries again.
         */
        void bindUnit(Unit unit) {
            numberView.setText(unit.number);
            holdReasonField.setText(unit.holdReason);
            manufacturerField.setText(unit.manufacturer);
            manufacturerDateField.setText(unit.manufacturerDate);
            gradeField.setText(unit.grade);
            cscInspectionField.setText(unit.cscInspection);
            driverNameField.setText(unit.driverName);
            sealField.setText(unit.seal);
            weightField.setText(unit.weight);
            bookingNumberField.setText(unit.bookingNumber);
            notesField.setText(unit.notes);
            holdCheckBox.setChecked(unit.isHold);
            // The hold listener is attached after setChecked, and the enabled state is then set
            // directly. The reason field therefore matches the bound hold value whether or not a
            // listener fired during setChecked.
            holdCheckBox.setOnCheckedChangeListener((compoundButton, b) -> holdReasonField.setEnabled(b));
            holdReasonField.setEnabled(holdCheckBox.isChecked());
            pretripCheckBox.setChecked(unit.pretripNeeded);
            loadedCheckBox.setChecked(!unit.isEmpty);

            // This list holds only application ids 2 and 3, preceded by an id 0 placeholder when
            // the query returns any row.
            IdOptionAdapter typeAdapter = new IdOptionAdapter(this.itemView.getContext(), R.layout.spinner_item, loadApplicationOptions(database));
            equipTypeSpinner.setAdapter(typeAdapter);

            CodeOptionAdapter conditionOptions = new CodeOptionAdapter(this.itemView.getContext(), R.layout.spinner_item, statusOptions());
            conditionSpinner.setAdapter(conditionOptions);

            CodeOptionAdapter usageOptions = new CodeOptionAdapter(this.itemView.getContext(), R.layout.spinner_item, loadUsageOptions());
            usageSpinner.setAdapter(usageOptions);

            // With a chosen type, sizes are loaded for that type. With 0, the equiptype = 0 query
            // is used; if it has no rows, the size spinner is empty and toUnit gives an empty size
            // code.
            if (unit.equipType != 0) {
                // indexOf works because IdOption equality compares optionId only, so a probe with
                // an empty label finds the matching entry. It returns -1 when the id is absent.
                equipTypeSpinner.setSelection(((IdOptionAdapter) equipTypeSpinner.getAdapter()).getItems().indexOf(new IdOption(unit.equipType, "")));
                sizeOptions = new CodeOptionAdapter(this.itemView.getContext(), R.layout.spinner_item, loadSizeOptions(unit.equipType));
            } else {
                sizeOptions = new CodeOptionAdapter(this.itemView.getContext(), R.layout.spinner_item, loadSizeOptions(0));
            }

            sizeSpinner.setAdapter(sizeOptions);

            // Reload the size choices whenever the equipment type changes
            equipTypeSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener(){

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // The listener restores the size the model was bound with, not the one the
                    // user last picked. Example: if unit.size is '20' and the newly chosen type
                    // has no '20' entry, indexOf returns -1.
                    String unitSize = unit.size;
                    sizeSpinner.setSelection(0);
                    // clear and addAll change the same list that getItems returns, so the indexOf
                    // two lines below searches the reloaded entries. typeAdapter.items.get(i)
                    // gives the id for the picked equipment position.
                    sizeOptions.clear();
                    sizeOptions.addAll(loadSizeOptions(((IdOption) typeAdapter.items.get(i)).optionId));
                    sizeSpinner.setSelection(((CodeOptionAdapter) sizeSpinner.getAdapter()).getItems().indexOf(new CodeOption(unitSize == null ? "": unitSize, "")));
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            // The equipment selection is repeated now that the listener is attached. A unit with
            // equipType 0 maps to the placeholder at index 0 when the list is non-empty.
            equipTypeSpinner.setSelection(((IdOptionAdapter) equipTypeSpinner.getAdapter()).getItems().indexOf(new IdOption(unit.equipType, "")));
            // Null codes become '' before the probe is built, because indexOf calls equals on the
            // probe, and CodeOption.equals dereferences the probe's optionCode. An unknown code
            // gives -1.
            usageSpinner.setSelection(((CodeOptionAdapter) usageSpinner.getAdapter()).getItems().indexOf(new CodeOption(unit.usage == null ? "": unit.usage, "")));
            conditionSpinner.setSelection(((CodeOptionAdapter) conditionSpinner.getAdapter()).getItems().indexOf(new CodeOption(unit.inCondition == null ? "" : unit.inCondition, "")));
            // The size is selected last, against the adapter bindUnit just attached, using the
            // same null-to-'' rule.
            sizeSpinner.setSelection(((CodeOptionAdapter) sizeSpinner.getAdapter()).getItems().indexOf(new CodeOption(unit.size == null ? "" : unit.size, "")));

        }
    }



    /**
     * A spinner entry with a numeric id. Equality and hash use only the id, so bind code can find
     * an entry from a model value using a probe with a blank label.
     */
    public class IdOption {
        int optionId;
        String optionLabel;

        IdOption(int id, String label) {
            optionId = id;
            optionLabel = label;
        }


        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof IdOption)) return false;
            IdOption option = (IdOption) o;
            return optionId == option.optionId;
        }

        @Override
        public int hashCode() {
            return Objects.hash(optionId);
        }
    }


    /**
     * A spinner entry keyed by a string code. Equality and hash use only optionCode, which must be
     * non-null on the object whose equals is called.
     */
    public class CodeOption {
        String optionCode;
        String optionLabel;

        CodeOption(String code, String label) {
            optionCode = code;
            optionLabel = label;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof CodeOption)) return false;
            CodeOption option = (CodeOption) o;
            return optionCode.equals(option.optionCode);
        }

        @Override
        public int hashCode() {
            return Objects.hash(optionCode);
        }
    }

    /**
     * An ArrayAdapter that shows each IdOption's optionLabel instead of its toString text.
     * getItems returns the same list given to the constructor, so bind code can search the
     * adapter's entries with indexOf.
     */
    public class IdOptionAdapter extends ArrayAdapter {

        private List items;

        public IdOptionAdapter(Context context, int resId, List items) {
            super(context, resId, items);
            this.items = items;
        }

        List getItems() {
            return this.items;
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            // Drop-down rows reuse getView, so they use the same spinner_item layout and also show
            // labels.
            return getView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // super.getView casts the row to TextView, so the layout passed as resId must have a
            // TextView root.
            TextView tv=(TextView) super.getView(position, convertView, parent);
            tv.setText(((IdOption)items.get(position)).optionLabel);
            return tv;
        }
    }

    /**
     * Mirrors IdOptionAdapter for CodeOption entries. The equipment listener clears and refills
     * one of these adapters, so the list it wraps must be resizable in that case.
     */
    public class CodeOptionAdapter extends ArrayAdapter {
        private List items;

        public CodeOptionAdapter(Context context, int resId, List items) {
            super(context, resId, items);
            this.items = items;
        }

        List getItems() {
            return this.items;
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            return getView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv=(TextView) super.getView(position, convertView, parent);
            tv.setText(((CodeOption)items.get(position)).optionLabel);
            return tv;
        }
    }

    /**
     * These are fixed condition choices, where 'SEL' marks no choice and validate rejects it.
     * Arrays.asList returns a fixed-size list, so adapters built on it must never be cleared or
     * added to.
     */
    private List statusOptions() {
        return Arrays.asList(new CodeOption("SEL", "<select>"),
                new CodeOption("AV","Available"),
                new CodeOption("UN", "Unavailable"),
                new CodeOption("DM","Damaged"),
                new CodeOption("SA","For Sale"),
                new CodeOption("AS", "As Is")
        );
    }

    /**
     * Returns an empty list when no equipsize row matches. Otherwise a '' placeholder comes first,
     * then one entry per row, with the code taken from sizetype and the label from description.
     */
    private List loadSizeOptions(int typeId) {
        List options = new ArrayList();

        String sql = "SELECT sizetype,description FROM equipsize WHERE equiptype = " + typeId + ";";

        Cursor c = database.rawQuery(sql, null);
        boolean found = c.moveToFirst();
        if (found) {
            options.add(new CodeOption("", "<select>"));
            do {
                options.add(new CodeOption(c.getString(0),
                        c.getString(1)
                ));
            } while(c.moveToNext());
        }

        c.close();

        return options;
    }

    /**
     * Only ids 2 and 3 are read, in id order. The id 0 placeholder, which validate rejects, is
     * added only when at least one row exists.
     */
    private List loadApplicationOptions(SQLiteDatabase db) {
        List options = new ArrayList();

        String sql = "SELECT id AS value, description AS text FROM application WHERE id IN (2, 3) ORDER BY id";

        Cursor c = db.rawQuery(sql, null);
        boolean found = c.moveToFirst();
        if (found) {
            options.add(new IdOption(0, "<Select>"));
            do {
                options.add(new IdOption(c.getInt(0), c.getString(1)));
            } while(c.moveToNext());
        }

        c.close();

        return options;
    }

    /**
     * The first two columns of SELECT * are read as code and label, so this depends on the column
     * order of ingate_usage. The '' placeholder is added only when the table has rows.
     */
    private List loadUsageOptions() {
        List options = new ArrayList();

        String sql = "SELECT * FROM ingate_usage";

        Cursor c = database.rawQuery(sql, null);
        boolean found = c.moveToFirst();
        if (found) {
            options.add(new CodeOption("", "<select>"));
            do {
                options.add(new CodeOption(c.getString(0), c.getString(1)));
            } while(c.moveToNext());
        }

        c.close();

        return options;
    }

    /**
     * Builds customer choices for one facility and location, ordered by name. A code 0 placeholder
     * comes first when any row matches, and an empty list is returned otherwise.
     */
    public ArrayList loadCustomerOptions(int depotId, int yardId) {

        ArrayList arrayList = new ArrayList();

        String sql = "SELECT DISTINCT BillToClientID,BillToClientName,TariffID FROM user_locations WHERE FacilityID = " + depotId + " AND LocationID = "
                + yardId + " ORDER BY BillToClientName";

        Cursor c = database.rawQuery(sql, null);
        boolean found = c.moveToFirst();
        if (found) {
            arrayList.add(new InGateEquipmentInfoV3.Option(0, "<Select Customer>"));
            do {
                arrayList.add(
                        new InGateEquipmentInfoV3.Option(
                                c.getInt(0),
                                c.getString(1)
                        )
                );
            } while(c.moveToNext());
        }

        c.close();

        return arrayList;
    }

    /**
     * Edits one Chassis row. Its size list is always loaded with equiptype 1, which is also the
     * view type getItemViewType returns for a Chassis.
     */
    public class ChassisViewHolder extends RecyclerView.ViewHolder {

        private final Spinner sizeSpinner;
        private final Spinner conditionSpinner;
        private final TextView numberView;
        private final CheckBox holdCheckBox;
        private final EditText holdReasonField;
        private final EditText manufacturerField;
        private final EditText manufacturerDateField;
        private final EditText vinField;
        private final EditText licenseNumberField;
        private final EditText licenseStateField;
        private final EditText licenseExpirationField;
        private final EditText fmcsaDateField;
        private final CheckBox dismountCheckBox;
        private final CheckBox fmcsaProblemCheckBox;
        private final EditText notesField;
        private final EditText driverLicenseField;
        private final EditText driverStateField;

        public ChassisViewHolder(View itemView) {
            super(itemView);

            sizeSpinner = itemView.findViewById(R.id.chassisSizeSpinner);
            conditionSpinner = itemView.findViewById(R.id.chassisConditionSpinner);
            numberView = itemView.findViewById(R.id.chassisNumber);
            holdReasonField = itemView.findViewById(R.id.chassisHoldReason);
            manufacturerField = itemView.findViewById(R.id.chassisManufacturer);
            manufacturerDateField = itemView.findViewById(R.id.chassisManufacturerDate);
            vinField = itemView.findViewById(R.id.chassisVin);
            licenseNumberField = itemView.findViewById(R.id.chassisLicenseNumber);
            licenseStateField= itemView.findViewById(R.id.rowLicenseState);
            driverLicenseField = itemView.findViewById(R.id.chassisDriverLicenseNumber);
            driverStateField = itemView.findViewById(R.id.chassisDriverLicenseState);
            licenseExpirationField= itemView.findViewById(R.id.rowLicenseExpiration);
            fmcsaDateField = itemView.findViewById(R.id.rowFmcsaDate);
            notesField = itemView.findViewById(R.id.chassisNotes);
            holdCheckBox= itemView.findViewById(R.id.chassisIsHold);
            dismountCheckBox = itemView.findViewById(R.id.chassisDismount);
            fmcsaProblemCheckBox = itemView.findViewById(R.id.chassisFmcsaProblem);
        }

        /**
         * Both spinners must have a selected item, because their selections are cast and read
         * without a null check. The text fields are copied as they are, and validate checks their
         * content later.
         */
        public Chassis toChassis() {
            Chassis chassis = new Chassis(
                    numberView.getText().toString(),
                    ((CodeOption)sizeSpinner.getSelectedItem()).optionCode,
                    ((CodeOption) conditionSpinner.getSelectedItem()).optionCode,
                    notesField.getText().toString(),
                    holdCheckBox.isChecked(),
                    holdReasonField.getText().toString(),
                    fmcsaDateField.getText().toString(),
                    licenseNumberField.getText().toString(),
                    licenseStateField.getText().toString(),
                    licenseExpirationField.getText().toString(),
                    manufacturerField.getText().toString(),
                    manufacturerDateField.getText().toString(),
                    dismountCheckBox.isChecked(),
                    vinField.getText().toString(),
                    fmcsaProblemCheckBox.isChecked(),
                    driverLicenseField.getText().toString(),
                    driverStateField.getText().toString()
            );

            return chassis;
        }

        void bindChassis(Chassis chassis) {
            numberView.setText(chassis.number);
            holdReasonField.setText(chassis.holdReason);
            manufacturerField.setText(chassis.manufacturer);
            manufacturerDateField.setText(chassis.manufacturerDate);
            vinField.setText(chassis.vin);
            licenseNumberField.setText(chassis.licenseNumber);
            licenseStateField.setText(chassis.licenseState);
            driverLicenseField.setText(chassis.driverLicense);
            driverStateField.setText(chassis.driverState);
            licenseExpirationField.setText(chassis.licenseExpirationDate);
            fmcsaDateField.setText(chassis.fmcsaInputDate);
            notesField.setText(chassis.notes);
            holdCheckBox.setChecked(chassis.isHold);
            dismountCheckBox.setChecked(chassis.dismount);
            fmcsaProblemCheckBox.setChecked(chassis.fmcsaProblem);
            holdCheckBox.setOnCheckedChangeListener((compoundButton, b) -> holdReasonField.setEnabled(b));

            // The condition and size adapters are rebuilt on each bind, so every chassis bind runs
            // the size query for equiptype 1.
            CodeOptionAdapter conditionOptions = new CodeOptionAdapter(this.itemView.getContext(), R.layout.spinner_item, statusOptions());
            conditionSpinner.setAdapter(conditionOptions);
            CodeOptionAdapter optionAdapter = new CodeOptionAdapter(this.itemView.getContext(), R.layout.spinner_item, loadSizeOptions(1));
            sizeSpinner.setAdapter(optionAdapter);
            sizeSpinner.setSelection(((CodeOptionAdapter) sizeSpinner.getAdapter()).getItems().indexOf(new CodeOption(chassis.size, "")));
            // The condition code is mapped from null to '' before the probe is built, as in
            // bindUnit.
            conditionSpinner.setSelection(((CodeOptionAdapter) conditionSpinner.getAdapter()).getItems().indexOf(new CodeOption(chassis.inCondition == null ? "": chassis.inCondition, "")));
        }
    }



    /**
     * Edits one Genset row. Its sizes are loaded for equiptype 4, which is also the view type
     * getItemViewType returns for a Genset.
     */
    public class GensetViewHolder extends RecyclerView.ViewHolder {

        private final Spinner sizeSpinner;
        private final Spinner conditionSpinner;
        private final TextView numberView;
        private final CheckBox holdCheckBox;
        private final EditText holdReasonField;
        private final EditText manufacturerField;
        private final EditText manufacturerDateField;
        private final EditText notesField;
        private final CheckBox pretripCheckBox;
        private final CheckBox carbCheckBox;


        public GensetViewHolder(View itemView) {
            super(itemView);

            sizeSpinner = itemView.findViewById(R.id.gensetSizeSpinner);
            conditionSpinner = itemView.findViewById(R.id.gensetConditionSpinner);
            numberView = itemView.findViewById(R.id.gensetNumber);
            holdReasonField = itemView.findViewById(R.id.gensetHoldReason);
            manufacturerField = itemView.findViewById(R.id.gensetManufacturer);
            manufacturerDateField = itemView.findViewById(R.id.gensetManufacturerDate);
            notesField = itemView.findViewById(R.id.gensetNotes);
            holdCheckBox= itemView.findViewById(R.id.gensetIsHold);
            pretripCheckBox = itemView.findViewById(R.id.gensetPretrip);
            carbCheckBox = itemView.findViewById(R.id.gensetCarb);
        }

        /**
         * This has the same precondition as toChassis: both spinners need a selected item.
         */
        public Genset toGenset() {
            Genset genset = new Genset(
                    numberView.getText().toString(),
                    ((CodeOption)sizeSpinner.getSelectedItem()).optionCode,
                    ((CodeOption) conditionSpinner.getSelectedItem()).optionCode,
                    notesField.getText().toString(),
                    holdCheckBox.isChecked(),
                    holdReasonField.getText().toString(),
                    manufacturerField.getText().toString(),
                    manufacturerDateField.getText().toString(),
                    pretripCheckBox.isChecked(),
                    carbCheckBox.isChecked()
            );

            return genset;
        }

        void bindGenset(Genset genset) {
            numberView.setText(genset.number);
            holdReasonField.setText(genset.holdReason);
            manufacturerField.setText(genset.manufacturer);
            manufacturerDateField.setText(genset.manufacturerDate);
            notesField.setText(genset.notes);
            holdCheckBox.setChecked(genset.isHold);
            pretripCheckBox.setChecked(genset.pretripNeeded);
            carbCheckBox.setChecked(genset.carb);
            holdCheckBox.setOnCheckedChangeListener((compoundButton, b) -> holdReasonField.setEnabled(b));

            CodeOptionAdapter conditionOptions = new CodeOptionAdapter(this.itemView.getContext(), R.layout.spinner_item, statusOptions());
            conditionSpinner.setAdapter(conditionOptions);
            // Sizes come from equiptype 4 on every bind, and the stored size is selected by code
            // through CodeOption equality.
            CodeOptionAdapter optionAdapter = new CodeOptionAdapter(this.itemView.getContext(), R.layout.spinner_item, loadSizeOptions(4));
            sizeSpinner.setAdapter(optionAdapter);
            sizeSpinner.setSelection(((CodeOptionAdapter) sizeSpinner.getAdapter()).getItems().indexOf(new CodeOption(genset.size, "")));
            conditionSpinner.setSelection(((CodeOptionAdapter) conditionSpinner.getAdapter()).getItems().indexOf(new CodeOption(genset.inCondition == null ? "": genset.inCondition, "")));
        }
    }

    /**
     * Holds the driver row at position 0, with the customer spinner, the driver name field and the
     * driver chassis field.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        private final FocusingSpinner customerSpinner;
        private final EditText driverNameField;
        private final EditText driverChassisField;

        /**
         * This holder is built for position 0. It reads recyclerView, which is only set in onAttachedToRecyclerView(), so
         * the adapter must be attached first. The customer list is loaded once per holder.
         */
        public FooterViewHolder(View itemView) {
            super(itemView);

            customerSpinner = itemView.findViewById(R.id.drayInCustomerSpinner);
            driverNameField = itemView.findViewById(R.id.drayInDriver);
            driverChassisField = itemView.findViewById(R.id.drayInDriverChassis);
            TextView driverChassisLabel = itemView.findViewById(R.id.drayInDriverChassisLabel);

            InGateEquipmentInfoV3.OptionAdapter customerOptions = new InGateEquipmentInfoV3.OptionAdapter(recyclerView.getContext(), R.layout.spinner_item, loadCustomerOptions(AppUtils.getFacilityID(recyclerView.getContext()),
                    AppUtils.getDepotID(recyclerView.getContext())));
            customerSpinner.setAdapter(customerOptions);
            customerOptions.notifyDataSetChanged();
            customerOptions.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            customerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // customerId is written at once, so it can change before onViewRecycled runs.
                    // A selection made by bindFooter's setSelection can also reach this listener.
                    customerId = ((InGateEquipmentInfoV3.Option) customerSpinner.getAdapter().getItem(position)).code;

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // A chassis in the list replaces the driver's own chassis entry
            if (hasChassis()) {
                // Visibility is decided once per holder, from the list as it stands when the
                // holder is built.
                driverChassisLabel.setVisibility(View.GONE);
                driverChassisField.setVisibility(View.GONE);
            }

        }

        /**
         * Selects the customer that matches customerId through indexOf on the adapter's items,
         * then fills the driver name. The chassis field is filled only while the list holds no
         * Chassis.
         */
        void bindFooter(int customerId, String driverName, String chassis) {
            customerSpinner.setSelection((((InGateEquipmentInfoV3.OptionAdapter) customerSpinner.getAdapter()).getItems().indexOf(new InGateEquipmentInfoV3.Option(customerId, ""))));
            driverNameField.setText(driverName);
            if (!hasChassis()) {
                Log.d("Tag","items.size < 3");
                driverChassisField.setText(chassis);
            }

        }
    }


    /**
     * Returns 'Not Entered' until toUnit has run at least once. After that, it returns the driver
     * name text of the last unit row read, which can be an empty string.
     */
    public String getNotes() {
        if (notes == null) {
            return "Not Entered";
        } else {
            return notes;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The model index is position - 1 because row 0 is the driver row. Type 100, the add
        // button, needs no binding.
        if (holder.getItemViewType() == 2) {
            ((UnitViewHolder) holder).bindUnit((Unit) units.get(position - 1));
        }

        if (holder.getItemViewType() == 1) {
            ((ChassisViewHolder) holder).bindChassis((Chassis) units.get(position - 1));
        }

        if (holder.getItemViewType() == 4) {
            ((GensetViewHolder) holder).bindGenset((Genset) units.get(position - 1));
        }

        // The driver row is bound from the adapter's stored fields, not from the units list.
        if (holder.getItemViewType() == 101) {
            ((FooterViewHolder) holder).bindFooter(customerId, driverName, driverChassis);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Type 100 shares the default branch, so any unknown type also gets the add button row.
        switch(viewType) {
            case 1:
                return new ChassisViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chassis_input_row, parent, false));
            case 2:
                return new UnitViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.unit_input_row, parent, false));
            case 4:
                return new GensetViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.genset_input_row, parent, false));
            case 100:
            default:
                return new AddButtonViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_add_button, parent, false));
            case 101:
                return new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_driver_info, parent, false));
        }


    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // FooterViewHolder's constructor and saveAndValidate both dereference this reference, so
        // it must be set before either runs.
        this.recyclerView = recyclerView;
    }

    // Copies the values shown in a row back into the adapter's data
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // The holder's adapter position maps to list index position - 1, as in onBindViewHolder.
        int position = holder.getAdapterPosition();
        if (holder instanceof UnitViewHolder) {
            // Each branch replaces the list element with a new object built from the widgets. Any
            // other reference to the old object does not see the edits.
            units.set(position - 1, ((UnitViewHolder) holder).toUnit());
        }

        if (holder instanceof ChassisViewHolder) {
            units.set(position - 1, ((ChassisViewHolder) holder).toChassis());
        }

        if (holder instanceof GensetViewHolder) {
            units.set(position - 1,((GensetViewHolder) holder).toGenset());
        }

        if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerHolder = ((FooterViewHolder) holder);
            // customerId is left unchanged when the spinner has no selected item.
            if (footerHolder.customerSpinner.getSelectedItemPosition() != AdapterView.INVALID_POSITION) {
                this.customerId = ((InGateEquipmentInfoV3.Option) footerHolder.customerSpinner.getAdapter().getItem(footerHolder.customerSpinner.getSelectedItemPosition())).code;
            }
            this.driverName =  footerHolder.driverNameField.getText().toString();
            // With a chassis in the list, the driver chassis is set to '', because validate
            // requires it only when no Chassis is present.
            if (!hasChassis()) {
                this.driverChassis = footerHolder.driverChassisField.getText().toString();
            } else {
                this.driverChassis = "";
            }
        }
    }

    /**
     * Positions 0 to units.size() cover the driver row and every unit row, but not the add button;
     * with 3 units, the loop visits positions 0 to 3. findViewHolderForAdapterPosition gives null
     * for rows not currently laid out. Those rows keep whatever onViewRecycled stored when they
     * left the screen, or their original object.
     */
    public boolean saveAndValidate() {
        for (int i = 0; i <= units.size(); i++) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
            if (holder != null) {
                onViewRecycled(holder);
            }
        }

        return validate();
    }

    /**
     * Returns the driverLicense of the first Chassis in list order, or '' when the list holds no
     * Chassis.
     */
    public String getDriverLicense() {

        for (UnitBase item : (ArrayList<UnitBase>) units) {
            if (item instanceof Chassis) {
                return ((Chassis)item).driverLicense;
            }
        }

        return "";
    }

    /**
     * Uses the same first-Chassis search as getDriverLicense, but returns driverState.
     */
    public String getDriverState() {

        for (UnitBase item : (ArrayList<UnitBase>) units) {
            if (item instanceof Chassis) {
                return ((Chassis)item).driverState;
            }
        }

        return "";
    }


    /**
     * Checks the stored list, not the widgets, which is why saveAndValidate copies the visible
     * rows first. Rules run in list order and stop at the first failure, which sets errorMessage
     * and returns false.
     */
    public boolean validate() {
        // The driver chassis is required only when the list holds no Chassis, and both null and ''
        // fail.
        if (!hasChassis() && (driverChassis == null || driverChassis.isEmpty())) {
            errorMessage = "Please enter driver chassis.";
            return false;
        }

        for (int i = 0; i < units.size(); i++) {
            if (units.get(i) instanceof Unit) {
                // 0 is the placeholder id that loadApplicationOptions puts first in the equipment
                // list.
                if (((Unit)units.get(i)).equipType == 0) {
                    errorMessage = "Please select an Equipment value for unit " + ((UnitBase) units.get(i)).number;
                    return false;
                }

                // '' is the size placeholder code, and it is also what toUnit produces when the
                // size list is empty.
                if ( ((UnitBase) units.get(i)).size.equals("") ){
                    errorMessage = "Please select an Equipment size for unit " + ((UnitBase) units.get(i)).number;
                    return false;
                }

                // 'SEL' is the placeholder code from statusOptions.
                if (((UnitBase) units.get(i)).inCondition.equals("SEL")) {
                    errorMessage = "Please select a Condition value for unit " + ((UnitBase) units.get(i)).number;
                    return false;
                }

                if (((UnitBase) units.get(i)).isHold && ((UnitBase) units.get(i)).holdReason.isEmpty()) {
                    errorMessage = "Please enter a hold reason for unit " + ((UnitBase) units.get(i)).number + " or uncheck the hold checkbox.";
                    return false;
                }

                // The manufacturing date is optional. An empty value passes; otherwise it must
                // match MMYY, so '0324' passes and '1324' fails.
                if (!((UnitBase) units.get(i)).manufacturerDate.isEmpty() && !manufacturerDatePattern.matcher(((UnitBase) units.get(i)).manufacturerDate).find()) {
                    errorMessage = "Please enter a valid Manufacturing Date in MMYY format for unit " + ((UnitBase) units.get(i)).number;
                    return false;
                }

                if ( ((Unit)units.get(i)).driverName.isEmpty() ){
                    errorMessage = "Please enter a driver name for unit " + ((UnitBase) units.get(i)).number;
                    return false;
                }

                // isEmpty false means the loaded box was checked. Only loaded units need a seal, a
                // gross weight and a booking number.
                if ( !((Unit)units.get(i)).isEmpty && ((Unit)units.get(i)).seal.isEmpty() ){
                    errorMessage = "Please enter seal number for unit " + ((UnitBase) units.get(i)).number;
                    return false;
                }

                if ( !((Unit)units.get(i)).isEmpty && ((Unit)units.get(i)).weight.isEmpty() ){
                    errorMessage = "Please enter gross weight for unit " + ((UnitBase) units.get(i)).number;
                    return false;
                }

                if ( !((Unit)units.get(i)).isEmpty && ((Unit)units.get(i)).bookingNumber.isEmpty() ){
                    errorMessage = "Please enter booking number for unit " + ((UnitBase) units.get(i)).number;
                    return false;
                }
            }

            if (units.get(i) instanceof Chassis) {
                // A chassis gets the same size, condition, hold and manufacturing date checks as a
                // unit, then its license and FMCSA fields are checked.
                if ( ((UnitBase) units.get(i)).size.equals("") ){
                    errorMessage = "Please select a size for chassis " + ((UnitBase) units.get(i)).number;
                    return false;
                }

                if (((UnitBase) units.get(i)).inCondition.equals("SEL")) {
                    errorMessage = "Please select a Condition value for chassis " + ((UnitBase) units.get(i)).number;
                    return false;
                }

                if (((UnitBase) units.get(i)).isHold && ((UnitBase) units.get(i)).holdReason.isEmpty()) {
                    errorMessage = "Please enter a hold reason for chassis " + ((UnitBase) units.get(i)).number + " or uncheck the hold checkbox.";
                    return false;
                }

                if (!((UnitBase) units.get(i)).manufacturerDate.isEmpty() && !manufacturerDatePattern.matcher(((UnitBase) units.get(i)).manufacturerDate).find()) {
                    errorMessage = "Please enter a valid Manufacturing Date in MMYY format for chassis " + ((UnitBase) units.get(i)).number;
                    return false;
                }

                // The license number, state and expiration date must each be non-empty, and their
                // content is not checked further.
                if ( ((Chassis)units.get(i)).licenseNumber.isEmpty() ){
                    errorMessage = "Please enter a license number for chassis " + ((UnitBase) units.get(i)).number;
                    return false;
                }

                if ( ((Chassis)units.get(i)).licenseState.isEmpty() ){
                    errorMessage = "Please enter a license state for chassis " + ((UnitBase) units.get(i)).number;
                    return false;
                }

                if ( ((Chassis)units.get(i)).licenseExpirationDate.isEmpty() ){
                    errorMessage = "Please enter a license expiration date for chassis " + ((UnitBase) units.get(i)).number;
                    return false;
                }

                // The FMCSA date is required for a chassis and must match MMDDYY: '031524' passes,
                // while '' and '15' fail.
                if ( ((Chassis)units.get(i)).fmcsaInputDate.isEmpty() || !fmcsaDatePattern.matcher(((Chassis) units.get(i)).fmcsaInputDate).find() ){
                    errorMessage = "Please enter a valid FMCSA Date in MMDDYY format for chassis " + ((UnitBase) units.get(i)).number;
                    return false;
                }

                // badDate is a separate flag on the Chassis object, checked only after the FMCSA
                // pattern passes.
                if ( ((Chassis)units.get(i)).badDate ){
                    errorMessage = "Invalid FMCSA Date for chassis " + ((UnitBase) units.get(i)).number;
                    return false;
                }
            }

            // A genset gets only the shared size, condition, hold and manufacturing date checks.
            if (units.get(i) instanceof Genset) {
                if ( ((UnitBase) units.get(i)).size.equals("") ){
                    errorMessage = "Please select a size for genset " + ((UnitBase) units.get(i)).number;
                    return false;
                }

                if (((UnitBase) units.get(i)).inCondition.equals("SEL")) {
                    errorMessage = "Please select a Condition value for genset " + ((UnitBase) units.get(i)).number;
                    return false;
                }

                if (((UnitBase) units.get(i)).isHold && ((UnitBase) units.get(i)).holdReason.isEmpty()) {
                    errorMessage = "Please enter a hold reason for genset " + ((UnitBase) units.get(i)).number + " or uncheck the hold checkbox.";
                    return false;
                }

                if (!((UnitBase) units.get(i)).manufacturerDate.isEmpty() && !manufacturerDatePattern.matcher(((UnitBase) units.get(i)).manufacturerDate).find()) {
                    errorMessage = "Please enter a valid Manufacturing Date in MMYY format for genset " + ((UnitBase) units.get(i)).number;
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * A linear scan that returns true at the first Chassis and false for an empty list. Its result
     * decides the driver chassis field's visibility, whether that field is copied back, and
     * whether validate requires it.
     */
    public boolean hasChassis() {
        for (Object object: units) {
            if (object instanceof Chassis) {
                return true;
            }
        }

        return false;
    }


}
