// Stand-in for the Mapbox Maps SDK 9 (com.mapbox.mapboxsdk), whose renderer is native code built for phones: a view that holds a MapboxMap, follows the host's lifecycle and passes taps to it, but draws no map.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MapboxMap mapboxMap = new MapboxMap(this);
    private boolean destroyed;
    private float downX;
    private float downY;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The map is handed over on the main looper, as the SDK does once its renderer is up. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        mainHandler.post(() -> {
            if (!destroyed) {
                callback.onMapReady(mapboxMap);
            }
        });
    }

    /**
     * These lifecycle methods do nothing in this stub, unlike the SDK, whose map view starts,
     * pauses and stops its renderer in them.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        destroyed = true;
        mapboxMap.onDestroy();
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a short tap is handled here, while the SDK's map view also pans, zooms, rotates and
        // tilts the map on gestures.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                    performClick();
                    return mapboxMap.notifyMapClick(mapboxMap.latLngAt(event.getX(), event.getY()));
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
