/*
 * Keeps the application context and the app's private shared preferences in static fields set in
 * onCreate, so code without a Context can reach them; both getters return null until then.
 */
package com.valnelio.dmsv2;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class NewportDMSApplication extends android.app.Application
{
    private static Context appContext;
    private static SharedPreferences preferences;

    public static Context getAppContext()
    {
        return appContext;
    }

    public static SharedPreferences getPreferences()
    {
        return preferences;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        appContext = getApplicationContext();
        preferences = appContext.getSharedPreferences("NewportDMS", Context.MODE_PRIVATE);
    }
}
