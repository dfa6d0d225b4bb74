package com.valnelio.dmsv2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Checks the unit IDs typed in, one a line, with the unit rule of AppUtils.validateEquipmentId
 * (four letter prefix, seven digits, check digit) and lists each ID with "OK" or its error.
 */
public class EquipmentValidityCheck extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.equipment_validity_check);

		final EditText unitIds = (EditText) findViewById(R.id.unit_ids);
		final TextView results = (TextView) findViewById(R.id.unit_id_results);

		findViewById(R.id.check_unit_ids).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StringBuilder report = new StringBuilder();
				for (String unitId : unitIds.getText().toString().trim().split("\\s+")) {
					String error = AppUtils.validateEquipmentId(unitId, 2);
					report.append(unitId).append(": ").append(error.isEmpty() ? "OK" : error).append("\n");
				}
				results.setText(report.toString().trim());
			}
		});
	}
}
