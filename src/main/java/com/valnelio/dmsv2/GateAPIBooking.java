/*
 * Collects a booking code and hands it back to the calling activity. When the code is empty, it
 * instead shows a modal alert built by showAlertDialog. showAlertDialog gives each button a
 * logging-only default listener, swaps in any caller listener, and styles both buttons once the
 * dialog is shown.
 */
package com.valnelio.dmsv2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;

public class GateAPIBooking extends AppCompatActivity
{
    /**
     * negativeLabel must not be null. An empty negativeLabel adds no default Cancel button, but a non-null
     * negativeListener still adds one with an empty label.
     */
    public void showAlertDialog(String title, String message, DialogInterface.OnClickListener positiveListener, String positiveLabel, DialogInterface.OnClickListener negativeListener, String negativeLabel)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
        AlertDialog alertDialog;
        Button negativeButton;
        Button positiveButton;
        // The positive button always gets a listener that only logs. The dialog still closes on
        // click, and setCancelable(false) blocks back-press dismissal.
        alertDialogBuilder.setMessage(message).setTitle(title).setCancelable(false).setPositiveButton(positiveLabel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int which)
            {
                Log.d("TAG", "Automatically dismissed?");
            }
        });
        if (!negativeLabel.isEmpty()) {
            alertDialogBuilder.setNegativeButton(negativeLabel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(final DialogInterface dialogInterface, final int which)
                {
                    Log.d("TAG", "Cancel - Auto dismiss?");
                }
            });
        }
        // A later setPositiveButton on the builder replaces the earlier label and listener, so a
        // caller listener wins over the logging default.
        if (positiveListener != null) {
            alertDialogBuilder.setPositiveButton(positiveLabel, positiveListener);
        }
        // When negativeLabel is non-empty and negativeListener is set, this call replaces the
        // default Cancel listener added above.
        if (negativeListener != null) {
            alertDialogBuilder.setNegativeButton(negativeLabel, negativeListener);
        }
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        // Dialog buttons exist only after show().
        negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setBackgroundColor(this.getResources().getColor(2131099844));
        negativeButton.setTextColor(Color.WHITE);
        positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setBackgroundColor(this.getResources().getColor(2131099844));
        positiveButton.setTextColor(Color.WHITE);
    }
    
    @Override
    protected void onCreate(final Bundle bundle)
    {
        super.onCreate(bundle);
        // FLAG_NOT_TOUCH_MODAL sends touches outside this window to the windows behind it.
        // FLAG_WATCH_OUTSIDE_TOUCH also gives this activity an ACTION_OUTSIDE event for them.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        this.setContentView(2131492907);
        this.findViewById(2131296458).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing without setResult leaves the result at RESULT_CANCELED, which is 0, so
                // the caller can tell this apart from 1000.
                GateAPIBooking.this.finish();
            }
        });
        this.findViewById(2131296465).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is not trimmed, so a code of only spaces, such as "  ", passes this
                // check and is returned.
                if (((EditText)GateAPIBooking.this.findViewById(2131297405)).getText().toString().isEmpty()) {
                    // The empty negativeLabel and null listeners give a single OK button that only
                    // logs and closes the dialog.
                    GateAPIBooking.this.showAlertDialog("Enter a Booking Code", "You must enter a Booking Code!", null, "OK", null, "");
                    return;
                }
                Intent resultIntent = new Intent();
                resultIntent.putExtra("BookingNumber", ((EditText)GateAPIBooking.this.findViewById(2131297405)).getText().toString());
                // The caller receives result code 1000 with the entered text under the
                // "BookingNumber" extra.
                GateAPIBooking.this.setResult(1000, resultIntent);
                GateAPIBooking.this.finish();
            }
        });
    }
}
