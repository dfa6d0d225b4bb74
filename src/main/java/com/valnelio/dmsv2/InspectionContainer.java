/*
 * Hosts an inspection in three action-bar tabs, General, Damages and Summary, each backed by one
 * fragment created in onCreate and swapped into main_container when its tab is selected. The
 * selected tab's position is saved in onSaveInstanceState and restored when the activity is
 * recreated. The back key goes to the selected tab's fragment instead of closing the activity.
 * When GPS photos are enabled, a LocationTracker is created and is started and stopped with the
 * activity's resume and pause.
 */
package com.valnelio.dmsv2;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;

import actionbar.ActionBarCompat;
import actionbar.BaseActivity;
import app.api.InspectionFragment;
import app.api.InspectionSummaryFragment;

public class InspectionContainer extends BaseActivity 
{
	// Declare Tab variable
	
	DamageLineFragment damagesTab;
	InspectionFragment generalTab;
	InspectionSummaryFragment summaryTab;
	
	LocationTracker connectionMonitor;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Each tab gets its own instance, but the fragment is chosen only by tab position: 0 is
	 * General, 1 is Damages, and any other position is Summary. Using replace keeps a single
	 * fragment in the container at a time.
	 */
	private class TabListener implements ActionBarCompat.TabCallback
	{ 
		private int selectedTab = -1;
		
		@Override
		public void onTabSelected( ActionBarCompat.Tab currentTab, FragmentTransaction supportTransaction)
		{
			int position = currentTab.getPosition();
			selectedTab = position;
			if (position == 0 )
			{
				supportTransaction.replace(R.id.main_container, generalTab, " General ");
			}	
			else if (position == 1)
			{
				supportTransaction.replace(R.id.main_container, damagesTab, " Damages ");
			}
			else
			{
				supportTransaction.replace(R.id.main_container, summaryTab, " Summary ");
			}
		}

		@Override
		public void onTabReselected(ActionBarCompat.Tab currentTab, FragmentTransaction supportTransaction) {
			
		}

		@Override
		public void onTabUnselected(ActionBarCompat.Tab currentTab, FragmentTransaction supportTransaction) {		
		}
	}
	

	/**
	 * super.onBackPressed is not called, so back never finishes the activity by itself. Each tab
	 * position sends it to its own fragment method, using the same position mapping as
	 * TabListener.
	 */
	@Override
    public void onBackPressed()
	{
		int selectedTabIndex = getActionBarCompat().getSelectedTab().getPosition();
		if (selectedTabIndex == 0)
		{
			generalTab.resetSession();
		}
		else if (selectedTabIndex == 1)
		{
			damagesTab.goBack();
		}
		else
		{
            summaryTab.launchPhotoCapture();
		}
    }
	

	
	 @Override
     public void onCreate(Bundle savedInstanceState)
     {
         super.onCreate(savedInstanceState);

		 setContentView(R.layout.inspection_fragment_tabs_pager);
         ActionBarCompat actionBar;
 
         actionBar = getActionBarCompat();

         generalTab = new InspectionFragment();
         damagesTab = new DamageLineFragment();
         summaryTab = new InspectionSummaryFragment();
 
         // Tab navigation
         actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
         actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
         // Enable Actionbar app icon to behave as action to go back 
         actionBar.setHomeButtonEnabled(true);

         actionBar.setBackgroundRes( R.drawable.main_title_background);
         
         actionBar.setDisplayShowTitleEnabled( true);
         
         actionBar.addTab(actionBar.newTab()
                 .setText(" General ")
                 .setTabListener(new TabListener() ));

         actionBar.addTab(actionBar.newTab()
                 .setText(" Damages ")
                 .setTabListener(new TabListener() ));  
         
         actionBar.addTab(actionBar.newTab()
                 .setText(" Summary ")
                 .setTabListener(new TabListener() ));
         
         actionBar.finishSetup();

         // The saved position indexes the tabs added above, so their order must stay in line with
         // the positions used by TabListener and onBackPressed.
         if (savedInstanceState != null) {
         	actionBar.selectTab(actionBar.getTabAt(savedInstanceState.getInt("tabState")));
         } else {
         	// Damage lines are numbered from 1; the Damages tab opens on the first.
         	AppUtils.setCurrentEstimateLine(this, 1);
         }
         
         // connectionMonitor stays null unless GPS photos are enabled; onPause and onResume check
         // the same setting before using it.
         if (AppUtils.getGPSPhotos(this))
         {
        	 connectionMonitor = new LocationTracker(this);
         }
     }
	 
	 @Override
	 protected void onPause()
	 {
		 super.onPause();
		 if (AppUtils.getGPSPhotos(this))
		 {
			 connectionMonitor.stopLocationUpdates();
		 }
	 }
	 
	 @Override
	 protected void onResume()
	 {
	     super.onResume();
	     if (AppUtils.getGPSPhotos(this))
	     {
	    	 connectionMonitor.startLocationUpdates();
	     }
	 }
	 
     @Override
    protected void onSaveInstanceState(Bundle outState)
    {
         super.onSaveInstanceState(outState);
         // Saved under the same tabState key that onCreate reads back on recreation.
         outState.putInt("tabState", getActionBarCompat().getSelectedTab().getPosition());
    }
}
