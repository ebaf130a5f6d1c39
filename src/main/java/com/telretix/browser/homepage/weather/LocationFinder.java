package com.telretix.browser.homepage.weather;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import com.telretix.browser.manager.ThreadManager;
import com.telretix.browser.utils.ConfigWrapper;
import com.telretix.browser.utils.LogUtil;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Where the device is, asked once as the main screen starts: the system's last known location,
 * named by its Geocoder in the city database's language. The city and district are stored as
 * location_city / location_district (the city picker's located row) and sent to WeatherView with
 * action_received_location_ok; with no location, action_received_location_fail. While the user's
 * own pick is in use (get_weather_by_location false, written by ChooseWeather) the card keeps it.
 */
public class LocationFinder {

    public static void locate(Context activity) {
        final Context context = activity.getApplicationContext();
        ThreadManager.runInBackground(new Runnable() {
            @Override
            public void run() {
                Intent result = new Intent("com.telretix.browser.action_received_location_fail");
                try {
                    LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                    Location location = null;
                    for (String provider : manager.getProviders(true)) {
                        location = location != null ? location : manager.getLastKnownLocation(provider);
                    }
                    List<Address> places = location == null ? null : new Geocoder(context, Locale.CHINA)
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (places != null && !places.isEmpty() && !TextUtils.isEmpty(places.get(0).getLocality())) {
                        String city = places.get(0).getLocality();
                        String district = TextUtils.isEmpty(places.get(0).getSubLocality()) ? "" : places.get(0).getSubLocality();
                        ConfigWrapper.putString("location_city", city);
                        ConfigWrapper.putString("location_district", district);
                        ConfigWrapper.commit();
                        if (!ConfigWrapper.getBoolean("get_weather_by_location", true)) {
                            return;
                        }
                        result = new Intent("com.telretix.browser.action_received_location_ok")
                                .putExtra("city", city).putExtra("district", district);
                    }
                } catch (SecurityException | IOException e) {
                    LogUtil.logException(e);
                }
                context.sendBroadcast(result);
            }
        });
    }
}
