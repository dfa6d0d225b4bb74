/*
 * Signs the user in to the DMS server and opens the location screen on success. A sign-in click
 * runs attemptLogin, which checks that both fields are non-empty, hides the keyboard and starts
 * LoginTask with the trimmed username and the password as typed. LoginTask sends them with the app
 * version and device identifiers through DmsApi, imports the returned data into the local database
 * and, back on the UI thread, either shows the error or stores the upper-cased username and starts
 * UserLocations. onCreate clears the stored auth token, opens the database and starts the
 * Bluetooth permission check; the menu offers exit, settings and about.
 */
package com.valnelio.dmsv2;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.api.DmsApi;
import app.data.DeviceInfo;
import app.dms.DatabaseSync;
import app.dms.DmsDatabaseHelper;

import java.net.UnknownHostException;
import java.util.Locale;

//==================================================================================================
// Class Login
//==================================================================================================

public class Login extends Activity implements View.OnClickListener {

    /**
     * Created in onCreate and replaced by a fresh DmsApi over the same database on every login
     * attempt.
     */
    private DmsApi dmsService;
    // Reference to the SQLite Database helper and database
    private DmsDatabaseHelper dbHelper;
    private SQLiteDatabase database;
    /**
     * Shared between the task's background method and its UI-thread result handler; it stays null
     * on success and is set on any failure.
     */
    private String errorMessage = null;

    private ProgressDialog progressDialog;
    
