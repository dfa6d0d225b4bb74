/*
 * Provides the settings screen: the user enters a server address, port and path, and these are
 * saved only after a ping to that server succeeds. Saving replaces the single row in the settings
 * table, stores the two photo checkbox flags through AppUtils, and closes the screen. A menu
 * action runs Bluetooth printer discovery on a worker thread. Each printer found is written into
 * the printers table, and PrinterList is then opened with request code 6. When PrinterList returns
 * result code 700, the default printer field is refreshed. All methods share the writable database
 * that onCreate opens, so it must be open before any query or insert runs.
 */
package com.valnelio.dmsv2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import app.api.DmsApi;
import app.dms.DmsDatabaseHelper;
import printer.BluetoothPrinter;
import printer.DiscoveredPrinter;
import printer.PrinterDiscoverer;
import printer.PrinterDiscoveryListener;
import exception.PrinterConnectionException;

/**
 * Registered as the click listener of the save button in onCreate, so a click runs the same
 * validation as the GO key on the path field.
 */
public class Settings extends Activity implements OnClickListener {
	private DmsDatabaseHelper dbHelper;
	private SQLiteDatabase database;
	private ProgressDialog progressDialog;
	private CheckBox printerCheckBox;
    private CheckBox auditCheckBox;
	private String serverAddress;
	private String serverPort;
	/**
	 * Rebuilt on every validateAndSave call from the raw text of the three fields.
	 */
	DmsApi serverClient;
	private String serverPath;
	/**
	 * Numbers the _id of each discovered printer. It is reset to 0 before each discovery, and the
	 * printers table is cleared at the same time, so ids restart at 1.
	 */
	private int discoveredCount = 0;
	/**
	 * Static, so onDestroy sets it to null to drop the listener and the activity it refers to.
	 */
	private static PrinterDiscoveryListener printerListener;
			
