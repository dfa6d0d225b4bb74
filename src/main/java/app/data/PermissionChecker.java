package app.data;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import androidx.core.app.ActivityCompat;

public class PermissionChecker {
	
	/**
	 * Requests whatever permissions are not granted and returns true if permission
	 * requests were made and false if no requests were made.
	 * 
	 * @param activity the activity that asks for the permissions
	 * 
	 * @return Returns a boolean for whether any requests were made.
	 */
	public boolean requestMissingPermissions(Activity activity) {
		List<String> requests = new ArrayList<String>();
		
		// Each permission whose result is not PERMISSION_GRANTED is collected, so a single request
		// covers all missing ones.
		if (ContextCompat.checkSelfPermission(activity,Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			requests.add(Manifest.permission.READ_PHONE_STATE);
		}
		
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			requests.add(Manifest.permission.ACCESS_FINE_LOCATION);
		}

		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			requests.add(Manifest.permission.READ_EXTERNAL_STORAGE);
		}
		
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			requests.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}

		if (requests.size() > 0) {
			// Code 10 identifies this request in the permission result callback. Returns true once
			// asked, whatever the user answers.
			ActivityCompat.requestPermissions(activity, requests.toArray(new String[requests.size()]), 10);
			return true;
		}		
		
		return false;
	}
	
}
