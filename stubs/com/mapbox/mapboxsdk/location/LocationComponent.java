// Stand-in for the Mapbox Maps SDK 9 (com.mapbox.mapboxsdk), whose renderer is native code built for phones: keeps the user's last location, whether it is shown and how, and takes fixes from its location engine.
package com.mapbox.mapboxsdk.location;

import android.location.Location;
import android.os.Looper;

import com.mapbox.android.core.location.LocationEngine;
import com.mapbox.android.core.location.LocationEngineCallback;
import com.mapbox.android.core.location.LocationEngineRequest;
import com.mapbox.android.core.location.LocationEngineResult;

public final class LocationComponent {
    private static final long DEFAULT_INTERVAL_MILLIS = 1000;

    private LocationComponentActivationOptions options;
    private boolean enabled;
    private int renderMode = 18;
    private Location lastKnownLocation;

    private final LocationEngineCallback<LocationEngineResult> engineCallback =
            new LocationEngineCallback<LocationEngineResult>() {
                @Override
                public void onSuccess(LocationEngineResult result) {
                    if (result != null && result.getLastLocation() != null && options != null) {
                        forceLocationUpdate(result.getLastLocation());
                    }
                }

                @Override
                public void onFailure(Exception exception) {
                }
            };

    public LocationComponent() {
    }

    public void activateLocationComponent(LocationComponentActivationOptions activationOptions) {
        options = activationOptions;
        LocationEngine engine = activationOptions.locationEngine();
        // With no engine set, this stub requests no fixes, while the SDK by default brings its own
        // engine. It also draws no location on the map.
        if (engine != null) {
            engine.requestLocationUpdates(new LocationEngineRequest.Builder(DEFAULT_INTERVAL_MILLIS).build(),
                    engineCallback, Looper.getMainLooper());
        }
    }

    public boolean isLocationComponentActivated() {
        return options != null;
    }

    public void setLocationComponentEnabled(boolean enabled) {
        checkActivated();
        this.enabled = enabled;
    }

    public boolean isLocationComponentEnabled() {
        return enabled;
    }

    /** RenderMode.NORMAL (18), COMPASS (4) or GPS (8). */
    public void setRenderMode(int renderMode) {
        checkActivated();
        this.renderMode = renderMode;
    }

    public int getRenderMode() {
        return renderMode;
    }

    public void forceLocationUpdate(Location location) {
        checkActivated();
        lastKnownLocation = location;
    }

    public Location getLastKnownLocation() {
        return lastKnownLocation;
    }

    private void checkActivated() {
        if (options == null) {
            throw new IllegalStateException(
                    "The LocationComponent has to be activated with one of the LocationComponent#activateLocationComponent overloads before any other methods are invoked.");
        }
    }
}
