/*
 * A dialog-style activity that lets the user pick a completion date and returns it to the caller
 * as text. Tapping the field opens a DatePickerDialog seeded from calendar. The chosen date is
 * stored back in calendar and written to the field as MM/dd/yy. OK finishes with result 2200 and
 * the extra newCompleteDate; Cancel finishes without setting a result.
 */
package com.valnelio.dmsv2;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class SelectWorkCompleteDate extends Activity {

	EditText dateField;
	/**
	 * Starts at the current date and time and then holds the last date the user picked.
	 */
	Calendar calendar;

	/**
	 * Locale.US keeps the two-digit month/day/year digits the same whatever the device locale.
	 */
	private void updateDateField() {
		String dateFormat = "MM/dd/yy";
		SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormat,
				Locale.US);
		dateField.setText(dateFormatter.format(calendar.getTime()));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// NOT_TOUCH_MODAL passes touches outside the window to whatever is behind it, and
		// WATCH_OUTSIDE_TOUCH also reports them here as ACTION_OUTSIDE, which onTouchEvent
		// consumes.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

		setContentView(R.layout.completedateselector);

		dateField = (EditText) findViewById(R.id.chosendate);
		calendar = Calendar.getInstance();

		Button cancelButton = (Button) findViewById(R.id.DialogButtonCancel);
		// this will close the dialog
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

		Button okButton = (Button) findViewById(R.id.DialogButtonOK);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent resultIntent = new Intent();
				// An empty field still adds the extra, as an empty string, so the caller always
				// finds the newCompleteDate key.
				if (!dateField.getText().toString().equals(""))
					resultIntent.putExtra("newCompleteDate", dateField.getText()
							.toString());
				else
					resultIntent.putExtra("newCompleteDate", "");

				SelectWorkCompleteDate.this.setResult(2200, resultIntent);

				SelectWorkCompleteDate.this.finish();
			}
		});

		final DatePickerDialog.OnDateSetListener completeDateSetListener = new DatePickerDialog.OnDateSetListener() {

			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// monthOfYear is zero-based, the same as Calendar.MONTH, so it is stored
				// unchanged.
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, monthOfYear);
				calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				updateDateField();
			}

		};

		dateField.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Seeded from calendar, so the picker reopens on the last chosen date rather than
				// today.
				new DatePickerDialog(SelectWorkCompleteDate.this,
						completeDateSetListener, calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Outside touches are consumed here and do nothing else.
		if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
			return true;
		}

		return super.onTouchEvent(event);
	}
}
