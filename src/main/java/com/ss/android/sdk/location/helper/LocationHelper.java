package com.ss.android.sdk.location.helper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.ss.android.common.util.Logger;

import java.util.List;
import java.util.Locale;

/**
 * The device's last known place, sent with feed and search requests. It reads the location the
 * system already has (it never starts a fix of its own) at most every ten minutes, and looks up
 * the city name for it on a background thread. Without a location permission it knows nothing.
 */
public class LocationHelper {
    private static final long REFRESH_INTERVAL = 10 * 60 * 1000L;
    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER
    };

    private static LocationHelper instance;

    private final Context appContext;
    private Address address;
    /** When the system took the location, in milliseconds; 0 while none is known. */
    private long locationTime;
    private long lastReadTime;
    private boolean geocoding;

    public static synchronized LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper(context.getApplicationContext());
        }
        return instance;
    }

    private LocationHelper(Context context) {
        this.appContext = context;
    }

    /**
     * The last known place with its latitude and longitude, and the city once it has been looked
     * up; null when no location is known.
     */
    public synchronized Address getAddress() {
        refreshIfDue();
        return address;
    }

    /** When the location of getAddress was taken, in milliseconds; 0 while none is known. */
    public synchronized long getLocationTime() {
        refreshIfDue();
        return locationTime;
    }

    private void refreshIfDue() {
        long now = System.currentTimeMillis();
        if (appContext == null || now - lastReadTime < REFRESH_INTERVAL) {
            return;
        }
        lastReadTime = now;
        Location location = readLastKnownLocation();
        if (location == null) {
            return;
        }
        if (address != null && location.getTime() <= locationTime) {
            return;
        }
        Address newAddress = new Address(Locale.getDefault());
        newAddress.setLatitude(location.getLatitude());
        newAddress.setLongitude(location.getLongitude());
        address = newAddress;
        locationTime = location.getTime();
        lookUpCity(newAddress);
    }

    /** The newest location any provider has, or null without permission or location. */
    private Location readLastKnownLocation() {
        boolean fine = appContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        boolean coarse = appContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        if (!fine && !coarse) {
            return null;
        }
        LocationManager manager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        for (String provider : PROVIDERS) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (Exception e) {
                // provider missing or not allowed
            }
        }
        return best;
    }

    /** Fills the city of target from the geocoder, off the calling thread. */
    private void lookUpCity(final Address target) {
        if (geocoding || !Geocoder.isPresent()) {
            return;
        }
        geocoding = true;
        new Thread("LocationHelper-Geocode") {
            @Override
            public void run() {
                String city = null;
                try {
                    Geocoder geocoder = new Geocoder(appContext, Locale.getDefault());
                    List<Address> list = geocoder.getFromLocation(target.getLatitude(), target.getLongitude(), 1);
                    if (list != null && !list.isEmpty()) {
                        city = list.get(0).getLocality();
                    }
                } catch (Exception e) {
                    Logger.w("LocationHelper", "geocode failed: " + e);
                }
                synchronized (LocationHelper.this) {
                    if (city != null) {
                        target.setLocality(city);
                    }
                    geocoding = false;
                }
            }
        }.start();
    }
}
