/*
 * Collects identifying details of the device once, in the constructor, and exposes them only
 * through getters. The Android ID comes from secure settings, the model from Build.MODEL and the
 * network type from the active connection, and each value found is also written to the debug log.
 */
package app.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

public class DeviceInfo {
	
	String deviceModel;
	String androidId;
	String deviceId;
	String serialNumber;
	String networkType;

	public DeviceInfo (Context context){
		TelephonyManager telManager;
		telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		
		this.androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		Log.d("DevInfo", "Android ID ::::: " + this.androidId);
		
		this.deviceId = null;
		Log.d("DevInfo", "TelephonyManager.getDeviceId() ::::: " + this.deviceId);
		
		this.serialNumber = null;
		
		this.deviceModel = Build.MODEL;
		Log.d("DevInfo", "Device Model ::::: " + this.deviceModel);
		
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, and networkType then stays
		// null, so callers of getNetworkType must handle null.
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		if(networkInfo != null) {
			this.networkType = networkInfo.getTypeName();
			Log.d("DevInfo", "Network Type ::::: " + this.networkType);
		}
	}

	public String getAndroidId() {  
		return androidId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public String getNetworkType() {
		return networkType;
	}

	public String getSerialNumber() {
		return serialNumber;
	}
		
}
