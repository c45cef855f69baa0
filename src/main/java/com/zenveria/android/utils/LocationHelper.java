/*
 * Tracks the device location through whichever enabled provider best matches medium accuracy and
 * power needs, falling back to the network provider. startLocationUpdates keeps one listener that
 * overwrites lastLocation on each change until stopLocationUpdates is called. getLastLocation
 * prefers the system's last known fix. Without one it requests a single update that arrives later
 * on the main looper, so the call may return an older value.
 */
package com.zenveria.android.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class LocationHelper {

    private final LocationManager locationManager;

    /**
     * Starts as an empty Location with a blank provider, so callers get a non-null value before
     * any fix arrives.
     */
    Location                      lastLocation = new Location("");

    private LocationListener      locationListener;

    public LocationHelper(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private String getBestProviderName() {
        Criteria criteria = new Criteria();
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setSpeedRequired(false);
        criteria.setVerticalAccuracy(Criteria.ACCURACY_LOW);
        criteria.setHorizontalAccuracy(Criteria.ACCURACY_MEDIUM);
        criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
        // With enabledOnly true this is null when no enabled provider fits, and the network
        // provider is used instead.
        String bestProvider = locationManager.getBestProvider(criteria, true);
        if (bestProvider == null) {
            bestProvider = LocationManager.NETWORK_PROVIDER;
        }
        return bestProvider;
    }

    public void startLocationUpdates() {
        // Removing any previous listener first keeps at most one continuous listener registered.
        stopLocationUpdates();
        locationListener = new LocationListener() {

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }

            @Override
            public void onLocationChanged(Location location) {
                lastLocation = location;
            }
        };
        // A minimum time and distance of zero ask for every update the provider produces. Without
        // location permission the framework throws SecurityException.
        locationManager.requestLocationUpdates(getBestProviderName(), 0L, 0.0F, locationListener);
    }

    public void stopLocationUpdates() {
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
            locationListener = null;
        }
    }

    public Location getLastLocation() {
        String bestProviderName = getBestProviderName();
        Location lastKnownLocation = locationManager.getLastKnownLocation(bestProviderName);
        // A known fix is stored and returned at once.
        if (lastKnownLocation != null) {
            lastLocation = lastKnownLocation;
        } else {
            // The single update arrives later on the main thread, so this call returns the earlier
            // lastLocation; the new value is seen only by later calls.
            locationManager.requestSingleUpdate(bestProviderName, new LocationListener() {

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }

                @Override
                public void onLocationChanged(Location location) {
                    lastLocation = location;
                }
            }, Looper.getMainLooper());
        }
        return lastLocation;
    }
}
