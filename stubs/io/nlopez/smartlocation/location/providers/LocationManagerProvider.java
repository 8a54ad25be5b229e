// Stand-in for smart-location-lib (io.nlopez.smartlocation), which no registry here serves: fixes from Android's LocationManager, on the provider that matches the accuracy asked for.
package io.nlopez.smartlocation.location.providers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.location.LocationProvider;
import io.nlopez.smartlocation.location.config.LocationParams;
import io.nlopez.smartlocation.utils.Logger;

@SuppressLint("MissingPermission")
public class LocationManagerProvider implements LocationProvider, LocationListener {
    private LocationManager locationManager;
    private OnLocationUpdatedListener listener;
    private Logger logger;
    private Location lastLocation;

    @Override
    public void init(Context context, Logger logger) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.logger = logger;
    }

    @Override
    public void start(OnLocationUpdatedListener listener, LocationParams params, boolean singleUpdate) {
        this.listener = listener;
        if (locationManager == null) {
            if (logger != null) {
                logger.w("Location provider started before init");
            }
            return;
        }
        LocationParams request = params != null ? params : LocationParams.BEST_EFFORT;
        String provider = providerFor(request);
        if (logger != null) {
            logger.d("Requesting location updates from %s", provider);
        }
        if (singleUpdate) {
            locationManager.requestSingleUpdate(provider, this, Looper.getMainLooper());
        } else {
            locationManager.requestLocationUpdates(provider, request.getInterval(), request.getDistance(), this,
                    Looper.getMainLooper());
        }
    }

    /**
     * The provider is picked by this switch alone: HIGH gives GPS, LOWEST the passive provider,
     * and MEDIUM or LOW the network provider while it is on, else GPS; the library instead turns
     * the accuracy into a Criteria and asks LocationManager for its best enabled provider.
     */
    private String providerFor(LocationParams params) {
        switch (params.getAccuracy()) {
            case HIGH:
                return LocationManager.GPS_PROVIDER;
            case LOWEST:
                return LocationManager.PASSIVE_PROVIDER;
            default:
                return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                        ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        }
    }

    @Override
    public void stop() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public Location getLastLocation() {
        if (lastLocation == null && locationManager != null) {
            lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (lastLocation == null) {
                lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        }
        return lastLocation;
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        if (listener != null) {
            listener.onLocationUpdated(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
