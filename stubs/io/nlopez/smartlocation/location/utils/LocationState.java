// Stand-in for smart-location-lib (io.nlopez.smartlocation), which no registry here serves: whether the device can give locations now.
package io.nlopez.smartlocation.location.utils;

import android.content.Context;
import android.location.LocationManager;

public class LocationState {
    private final LocationManager locationManager;

    private LocationState(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationState with(Context context) {
        return new LocationState(context.getApplicationContext());
    }

    /** True while the GPS or the network location provider is switched on. */
    public boolean locationServicesEnabled() {
        return locationManager != null
                && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
