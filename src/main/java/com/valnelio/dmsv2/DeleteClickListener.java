/*
 * Asks the user for a Yes/No confirmation when a part line's delete control is clicked. The Yes
 * button gets a ConfirmDeleteListener that holds this object and reads its four fields to remove
 * the line.
 */
package com.valnelio.dmsv2;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

class DeleteClickListener implements View.OnClickListener {

	final EstimateDetailFragment fragment;
	final Spinner partSpinner;
	final EditText quantityField;
	final View partLine;
	
	DeleteClickListener(EstimateDetailFragment fragment, Spinner partSpinner, EditText quantityField, View partLine) {
		this.fragment = fragment;
		
		this.partSpinner = partSpinner;
		this.quantityField = quantityField;
		this.partLine = partLine;
	}
	
	@Override
	public void onClick(View view) {
		// Confirm deletions with the user
		AlertDialog.Builder alert = new AlertDialog.Builder(this.fragment.context);
		alert.setTitle("Confirmation");
		alert.setMessage("Are you sure you want to delete this item?");
		
		alert.setPositiveButton("Yes", new ConfirmDeleteListener(this));
		// A null listener for No just closes the dialog and leaves the line in place.
		alert.setNegativeButton("No", null);
		
		alert.create().show();
	}
	
}
