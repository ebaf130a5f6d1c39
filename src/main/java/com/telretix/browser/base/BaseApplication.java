/*
 * Sets up app-wide state at process start: it stores the screen density and a static device
 * identifier, and falls back to the subscriber ID when the telephony service returns no device ID.
 */
package com.telretix.browser.base;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

public abstract class BaseApplication extends Application {

    protected float density;
    protected static String deviceId;
    protected static int deviceFlag = 0;
	

	@Override
	public void onCreate() {
        super.onCreate();
        density = getResources().getDisplayMetrics().density;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        deviceId = telephonyManager.getDeviceId();
        // This fallback also yields null when no subscriber ID is available.
        if(deviceId==null){
        	deviceId = telephonyManager.getSubscriberId();
        }
    }

	
}
