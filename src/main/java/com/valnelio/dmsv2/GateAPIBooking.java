package com.valnelio.dmsv2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;

public class GateAPIBooking extends AppCompatActivity
{
    /**
     * s4 must not be null. An empty s4 adds no default Cancel button, but a non-null
     * onClickListener2 still adds one with an empty label.
     */
    public void showAlertDialog(String s, String s2, DialogInterface.OnClickListener onClickListener, String s3, DialogInterface.OnClickListener onClickListener2, String s4)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
        AlertDialog alertDialog;
        Button button;
        Button button2;
        alertDialogBuilder.setMessage(s2).setTitle(s).setCancelable(false).setPositiveButton(s3, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int n)
            {
                Log.d("TAG", "Automatically dismissed?");
            }
        });
        if (!s4.isEmpty()) {
            alertDialogBuilder.setNegativeButton(s4, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(final DialogInterface dialogInterface, final int n)
                {
                    Log.d("TAG", "Cancel - Auto dismiss?");
                }
            });
        }
        // A given listener replaces the logging default set above, keeping the same label.
        if (onClickListener != null) {
            alertDialogBuilder.setPositiveButton(s3, onClickListener);
        }
        if (onClickListener2 != null) {
            alertDialogBuilder.setNegativeButton(s4, onClickListener2);
        }
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        // Dialog buttons exist only after show(). -2 is the negative button and -1 the positive
        // one; -1 as a colour is opaque white.
        button = alertDialog.getButton(-2);
        button.setBackgroundColor(this.getResources().getColor(2131099844));
        button.setTextColor(-1);
        button2 = alertDialog.getButton(-1);
        button2.setBackgroundColor(this.getResources().getColor(2131099844));
        button2.setTextColor(-1);
    }
    
    @Override
    protected void onCreate(final Bundle bundle)
    {
        super.onCreate(bundle);
        // Not touch-modal, and watch for touches outside the window
        this.getWindow().setFlags(32, 32);
        this.getWindow().setFlags(262144, 262144);
        this.setContentView(2131492907);
        ((Button)this.findViewById(2131296458)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GateAPIBooking.this.finish();
            }
        });
        ((Button)this.findViewById(2131296465)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty field is rejected; whitespace alone passes as a code.
                if (((EditText)GateAPIBooking.this.findViewById(2131297405)).getText().toString().isEmpty()) {
                    GateAPIBooking.this.showAlertDialog("Enter a Booking Code", "You must enter a Booking Code!", null, "OK", null, "");
                    return;
                }
                Intent value4 = new Intent();
                value4.putExtra("BookingNumber", ((EditText)GateAPIBooking.this.findViewById(2131297405)).getText().toString());
                // The caller receives result code 1000, with the entered text under
                // "BookingNumber".
                GateAPIBooking.this.setResult(1000, value4);
                GateAPIBooking.this.finish();
            }
        });
    }
}