    /**
     * Only the Yes button finishes the activity; No just closes the dialog.
     */
    private void showExitDialog() {
    
        new AlertDialog.Builder(this)
        .setMessage("Exit Depot App?")
        .setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) { 
            }})
        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        })
        .show();        
    }
    
    private void attemptLogin() {
        
        EditText usernameView = (EditText)findViewById(R.id.username);
        EditText passwordView = (EditText)findViewById(R.id.password);


        // These checks run before anything else, so an empty field shows an error dialog and no
        // request is made.
        if(this.getFieldText(R.id.username).equalsIgnoreCase("")) {
            showError("Please enter a username");
            return;

        }

        if(this.getFieldText(R.id.password).equalsIgnoreCase("")) {
            showError("Please enter a password");
            return;
        }
            
        // Store values at the time of the login attempt.
        Editable username = usernameView.getText();
        Editable password = passwordView.getText();
            

        //
        // Hide the virtual keyboard
        InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mgr != null) {
            mgr.hideSoftInputFromWindow(passwordView.getWindowToken(), 0);
        }

        //
        // Create the service
        this.dmsService = new DmsApi(this, this.database);
        
        //
        // Login
        this.errorMessage = null;
        // errorMessage is cleared just before, so a previous failure is not shown for this
        // attempt; params[0] is the trimmed username and params[1] the password untrimmed, so
        // spaces in a password are kept.
        LoginTask task = new LoginTask();
        task.execute(new String[] {
                username.toString().trim(), 
                password.toString()
        });

    }

    /**
     * Turns null into an empty string so every device field passed to login is non-null; a missing
     * serial number, for example, is sent as an empty string.
     */
    public static String orEmpty(String value)
    {
        return value == null ? "" : value;
    }

    //==================================================================================================
    // Class LoginTask.
    //==================================================================================================
    class LoginTask extends AsyncTask {

	    /**
	     * Runs off the UI thread. The version name comes from the installed package info; a null
	     * reply sets a generic message, an UnknownHostException a connectivity message, and any
	     * other exception its toString. Data is imported only when the reply is non-null.
	     */
	    protected Boolean login(String... params) {
            try {
                String versionName = Login.this.getPackageManager().getPackageInfo(Login.this.getPackageName(), 0).versionName;
                DeviceInfo deviceInfo = new DeviceInfo(Login.this);
                byte[] dataBytes = dmsService.login(
                        params[0],
                        params[1],
                        versionName,
                        orEmpty(deviceInfo.getDeviceId()),
                        orEmpty(deviceInfo.getAndroidId()),
                        orEmpty(deviceInfo.getSerialNumber()),
                        orEmpty(deviceInfo.getDeviceModel()),
                        orEmpty(deviceInfo.getNetworkType()));
                if (dataBytes == null) {
                    errorMessage = "An error occurred trying to Login";
                    return false;
                }

                DatabaseSync.importServerData(
                        Login.this,
                        Login.this.database,
                        dataBytes,
                        null);
            } catch (UnknownHostException ex) {
                errorMessage = "Could not reach server.\nPlease check your Internet connection and make sure you have connectivity.";
                Log.d("Login", errorMessage);
                return false;
            } catch (Exception e) {
                errorMessage = e.toString();
                Log.d("Login", errorMessage);
                return false;
            }

            return true;
        }

		/**
		 * Success is judged by errorMessage, not by the Boolean result.
		 */
		protected void showLoginResult(Boolean result) {
            if(progressDialog != null && progressDialog.isShowing())
			    progressDialog.dismiss();

            if(errorMessage != null) {
                //
                // Show IllegalArgumentException messages in a dialog without the exception prefix
                if(errorMessage.contains("java.lang.IllegalArgumentException: ")) {
                    // The prefix is cut by its length of 36 characters:
                    // java.lang.IllegalArgumentException: Unknown user becomes Unknown user, shown
                    // in a dialog; every other error appears as a long toast.
                    int start = "java.lang.IllegalArgumentException: ".length();
                    String error = Login.this.errorMessage.substring(start);
                    AppUtils.showMessageDialog(Login.this, "Login", error);
                }
                else {
                    Toast.makeText(Login.this, Login.this.errorMessage, Toast.LENGTH_LONG).show();
                }
            }
            else {
                EditText username = (EditText)Login.this.findViewById(R.id.username);
                // The username is read from the field again when the task ends and upper-cased
                // with Locale.ENGLISH, so the stored id does not depend on the device language;
                // unlike the value sent, it is not trimmed here.
                String uName = username.getText().toString().toUpperCase(Locale.ENGLISH);
                AppUtils.setIssuedByID(Login.this, uName);

                // Started with startActivity and without finish, so Login stays on the back stack.
                Intent i = new Intent(Login.this, UserLocations.class);
                Login.this.startActivity(i);
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return login((String[])objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            showLoginResult((Boolean)result);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(Login.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Checking Credentials");
            progressDialog.show();
        }
    }
    //==================================================================================================
    
    private String getFieldText(int resourceId) {
        EditText view = (EditText)findViewById(resourceId);
        return view.getText().toString();
    }

    private void showError(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
        .setPositiveButton("Ok", null);
        
        //
        // Get the alert dialog so we can tweak it
        AlertDialog alert = builder.create();
        alert.show();

        //
        // Set button color
        Button b = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        // getButton returns the button only after show, so styling follows it.
        b.setBackgroundColor(getResources().getColor(R.color.DarkBlue));
        b.setTextColor(Color.WHITE);
    }
    
	@Override   
    public void onClick(View view) {
        attemptLogin();
    } 
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        //
        // Show the action bar without the up button
        final ActionBar actionBar = getActionBar();
        if(actionBar != null) {
        	actionBar.show();
        	actionBar.setDisplayHomeAsUpEnabled(false);
        }
    
        Button button = (Button)findViewById(R.id.sign_in_button);
        button.setOnClickListener(this);

        this.dbHelper = new DmsDatabaseHelper(this);
        this.database = dbHelper.getWritableDatabase();

        this.dmsService = new DmsApi(this, this.database);

        AppUtils.checkBluetoothPermissions(Login.this);
        // Empties the saved authToken each time this screen is created.
        NewportDMSApplication.getPreferences().edit().putString("authToken", "").apply();


        // Calls the helper's onUpgrade directly, with old and new version both 75, on every
        // creation of this screen.
        this.dbHelper.onUpgrade(this.database, 75, 75);

        
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.loginactivity, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //
        // Make sure the database connection and helper get closed
        if(dbHelper != null) {
            dbHelper.close ();
        }

        if(database != null) {
        	database.close();
        }

        // Dismissing a showing spinner keeps its window from outliving a destroyed activity during
        // a login.
        if(progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Settings and About are started with request codes 2 and 1, but onActivityResult ignores
        // every result.
        switch (item.getItemId()) {
            case R.id.action_exit:
                showExitDialog();
                return true;
            case R.id.settings:
                Intent i = new Intent(this, Settings.class);
                startActivityForResult(i, 2);
                return true;
            case R.id.action_about:
                Intent aboutIntent = new Intent(this, About.class);
                startActivityForResult(aboutIntent, 1);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    
    @Override
	public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
		// For request 101 only the first entry of grantResults is checked; a denial there shows a
		// short toast and nothing else changes.
		if (requestCode == 101) {
			if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				Toast grantedStatus = Toast.makeText(Login.this, "Depot App requires all requested permissions. Some functionality may fail until requested application permissions are granted.", Toast.LENGTH_SHORT);
				grantedStatus.show();
			}
		}
	}
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    
        return super.onPrepareOptionsMenu(menu);
    }

	@Override
	protected void onResume() {
		super.onResume();
	}
}
//==================================================================================================
