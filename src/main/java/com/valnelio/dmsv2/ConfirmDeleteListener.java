/*
 * Handles the Yes button of the delete confirmation: removes the line's spinner and quantity field
 * from the fragment's tracking lists, then has the fragment remove the line's view.
 */
package com.valnelio.dmsv2;

import android.content.DialogInterface;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {

	final DeleteClickListener listener;
	
	ConfirmDeleteListener(DeleteClickListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.listener.fragment.partSpinners.remove(this.listener.partSpinner);
		this.listener.fragment.partQuantityFields.remove(this.listener.quantityField);
		
		this.listener.fragment.removePartLine(this.listener.partLine);
	}
}
