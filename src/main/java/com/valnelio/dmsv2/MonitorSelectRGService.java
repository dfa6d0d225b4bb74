/*
 * Shows two linked spinners in a dialog-style activity: rg_services categories for the current
 * client, facility and depot, and the services in the chosen category. onCreate opens the
 * database, loads categories and fills both spinners. Picking a category reloads the service list
 * through a new adapter, since the adapters ignore data-set observers. On Next, the selected
 * service's task code either goes back to the caller as result 1800 or, for client "038", is
 * passed to MonitorRGService.
 */
package com.valnelio.dmsv2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import app.dms.DmsDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class MonitorSelectRGService extends Activity implements AdapterView.OnItemSelectedListener, View.OnClickListener {

	/**
	 * Writable database opened in onCreate, shared by both loaders and closed in onDestroy.
	 */
	private SQLiteDatabase database;
	
	private Spinner categorySpinner;
	private Spinner serviceSpinner;
	
	/**
	 * One row from the category query: the _id text used to filter services, and the label shown
	 * in the spinner.
	 */
	public class CategoryItem
	{
		public String id;
		public String description;
		
		public CategoryItem( String id, String description )
		{
			this.id = id;
			this.description = description;
		}
	}
	
	/**
	 * One row from the service query; taskCode is sent as the "RepairID" extra when Next is
	 * pressed.
	 */
	public class ServiceItem
	{
		public String taskCode;
		public String description;
		
		public ServiceItem( String taskCode, String description )
		{
			this.taskCode = taskCode;
			this.description = description;
		}
	}
	
	/**
	 * Read-only adapter over a list of CategoryItem; the observer methods do nothing, so the list
	 * is never expected to change after construction.
	 */
	private class CategoryAdapter implements SpinnerAdapter
	{
		List categories;
		
		public CategoryAdapter( List categories )
		{
			this.categories = categories;
		}
		
		/**
		 * Inflates a fresh row on every call, ignoring the recycled view, and forces black text
		 * for the collapsed spinner display.
		 */
		public View createView( int position, View view, ViewGroup parent )
		{
			LayoutInflater inflater = (LayoutInflater)getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			View rowView = inflater.inflate( R.layout.spinlistrow, parent, false );
			TextView textView = (TextView)rowView.findViewById( R.id.title );
			
			textView.setTextColor( Color.BLACK );
			textView.setText( ((CategoryItem)categories.get( position )).description );
			
			return rowView;
		}

		@Override
		public int getCount( ) 
		{
			return categories.size();
		}

		/**
		 * Reuses the recycled row when one is given; unlike createView it leaves the text colour
		 * as the layout defines it.
		 */
		public View getDropDownView( int position, View view, ViewGroup parent ) 
		{
			View rowView = view;
			if( view == null )
			{
				LayoutInflater inflater = (LayoutInflater)getSystemService( Context.LAYOUT_INFLATER_SERVICE );
				rowView = inflater.inflate( R.layout.spinlistrow, parent, false );
			}
			
			TextView textView = (TextView)rowView.findViewById( R.id.title );
			textView.setText( ((CategoryItem)categories.get( position )).description );
			
			return rowView;
		}
 
		public Object getItem( int position ) 
		{
			return categories.get( position );
		}

		/**
		 * The position doubles as the id; hasStableIds returns false, so these ids are not relied
		 * on across changes.
		 */
		public long getItemId( int position ) 
		{
			return position;
		}
 
		public int getItemViewType( int position ) 
		{
			return R.layout.spinlistrow;
		}
 
		public View getView( int position, View view, ViewGroup parent ) 
		{
			return this.createView( position, view, parent );
		}
 
		public int getViewTypeCount( ) 
		{
			return 1;
		}
 
		public boolean hasStableIds( ) 
		{
			return false;
		}

		public boolean isEmpty( ) 
		{
			return false;
		}

		@Override
		public void registerDataSetObserver( DataSetObserver observer ) 
		{
		}

		@Override
		public void unregisterDataSetObserver( DataSetObserver observer ) 
		{
		}
		
	}
	
	/**
	 * Same structure as CategoryAdapter but over ServiceItem rows; a new instance is built
	 * whenever the category changes.
	 */
	private class ServiceAdapter implements SpinnerAdapter
	{
		List services;
		
		public ServiceAdapter( List services )
		{
			this.services = services;
		}
		
		public View createView( int position, View view, ViewGroup parent )
		{
			LayoutInflater inflater = (LayoutInflater)getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			View rowView = inflater.inflate( R.layout.spinlistrow, parent, false );
			TextView textView = (TextView)rowView.findViewById( R.id.title );
			
			textView.setTextColor( Color.BLACK );
			textView.setText( ((ServiceItem)services.get( position )).description );
			
			return rowView;
		}

		@Override
		public int getCount( ) 
		{
			return services.size();
		}

		public View getDropDownView( int position, View view, ViewGroup parent ) 
		{
			View rowView = view;
			if( view == null )
			{
				rowView = LayoutInflater.from( MonitorSelectRGService.this ).inflate( R.layout.spinlistrow, parent, false );
			}
			
			TextView textView = (TextView)rowView.findViewById( R.id.title );
			textView.setText( ((ServiceItem)services.get( position )).description );
			
			return rowView;
		}
 
		public Object getItem( int position ) 
		{
			return services.get( position );
		}

		public long getItemId( int position ) 
		{
			return position;
		}
 
		public int getItemViewType( int position ) 
		{
			return R.layout.spinlistrow;
		}
 
		public View getView( int position, View view, ViewGroup parent ) 
		{
			return this.createView( position, view, parent );
		}
 
		public int getViewTypeCount( ) 
		{
			return 1;
		}
 
		public boolean hasStableIds( ) 
		{
			return false;
		}

		public boolean isEmpty( ) 
		{
			return false;
		}

		@Override
		public void registerDataSetObserver( DataSetObserver observer ) 
		{
		}

		@Override
		public void unregisterDataSetObserver( DataSetObserver observer ) 
		{
		}
		
	}
	
	/**
	 * Runs the category query synchronously on the calling thread and returns CategoryItem rows in
	 * ascending _id order, or an empty list when nothing matches.
	 */
	private List loadCategories( )
	{
		List list = new ArrayList( );
		
		// Non-digits are stripped before parsing, so a client ID of "038" is bound as "38"; an ID
		// with no digits makes parseInt throw NumberFormatException.
		int clientID = Integer.parseInt( AppUtils.getClientID( this ).replaceAll( "[^\\d]", "" ) );
		
		// The join can pair one category with several service rows; DISTINCT folds those into a
		// single spinner entry.
		String query = "SELECT DISTINCT rg_services_categories._id, rg_services_categories.description " +
				"FROM rg_services_categories " +
				"LEFT OUTER JOIN rg_services ON (_id = category) " +
				"WHERE ClientID = ? AND " +
				"FacilityID = ? AND " +
				"LocationID = ? " +
				"ORDER BY _id ASC;";
		String[] args = new String[] { String.valueOf( clientID ),
				String.valueOf( AppUtils.getFacilityID( this ) ),
				String.valueOf( AppUtils.getDepotID( this ) ) };
		
		final Cursor c = database.rawQuery( query, args );
		if( c.moveToFirst( ) )
		{
			do
			{
				final String category = c.getString( 0 );
				final String catDesc = c.getString( 1 );
				
				list.add( new CategoryItem( category, catDesc ) );
			}
			while( c.moveToNext( ) );
		}
		
		c.close( );
		
		return list;
	}
	
	/**
	 * Returns the services for one category at the current facility and depot; unlike
	 * loadCategories, no client filter is applied.
	 */
	private List loadServices( String categoryID )
	{
		List list = new ArrayList( );
		
		final String query = "SELECT task_code,description FROM rg_services WHERE FacilityID = ?" + 
									" AND LocationID = ?" + 
									" AND category = ?" +
									";";
		final String[] args = new String[] { String.valueOf( AppUtils.getFacilityID( this ) ),
									String.valueOf( AppUtils.getDepotID( this ) ),
									String.valueOf( categoryID ) };
		
		final Cursor c = database.rawQuery( query, args );
		if( c.moveToFirst( ) )
		{
			do
			{
				final String taskCode = c.getString( 0 );
				final String serviceDesc = c.getString( 1 );
				
				list.add( new ServiceItem( taskCode, serviceDesc ) );
			}
			while( c.moveToNext( ) );
		}
		
		c.close( );
		
		return list;
	}

	@Override
	public void onClick( View view ) 
	{
		switch( view.getId( ) )
		{
		// Uses whichever service is currently selected in the service spinner.
		case R.id.btnNext: // Done
			
			ServiceItem item = (ServiceItem)serviceSpinner.getSelectedItem( );
			
			// For any client other than 038, hand the selected repair back to the caller
			if( !AppUtils.getClientID( this ).equals( "038" ) )
			{
				Intent result = new Intent( );
				result.putExtra( "RepairID", item.taskCode );
				
				// 1800 is the result code the caller receives along with the RepairID extra.
				setResult( 1800, result );
				finish( );
			}
			else
			{
				// In this branch this activity stays open underneath the new one instead of
				// finishing.
				Intent newIntent = new Intent( this, MonitorRGService.class );
				newIntent.putExtra( "RepairID", item.taskCode );
				
				startActivity( newIntent );
			}
			
			break;
			
		case R.id.btnBack: // Back
			finish( );
			break;
		}
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) 
	{
		super.onCreate( savedInstanceState );
		
		// Together these flags let touches outside the window pass to whatever is behind it while
		// still sending this activity an ACTION_OUTSIDE event.
		getWindow( ).setFlags( WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL );
		getWindow( ).setFlags( WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH );
		
		setContentView( R.layout.repairservicesscree );
		
		// The local name hides the field; only the helper's writable database is kept, in the
		// field.
		final DmsDatabaseHelper database = new DmsDatabaseHelper( this );
		this.database = database.getWritableDatabase( );
		
		List categories = loadCategories( );
		
		// With no categories there is nothing to select, so the activity ends before any spinner
		// or button is wired.
		if( categories.size( ) == 0 )
		{
			Toast.makeText( this, "There was an issue downloading RG Services categories.\nPlease Contact Acme Software regarding this.", Toast.LENGTH_LONG ).show( );
			finish( );
			
			return;
		}
		
		CategoryAdapter categoryAdapter = new CategoryAdapter( categories );
		
		categorySpinner = (Spinner)findViewById( R.id.spCategory );
		categorySpinner.setOnItemSelectedListener( this );
		categorySpinner.setAdapter( categoryAdapter );
		
		// The list variable is reused for the services of the first category, matching the
		// category spinner's initial selection at position 0.
		categories = loadServices( ((CategoryItem)categories.get( 0 )).id );
		ServiceAdapter serviceAdapter = new ServiceAdapter( categories );
		
		serviceSpinner = (Spinner)findViewById( R.id.spInspection );
		serviceSpinner.setOnItemSelectedListener( this );
		serviceSpinner.setAdapter( serviceAdapter );
		
		Button button = (Button)findViewById( R.id.btnBack );
		button.setOnClickListener( this );
		
		button = (Button)findViewById( R.id.btnNext );
		button.setOnClickListener( this );
	}
	
	/**
	 * Also fires for the spinner's initial selection once it is laid out, so the service list is
	 * loaded again for the first category.
	 */
	@Override
	public void onItemSelected( AdapterView parent, View view, int position, long id ) 
	{
		List services;
		
		switch( parent.getId( ) )
		{
		// Only category changes matter; selections in the service spinner fall through the switch
		// untouched.
		case R.id.spCategory:
			services = loadServices( ((CategoryItem)categorySpinner.getSelectedItem( )).id ); 
			// A new adapter is needed because the adapters ignore observers, so the spinner would
			// not notice a changed list.
			ServiceAdapter serviceAdapter = new ServiceAdapter( services );
			
			serviceSpinner = (Spinner)findViewById( R.id.spInspection );
			serviceSpinner.setOnItemSelectedListener( this );
			serviceSpinner.setAdapter( serviceAdapter );
			break;
			
		}
	}

	@Override
	public void onNothingSelected( AdapterView parent ) 
	{
	}
	
	@Override
	protected void onDestroy( )
	{
		// Closes the connection opened in onCreate; this also runs after the early finish when no
		// categories were found.
		database.close( );
		super.onDestroy( );
	}
	
	@Override
	public boolean onTouchEvent( MotionEvent event ) 
    {
        // Consuming the outside-touch event keeps it away from Activity.onTouchEvent, so a tap
        // outside the window does not reach the default handling there.
        if( MotionEvent.ACTION_OUTSIDE == event.getAction( )) 
        {
            return true;
        }
        
        return super.onTouchEvent( event );
    }

}
