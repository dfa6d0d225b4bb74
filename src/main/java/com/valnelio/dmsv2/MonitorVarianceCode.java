/*
 * Runs a small window in which the user must pick a reason for a temperature reading variance
 * before the request goes on. onCreate reads a ticket, unit ID, yard spot and a parcelable
 * EquipmentRecord from the extras, and shows the first three in a label. It then fills a spinner
 * with the codes from the variance_code table through a custom adapter. Continue needs a real
 * choice past the placeholder and returns its code under "VarianceCode" with the same
 * EquipmentRecord under "RequestItem" and result code 1600. The database opened in onCreate is
 * closed in onDestroy.
 */
package com.valnelio.dmsv2;

import app.api.EquipmentRecord;
import app.dms.DmsDatabaseHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MonitorVarianceCode extends Activity
    implements View.OnClickListener, AdapterView.OnItemSelectedListener
{
    private DmsDatabaseHelper helper;
    private SQLiteDatabase database;
    /**
     * Taken from the extras and passed back unchanged, so the caller receives its own request with
     * the chosen code.
     */
    private EquipmentRecord requestItem;
    private Spinner spinner;
    /**
     * Built once in onCreate; index 0 is the "<select>" placeholder whenever the table has rows.
     */
    private List varianceCodes = null;

    /**
     * Serves VarianceOption items to the spinner by their descriptions. Observer registration does
     * nothing, so the spinner is never told of changes to the list after it is set.
     */
    private class VarianceSpinnerAdapter implements SpinnerAdapter
    {
        List items;

        public VarianceSpinnerAdapter(List items)
        {
            this.items = items;
        }

        /**
         * Inflates a fresh view on every call, ignoring convertView, and sets the text black for
         * the closed spinner.
         */
        public View createItemView(int position, View convertView, ViewGroup parent)
        {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.spinner_text_item, parent, false);
            TextView ptr = convertView.findViewById(R.id.sti_textView);
            ptr.setTextColor(Color.BLACK);
            ptr.setText(((VarianceOption)(items.get(position))).description);
            return convertView;
        }

        @Override
        public int getCount()
        {
            return items.size();
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = li.inflate(R.layout.spinner_text_item, null);
            }
            TextView tv = convertView.findViewById(R.id.sti_textView);
            tv.setText(((VarianceOption)items.get(position)).description);
            return convertView;
        }

        @Override
        public Object getItem(int position)
        {
            return items.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public int getItemViewType(int position)
        {
            return R.layout.spinner_text_item;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            return createItemView(position, convertView, parent);
        }

        @Override
        public int getViewTypeCount()
        {
            return 1;
        }

        @Override
        public boolean hasStableIds()
        {
            return false;
        }

        @Override
        public boolean isEmpty()
        {
            return false;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer)
        {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer)
        {

        }
    }

    /**
     * Pairs a variance code with its description; code 0 marks the placeholder.
     */
    public class VarianceOption
    {
        int code;
        String description;
        public VarianceOption(int code, String description)
        {
            this.code = code;
            this.description = description;
        }
    }

    /**
     * Selects rows in _id order, taking column 0 as the code and column 1 as the description. The
     * placeholder is added before the first row only when rows exist, so an empty table gives an
     * empty list and Continue can never succeed.
     */
    private List loadVarianceCodes()
    {
        List result = new ArrayList();
        String query = "SELECT * FROM variance_code ORDER BY _id";
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst())
        {
            result.add(new VarianceOption(0, "<select>"));
            do
            {
                int code = cursor.getInt(0);
                String description = cursor.getString(1);
                result.add(new VarianceOption(code, description));
            }
            while (cursor.moveToNext());
        }
        cursor.close();

        return result;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
    {
        parent.getId();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int action = event.getAction();

        // consume touches outside the dialog window
        if (MotionEvent.ACTION_OUTSIDE == action)
            return true;

        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View view)
    {
        int vid = view.getId();
        if (vid == R.id.cvc_btnCancel)
        {
            finish();
        }
        else if (vid == R.id.cvc_btnContinue)
        {
            VarianceOption item;
            // Position 0 is the placeholder and an empty spinner reports -1, so in either case the
            // message is shown and the window stays open.
            if (spinner.getSelectedItemPosition() > 0)
                item = (VarianceOption)spinner.getSelectedItem();
            else
            {
                AppUtils.showMessageDialog(this, "Temperature Reading Variance",
                        "Please select temperature reading variance reason");
                return;
            }

            Intent returnIntent = new Intent();
            // The caller gets the row's first-column value rather than the description or the
            // spinner position.
            returnIntent.putExtra("VarianceCode", item.code);
            returnIntent.putExtra("RequestItem", requestItem);
            setResult(1600, returnIntent);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // Touches outside pass on to the windows behind, but are still reported to onTouchEvent,
        // which consumes them.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        Bundle extras = getIntent().getExtras();
        // Without extras each part of the label is empty; a missing key gives null, which the
        // label shows as the text null.
        String ticket = "", unitId = "", yardSpot = "";
        if (extras != null)
        {
            ticket = extras.getString("Ticket");
            unitId = extras.getString("UnitID");
            yardSpot = extras.getString("YardSpot");
            requestItem = extras.getParcelable("RequestItem");
        }

        setContentView(R.layout.current_variance_code);

        helper = new DmsDatabaseHelper(this);
        database = helper.getWritableDatabase();

        TextView label = findViewById(R.id.cvc_txtExam);
        label.setText(ticket + " :: " + unitId + " :: " + yardSpot);

        varianceCodes = loadVarianceCodes();

        VarianceSpinnerAdapter varianceAdapter = new VarianceSpinnerAdapter(varianceCodes);
        spinner = findViewById(R.id.cvc_spnVarianceCode);
        spinner.setOnItemSelectedListener(this);
        spinner.setAdapter(varianceAdapter);

        Button btn = findViewById(R.id.cvc_btnCancel);
        btn.setOnClickListener(this);
        btn = findViewById(R.id.cvc_btnContinue);
        btn.setOnClickListener(this);
    }

    /**
     * Closes the helper and the database opened in onCreate, each only if it was set.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (helper != null)
            helper.close();
        if (database != null)
            database.close();
    }
}
