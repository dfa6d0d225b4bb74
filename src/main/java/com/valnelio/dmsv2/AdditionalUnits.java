/*
 * Keeps an in-memory list of extra unit numbers mirrored into estimate_additional_equipment.
 * onCreate loads every row in _id order. Each add or long-press removal edits the list, then
 * rewrites the whole table through saveUnits, which also refreshes the list view.
 */
package com.valnelio.dmsv2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.dms.DmsDatabaseHelper;

/**
 * The units that go with the estimated one (extras EquipmentID and RelatedEquipmentID), kept in
 * estimate_additional_equipment. Add appends the typed unit; a long press removes one.
 */
public class AdditionalUnits extends AppCompatActivity {

	private DmsDatabaseHelper dbHelper;
	private SQLiteDatabase database;
	private final List<String> units = new ArrayList<>();
	private ArrayAdapter<String> adapter;
	private String equipmentId;
	private String relatedEquipmentId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_additional_units);

		dbHelper = new DmsDatabaseHelper(this);
		database = dbHelper.getWritableDatabase();

		equipmentId = getIntent().getStringExtra("EquipmentID");
		relatedEquipmentId = getIntent().getStringExtra("RelatedEquipmentID");
		((TextView) findViewById(R.id.additional_units_header)).setText(
				"Additional units for " + equipmentId
						+ (relatedEquipmentId == null || relatedEquipmentId.isEmpty() ? "" : " / " + relatedEquipmentId));

		// Reads all rows whatever their estimate_id; saveUnits writes every row under estimate 1.
		Cursor c = database.rawQuery("SELECT auUnitNmbr FROM estimate_additional_equipment ORDER BY _id", null);
		while (c.moveToNext())
			units.add(c.getString(0));
		c.close();

		adapter = new ArrayAdapter<>(this, R.layout.spinner_item, units);
		ListView list = findViewById(R.id.additional_units_list);
		list.setAdapter(adapter);
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Removing from the backing list first lets saveUnits rewrite the table and notify
				// the adapter in one step.
				units.remove(position);
				saveUnits();
				return true;
			}
		});

		findViewById(R.id.add_additional_unit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText input = findViewById(R.id.input_additional_unit);
				// Trimmed and upper-cased so duplicate checks and stored values share one form,
				// e.g. " abc123 " becomes "ABC123".
				String unit = input.getText().toString().trim().toUpperCase(Locale.ENGLISH);
				if (unit.isEmpty())
					return;
				// Rejects the estimated unit, its related unit or a unit already listed;
				// equalsIgnoreCase returns false for a null extra, so a missing related unit
				// blocks nothing.
				if (unit.equalsIgnoreCase(equipmentId) || unit.equalsIgnoreCase(relatedEquipmentId) || units.contains(unit)) {
					AppUtils.showMessageDialog(AdditionalUnits.this, "Additional Units", "Unit " + unit + " is already on this estimate");
					return;
				}
				units.add(unit);
				input.setText("");
				saveUnits();
			}
		});
	}

	/** Rewrites the estimate's additional unit rows in list order. */
	private void saveUnits() {
		// Deleting everything before reinserting keeps _id numbered 1..n in list order, with no
		// gaps after a removal.
		database.delete("estimate_additional_equipment", null, null);
		for (int i = 0; i < units.size(); i++) {
			database.execSQL("INSERT INTO estimate_additional_equipment (_id, estimate_id, auUnitNmbr) VALUES (?, 1, ?)",
					new Object[] {i + 1, units.get(i)});
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the helper opened in onCreate, which the listeners above use until then.
		dbHelper.close();
	}
}
