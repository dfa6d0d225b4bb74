/*
 * Lists the printers stored in the local "printers" table and lets a long-press make one of them
 * the default. onCreate loads the rows ordered by _id into Printer objects and mirrors them into
 * maps for a SimpleAdapter, under a non-selectable header row. A long-press records the list
 * position and asks for confirmation. On Yes, the default flag moves to that printer and the
 * activity finishes with result code 700.
 */
package com.valnelio.dmsv2;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import app.dms.DmsDatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrinterList extends ListActivity implements AdapterView.OnItemLongClickListener 
{
	private DmsDatabaseHelper dbHelper;
	private SQLiteDatabase database;
	
    /**
     * printers and printerMaps hold the same rows in the same _id order. printerMaps feeds the
     * adapter, and printers is used to resolve a clicked position back to a Printer.
     */
    private List printers;
    private ArrayList printerMaps;
    private SimpleAdapter adapter;
    /**
     * Holds a ListView position, not a printers index: the header takes position 0, so the first
     * printer is at 1.
     */
    private int selectedPosition = 0;
    
    /**
     * On Yes, two updates run. The first resets every row flagged "1" to "0"; the second sets "1"
     * on the selected printer's _id, leaving exactly one default. The flags are stored as the
     * strings "0" and "1". No closes the dialog and changes nothing.
     */
    private void showSetDefaultDialog(String title,String message) 
    {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setCancelable(false);
		alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				ContentValues values = new ContentValues();
				ContentValues cleared = new ContentValues();
				cleared.put("default_printer", "0");
				database.update("printers", cleared, "default_printer = ?", new String[] { "1" });
				values.put("default_printer", "1");
				// Clears the flag on the previous default, then matches _id against the printer at
				// selectedPosition and sets default_printer to "1".
				database.update("printers", values, "_id = ?", new String[] { String.valueOf(getPrinterAt(selectedPosition).id) });
				Intent returnIntent = new Intent();
				setResult(700, returnIntent);
				finish();
			}
		});

		alert.setNegativeButton("No", null);
		AlertDialog alertDialog =  alert.create();
        alertDialog.show();
        
        
        // The buttons are styled after show(), since AlertDialog creates them only when it is
        // shown.
        Button btnNegetive = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btnNegetive.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.brand_blue));
        btnNegetive.setTextColor(Color.WHITE);
        Button btnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btnPositive.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.brand_blue));
        btnPositive.setTextColor(Color.WHITE);
	
	}
    
    /** 
     * Helper function to aid retrieving a Printer object from the Printers
     * list through the LongClickListener 
     * @param position 
     * @return Printer object 
     */
    private Printer getPrinterAt(int position)
	{
        // Counting starts at 1 to skip the header row; for example, position 1 gives the first
        // printer and position 3 the third. Position 0, or a position past the last printer,
        // returns null.
        int current_position = 1;
        for(Printer printer : (List<Printer>)printers)
        {
        	if(position==current_position)
        	{
        		return printer;
        	}
        	++current_position;
        }
        return null;
    }
    
    private List loadPrinters() 
    {
    	List list = new ArrayList();
    	
    	// The columns are read by index in SELECT order (0 _id, 1 MAC, 2 name, 3 default flag). An
    	// empty table returns an empty list.
    	Cursor cursor = database.rawQuery("SELECT _id,printer_mac_address,printer_name,default_printer FROM printers ORDER BY _id;", null);

    	if (cursor.moveToFirst())
    	 {
    	   do 
    	   {
  	    	  int id			 = cursor.getInt(0);
  	    	  String mac_address = cursor.getString(1);
	    	  String name        = cursor.getString(2);
	    	  String dfltPrnter    = cursor.getString(3);
  	    	  list.add(new Printer(id,mac_address,name,dfltPrnter));
  	       } 
    	   while(cursor.moveToNext());
    	  }
    	  cursor.close();
    	  
		return list;
    }
    
	public class Printer
	{
	    public int id;
	    public String macAddress;
	    public String name;
	    public String defaultPrinter;
	    
	    public Printer(int id, String macAddress, String name,String defaultPrinter) 
	    {
	    	this.id          	 = id;
	        this.macAddress  	 = macAddress;
	        this.name        	 = name;
	        this.defaultPrinter  = defaultPrinter;
	    }
	}

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        int printerListLayout = R.layout.printer_list;
        setContentView(printerListLayout);
        printerMaps = new ArrayList();
        
        dbHelper = new DmsDatabaseHelper(this);
    	database = dbHelper.getWritableDatabase();
    	
        String from[] = {"col1", "col2"};
        int to[] = {R.id.mac_address, R.id.device_name};
        printers = loadPrinters();
         
        for(Printer printer : (List<Printer>)printers) 
        {
            Map map = new HashMap();
            map.put(from[0], printer.macAddress);
            map.put(from[1], printer.name);
            printerMaps.add(map);
        }
  
    	ListView listView = getListView();
        listView.setOnItemLongClickListener(this);
  
    	LayoutInflater inflater = getLayoutInflater();
    	int headerLayout = R.layout.printer_list_header;
		ViewGroup header =  (ViewGroup)findViewById(R.id.printer_header_layout);
        // Adding the header with selectable false puts it at list position 0, which is why
        // getPrinterAt counts from 1. It is added before setListAdapter.
        listView.addHeaderView(inflater.inflate(headerLayout, header), null, false);
    	
        adapter = new SimpleAdapter(this, printerMaps, R.layout.printer_list_item, from, to);
        setListAdapter(adapter);
    }
  
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Close our DB helper if it is open
		if (dbHelper != null) {
			dbHelper.close();
		}
		// Close the database if it is open
		if (database != null) {
			database.close();
		}
	}
  
  @Override
	public boolean onItemLongClick(AdapterView a, View v, int position, long id)
	{
			// The raw list position is stored and used again when Yes is pressed, so the confirmed
			// printer is the one named in this message.
			Printer printer     = getPrinterAt(position);
			selectedPosition = position;
			showSetDefaultDialog("Set Default Printer","Are you sure you want to select " + printer.macAddress +  
					                                   " (" + printer.name + ") as your default printer?");
			
			return true;
	}
  
}
