// Stand-in for smart-location-lib (io.nlopez.smartlocation), which no registry here serves: starts and stops location updates from a provider, by default Android's LocationManager.
package io.nlopez.smartlocation;

import android.content.Context;
import android.util.Log;

import io.nlopez.smartlocation.location.LocationProvider;
import io.nlopez.smartlocation.location.config.LocationParams;
import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesWithFallbackProvider;
import io.nlopez.smartlocation.location.utils.LocationState;
import io.nlopez.smartlocation.utils.Logger;

public class SmartLocation {
    private static final String TAG = "SmartLocation";

    private final Context context;
    private final Logger logger = new Logger() {
        @Override
        public void d(String message, Object... args) {
            Log.d(TAG, String.format(message, args));
        }

        @Override
        public void w(String message, Object... args) {
            Log.w(TAG, String.format(message, args));
        }
    };

    private SmartLocation(Context context) {
        this.context = context;
    }

    public static SmartLocation with(Context context) {
        return new SmartLocation(context.getApplicationContext());
    }

    public LocationControl location() {
        return location(new LocationGooglePlayServicesWithFallbackProvider(context));
    }

    public LocationControl location(LocationProvider provider) {
        return new LocationControl(this, provider);
    }

    public static class LocationControl {
        private final SmartLocation smartLocation;
        private final LocationProvider provider;
        private LocationParams params = LocationParams.BEST_EFFORT;

        LocationControl(SmartLocation smartLocation, LocationProvider provider) {
            this.smartLocation = smartLocation;
            this.provider = provider;
            provider.init(smartLocation.context, smartLocation.logger);
        }

        public LocationControl config(LocationParams params) {
            this.params = params;
            return this;
        }

        public LocationState state() {
            return LocationState.with(smartLocation.context);
        }

        public void start(OnLocationUpdatedListener listener) {
            // Updates here are always continuous, as true is never passed; in smart-location-lib,
            // calling oneFix() on the control makes start ask the provider for a single fix.
            provider.start(listener, params, false);
        }

        public void stop() {
            provider.stop();
        }
    }
}
