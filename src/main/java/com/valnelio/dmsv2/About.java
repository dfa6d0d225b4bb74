/*
 * Shows the installed package's versionName after a "Version " prefix.
 */
package com.valnelio.dmsv2;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

//==================================================================================================
// Class About: the app's name and version, started from Login's menu.
//==================================================================================================

public class About extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        TextView version = (TextView)findViewById(R.id.about_version);
        try {
            // Flags value 0 asks for only the basic package info, which already includes
            // versionName.
            version.setText("Version " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup leaves the label empty instead of a bare prefix.
            version.setText("");
        }
    }
}