	/**
	 * Expects progressDialog to be showing already, because every discovery outcome dismisses it.
	 * Deleting all rows first also removes any earlier default_printer flag.
	 */
	private void discoverPrinters() {
		
		// Clear the printer table
		database.delete("printers", null, null);
		
		printerListener = new PrinterDiscoveryListener() {
			@Override
			public void onPrinterDiscovered(final DiscoveredPrinter discPrinter)
			{
				// The insert runs on the UI thread, so the counter is only read and changed there.
				// For example, the third printer found gets _id 3 and leaves discoveredCount at 3.
				runOnUiThread(new Runnable()
				{
					@Override
					public void run() {
						BluetoothPrinter printer = (BluetoothPrinter)discPrinter;
						
	    				// Store in the printer table
	                    ContentValues printerDetails = new ContentValues();
	                    
	                    printerDetails.put("_id", discoveredCount + 1);
	                    printerDetails.put("printer_mac_address", printer.macAddress);
	                    printerDetails.put("printer_name", printer.name);
	                    // New rows are never marked as default; loadDefaultPrinter only reads rows
	                    // whose flag is '1'.
	                    printerDetails.put("default_printer", "0");
	                    
	                    database.insert("printers", null, printerDetails);
	                    
	                    discoveredCount++;
					}
				});
			}
			@Override
			public void discoveryFinished()
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run() {
						progressDialog.dismiss();
						
						// And show the list of discovered printers
						Intent intent = new Intent(Settings.this, PrinterList.class);
	                    // Request code 6 is the one onActivityResult checks for.
	                    startActivityForResult(intent, 6);
					}
				});
			}
			
			@Override
			public void discoveryError(final String message) {
				runOnUiThread(new Runnable()
				{
					@Override
					public void run() {
						progressDialog.dismiss();
						Toast.makeText(Settings.this, "discoveryError message: " + message, Toast.LENGTH_SHORT).show();
					}
				});
			}
		};
		
		// Stop executing on the main thread
		new Thread(new Runnable() {
			public void run() {
				// Gives this worker thread a Looper.
				Looper.prepare();
				try
				{
					// Attempt to discover printers which are available to us
					PrinterDiscoverer.discover(Settings.this, printerListener);
				}
				catch (final PrinterConnectionException e) {
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							Toast.makeText(Settings.this, "ZebraPrinterConnectionException message: " + e.getMessage(), Toast.LENGTH_SHORT).show();
						}
					});
		        	
				}
				catch (final InterruptedException e) {
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							Toast.makeText(Settings.this, "InterruptedException message: " + e.getMessage(), Toast.LENGTH_SHORT).show();
						}
					});
				}
				finally
				{
					Looper.myLooper().quit();
				}
			}
		}).start();
	}
	
	/**
	 * Reads the address, port and path in that order and stops at the first empty one with a
	 * message. Only an exactly empty string counts as empty, so a single space passes. If
	 * initBaseUrl fails, nothing is saved. Otherwise the ping runs, and only a successful response
	 * changes the stored settings.
	 */
	private void validateAndSave()
	{
		serverAddress = getFieldText(R.id.txtServerAddress);
		
		if ( serverAddress.equalsIgnoreCase(""))
		{
			showMessage("Please enter a server address");
			return ;
		}
		
		serverPort = getFieldText(R.id.txtServerPort);
		
		if (serverPort.equalsIgnoreCase(""))
		{
			showMessage("Please enter a server port");
			return ;
		}
		
		serverPath = getFieldText(R.id.txtServerPath);
		
		if ( serverPath.equalsIgnoreCase(""))
		{
			showMessage("Please enter a server path");
			return ;
		}
		
		serverClient = new DmsApi(serverAddress, serverPort, serverPath);
		
		if ( !serverClient.initBaseUrl())
		{
			showMessage("\nError connecting to server.\n\nPlease check your settings.\n");
			return ;
		}
		
		// Hide the on-screen keyboard
		EditText editText = (EditText)findViewById(R.id.txtServerPath);
		
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Uses the path field's window token to hide the keyboard.
        manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);		

        // Show a progress dialog
        progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);		
		progressDialog.setMessage("Validating settings");
		// Cannot be cancelled, so it is dismissed only in the ping callbacks or in the
		// IllegalArgumentException branch.
		progressDialog.setCancelable(false);
		progressDialog.show();

		try {
			// Ping the server to ensure the details are good
			serverClient.ping(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					// The message is posted to the main looper so the alert dialog is built on the
					// main thread.
					Handler mainHandler = new Handler(getMainLooper());
					mainHandler.post(new Runnable(){

						@Override
						public void run() {
							showMessage("\nFailed to connect to the server.\n\nPlease check your settings.\n");		
						}
					});
				}
				
				@Override
				public void onResponse(Call call, final Response response) {
					Handler mainHandler = new Handler(getMainLooper());
					// The body is released straight away; after this only isSuccessful and code
					// are read, and both come from the status line.
					response.close();
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					// OkHttp counts codes from 200 to 299 as successful. A 404, for example, leads
					// to the message "error code 404".
					if ( response.isSuccessful()) {
						// Successful connection to the server, so accept the settings now
	            		database.delete("settings", null, null);
	            		
	                    ContentValues settings = new ContentValues();
	                    
	                    settings.put("server", serverAddress);
	                    settings.put("port", serverPort);
	                    settings.put("path", serverPath);
	                    
	                    database.insert("settings", null, settings);
	                    
	                    // printerCheckBox is stored as the GPS photos flag and auditCheckBox as
	                    // the timestamp photos flag, the same pairing onCreate uses when it loads
	                    // them.
	                    AppUtils.setGPSPhotos(Settings.this, printerCheckBox.isChecked());
	                    AppUtils.setTimestampPhotos(Settings.this, auditCheckBox.isChecked());
	                    finish();
					} else {
						// Dont accept the "working" settings
						mainHandler.post(new Runnable(){

							@Override
							public void run() {
								showMessage(String.format("\nConnection to server failed with error code %s\n\nPlease check your settings.\n", response.code()));
							}
							
						});

					}
				}
			});
		}
		catch ( final IllegalStateException ex) {
			ex.printStackTrace();
			
		}
		catch ( final IllegalArgumentException ex) {
			ex.printStackTrace();
			
			// A rejected address or path reaches here; the dialog is closed and a message names
			// the two fields to check.
			Handler mainHandler = new Handler(getMainLooper());

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			
			mainHandler.post(new Runnable(){

				@Override
				public void run() {
					showMessage("\nYour settings appear incorrect.\n\nPlease check the Server Address and Server Path\n");		
				}
				
			});
		}
		
	}

	/**
	 * Reads columns by position (0 server, 1 port, 2 path), so it depends on that column order in
	 * the settings table. If the table is empty, the fields keep their layout defaults.
	 */
	private void loadSettings()
	{
		// Load the server address and path
		Cursor cursor  = database.rawQuery("SELECT * FROM settings;", null);
        
		if ( cursor.moveToFirst())
    	{
    		setFieldText(R.id.txtServerAddress, cursor.getString(0));
    		setFieldText(R.id.txtServerPort, cursor.getString(1));
    		setFieldText(R.id.txtServerPath, cursor.getString(2));
    	}
    	
    	cursor.close();
	}	

	private String getFieldText(int fieldId) {
		EditText field = (EditText)findViewById(fieldId);
		
		return field.getText().toString();
	}

	/**
	 * Uses only the first row with default_printer '1'. The field then shows the address followed
	 * by the name in brackets, for example "AA:BB (P1)". If no row matches, the field is left as
	 * it is.
	 */
	private void loadDefaultPrinter()
	{
		// Load the default printer
    	Cursor cursor = database.rawQuery("SELECT printer_mac_address,printer_name FROM printers WHERE default_printer = '1';", null);
        
		if ( cursor.moveToFirst())
    	{
    		String macAddress = cursor.getString(0);
    		String printerName = cursor.getString(1);
    		
        	EditText txtPrinter = (EditText)findViewById(R.id.txtDefaultPrinter);
        	txtPrinter.setText(String.format("%s (%s)", macAddress, printerName));
    	}
    	
    	cursor.close();
	}

	
	private void setFieldText(int viewID, String text) {
		EditText editText = (EditText)findViewById(viewID);
		
		editText.setText(text);
	}

	/**
	 * The button is styled after show(), because AlertDialog.getButton returns null until the
	 * dialog has been created.
	 */
	private void showMessage(String message)
	{
		// Display the settings validation message
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
               .setPositiveButton("Ok", null);
        
        AlertDialog dialog = builder.create();
        
        dialog.show();
        
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.section_dark));
        positiveButton.setTextColor(Color.WHITE);
        
        
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only request 6 with result 700 reloads the printer field; any other pair leaves the
		// screen unchanged.
		switch ( requestCode)
		{
			case 6:
				// Returning from printerList popup
				switch ( resultCode)
				{
					case 700:
						// Set the text to represent the defaulted printer
						loadDefaultPrinter();
						break;
					default:
						break;
				}
			default:
				break;
		}
		
	}
	@Override
	public void onClick(View view) {
		validateAndSave();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_settings);
		
		Button btnSaveSettings = (Button)findViewById(R.id.btnSaveSettings);
		btnSaveSettings.setOnClickListener(this);
		
		dbHelper = new DmsDatabaseHelper(this);
		
		// The database has to be open before loadDefaultPrinter and loadSettings query it.
		database = dbHelper.getWritableDatabase();
		
		AppUtils.checkBluetoothPermissions(this);

		// Set the masked printer name
		loadDefaultPrinter();
		
		// Load the settings
		loadSettings();
    	
		EditText editText = (EditText)findViewById(R.id.txtServerPath);
		editText.setOnEditorActionListener(new OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					
					// Only the GO action saves; returning false for other actions leaves them to
					// the default handling.
					if ( actionId == EditorInfo.IME_ACTION_GO)
					{
						validateAndSave();
						
						return true;
					}
					
					return false;
				}
		});
		
		// These fields must be set before any save, because the ping success path reads both
		// checkboxes.
		printerCheckBox = (CheckBox)findViewById(R.id.chkPrinterPhotos);
        auditCheckBox = (CheckBox)findViewById(R.id.chkTimestampPhotos);

        printerCheckBox.setChecked( AppUtils.getGPSPhotos( this));
        auditCheckBox.setChecked( AppUtils.getTimestampPhotos(this));

        // Reset the auth token
        NewportDMSApplication.getPreferences().edit().putString("authToken", "").apply();

        // Run the upgrade script on the open database
        dbHelper.onUpgrade(database, 75, 75);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_settings, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		// Clean up
		super.onDestroy();
		
		// Clears the static listener so it no longer refers to this finished activity.
		printerListener = null;
		
        if ( dbHelper != null)
        	dbHelper.close();
        
        if ( database != null)
        	database.close();
	}
	
	/**
	 * Checks that the device has a Bluetooth adapter and that it is enabled before showing the
	 * dialog. Every discover path returns true to consume the menu event.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// If we pressed the discover printers button
		if ( id == R.id.action_discover_printers)
		{
			// Discover printers
			BluetoothManager bluetoothManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
            
            if (bluetoothAdapter == null) {
	    		AppUtils.showMessageDialog(this, "Device Bluetooth", "Your device is not bluetooth enabled.  Please use a bluetooth enabled device");
	            return true;
            }
            
            if (!bluetoothAdapter.isEnabled()) {
	    		AppUtils.showMessageDialog(this, "Device Bluetooth", "Please enable bluetooth on your device before continuing");
	            return true;
            }
    		
    		// Show a progress dialog
	    	progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Finding Printers");
			progressDialog.show();
					
			// Resets the counter so that the new ids start at 1, matching the table that
			// discoverPrinters clears.
			discoveredCount = 0;
			
			discoverPrinters();
			
			
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
}
