package com.telretix.browser.stub;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The host's place, as a device gives it: its location service knows the spot (Robolectric's
 * ShadowLocationManager) and its geocoder the names there. Stands in for the device's geocoder,
 * since Robolectric's own answers only a Geocoder it is handed: run with
 * {@code @Config(shadows = HostLocation.class)}.
 */
@Implements(Geocoder.class)
public class HostLocation {

    private static final Map<String, Address> PLACES = new HashMap<>();

    /** The device is at this spot, which its geocoder names city and district. */
    public static void set(double latitude, double longitude, String city, String district) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        Address place = new Address(Locale.CHINA);
        place.setLatitude(latitude);
        place.setLongitude(longitude);
        place.setLocality(city);
        place.setSubLocality(district);
        synchronized (PLACES) {
            PLACES.put(latitude + "," + longitude, place);
        }
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        synchronized (PLACES) {
            Address place = PLACES.get(latitude + "," + longitude);
            return place == null ? new ArrayList<>() : Collections.singletonList(place);
        }
    }
}
