// Stand-in for the Mapbox Maps SDK 9 (com.mapbox.mapboxsdk), whose renderer is native code built for phones: holds the application context the map classes use.
package com.mapbox.mapboxsdk;

import android.content.Context;

public final class Mapbox {
    private static Mapbox instance;
    private final Context context;

    private Mapbox(Context context) {
        this.context = context;
    }

    public static synchronized Mapbox getInstance(Context context) {
        if (instance == null) {
            instance = new Mapbox(context.getApplicationContext());
        }
        return instance;
    }

    public static synchronized Context getApplicationContext() {
        return instance != null ? instance.context : null;
    }
}
