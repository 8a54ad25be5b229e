// Stand-in for the Mapbox Maps SDK 9 (com.mapbox.mapboxsdk), whose renderer is native code built for phones: how the user's location is drawn (here, which layer it is drawn under).
package com.mapbox.mapboxsdk.location;

import android.content.Context;

public class LocationComponentOptions {
    private final String layerBelow;

    private LocationComponentOptions(String layerBelow) {
        this.layerBelow = layerBelow;
    }

    public static Builder builder(Context context) {
        // This stub ignores the context, from which the SDK reads the default location look.
        return new Builder();
    }

    public String layerBelow() {
        return layerBelow;
    }

    public static class Builder {
        private String layerBelow;

        Builder() {
        }

        public Builder layerBelow(String layerBelow) {
            this.layerBelow = layerBelow;
            return this;
        }

        public LocationComponentOptions build() {
            return new LocationComponentOptions(layerBelow);
        }
    }
}
