// Stand-in for smart-location-lib (io.nlopez.smartlocation), which no registry here serves: Play Services' fused location is not run here, so this provider always takes its fallback, Android's LocationManager.
package io.nlopez.smartlocation.location.providers;

import android.content.Context;
import android.location.Location;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.location.LocationProvider;
import io.nlopez.smartlocation.location.config.LocationParams;
import io.nlopez.smartlocation.utils.Logger;

public class LocationGooglePlayServicesWithFallbackProvider implements LocationProvider {
    private final LocationProvider provider = new LocationManagerProvider();

    public LocationGooglePlayServicesWithFallbackProvider(Context context) {
    }

    @Override
    public void init(Context context, Logger logger) {
        provider.init(context, logger);
    }

    @Override
    public void start(OnLocationUpdatedListener listener, LocationParams params, boolean singleUpdate) {
        provider.start(listener, params, singleUpdate);
    }

    @Override
    public void stop() {
        provider.stop();
    }

    @Override
    public Location getLastLocation() {
        return provider.getLastLocation();
    }
}
