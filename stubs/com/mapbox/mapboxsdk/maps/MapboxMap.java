// Stand-in for the Mapbox Maps SDK 9 (com.mapbox.mapboxsdk), whose renderer is native code built for phones: a map that keeps its camera, style, markers and listeners as set, and answers taps with the point under them; callbacks come on the main looper.
package com.mapbox.mapboxsdk.maps;

import android.os.Handler;
import android.os.Looper;

import com.mapbox.mapboxsdk.annotations.Annotation;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MapboxMap {
    /** Size in pixels of the whole world at zoom 0. */
    private static final double TILE_SIZE = 512;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final LocationComponent locationComponent = new LocationComponent();
    private final List<Annotation> annotations = new ArrayList<>();
    private final List<OnMapClickListener> mapClickListeners = new CopyOnWriteArrayList<>();
    private final List<OnCameraIdleListener> cameraIdleListeners = new CopyOnWriteArrayList<>();
    private final List<Style.OnStyleLoaded> styleLoadedCallbacks = new ArrayList<>();
    private CameraPosition cameraPosition = CameraPosition.DEFAULT;
    /**
     * The lower zoom bound is fixed at 0 in this stub, whereas Mapbox lets setMinZoomPreference
     * raise it.
     */
    private final double minZoom = 0;
    private double maxZoom = 25.5;
    private int prefetchZoomDelta = 4;
    private Style style;
    private long nextAnnotationId;

    MapboxMap(MapView mapView) {
        this.mapView = mapView;
    }

    // Style

    /** The style is loaded on the main looper; its callback runs then, before earlier getStyle callbacks. */
    public void setStyle(String uri, Style.OnStyleLoaded callback) {
        final Style loading = new Style(uri);
        style = loading;
        mainHandler.post(() -> {
            if (style != loading || mapView.isDestroyed()) {
                return;
            }
            loading.onLoaded();
            if (callback != null) {
                callback.onStyleLoaded(loading);
            }
            List<Style.OnStyleLoaded> waiting = new ArrayList<>(styleLoadedCallbacks);
            styleLoadedCallbacks.clear();
            for (Style.OnStyleLoaded waitingCallback : waiting) {
                waitingCallback.onStyleLoaded(loading);
            }
        });
    }

    /** The style once loaded, else null. */
    public Style getStyle() {
        return style != null && style.isFullyLoaded() ? style : null;
    }

    public void getStyle(Style.OnStyleLoaded onStyleLoaded) {
        if (style != null && style.isFullyLoaded()) {
            onStyleLoaded.onStyleLoaded(style);
        } else {
            styleLoadedCallbacks.add(onStyleLoaded);
        }
    }

    // Camera

    public final CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setCameraPosition(CameraPosition cameraPosition) {
        moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    public final void moveCamera(CameraUpdate update) {
        CameraPosition next = update.getCameraPosition(this);
        cameraPosition = new CameraPosition.Builder(next)
                .zoom(Math.max(minZoom, Math.min(maxZoom, next.zoom)))
                .build();
        mainHandler.post(() -> {
            for (OnCameraIdleListener listener : cameraIdleListeners) {
                listener.onCameraIdle();
            }
        });
    }

    /** Without a renderer there is nothing to animate: the camera is where the move ends. */
    public final void easeCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public final void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setMaxZoomPreference(double maxZoom) {
        this.maxZoom = maxZoom;
    }

    /**
     * The delta is only stored here, and nothing in this stub reads it; in Mapbox it sets how many
     * zoom levels below the current one tiles are prefetched.
     */
    public void setPrefetchZoomDelta(int delta) {
        prefetchZoomDelta = delta;
    }

    public float getWidth() {
        return mapView.getWidth();
    }

    public float getHeight() {
        return mapView.getHeight();
    }

    /** The point shown at the view pixel (x, y), in Web Mercator around the camera target. */
    LatLng latLngAt(float x, float y) {
        double scale = TILE_SIZE * Math.pow(2, cameraPosition.zoom);
        double bearing = Math.toRadians(cameraPosition.bearing);
        double dx = x - getWidth() / 2;
        double dy = y - getHeight() / 2;
        double east = dx * Math.cos(bearing) - dy * Math.sin(bearing);
        double south = dx * Math.sin(bearing) + dy * Math.cos(bearing);
        double sin = Math.sin(Math.toRadians(cameraPosition.target.getLatitude()));
        double mx = (cameraPosition.target.getLongitude() + 180) / 360 + east / scale;
        double my = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI) + south / scale;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my)))), mx * 360 - 180);
    }

    // Settings, location

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public LocationComponent getLocationComponent() {
        return locationComponent;
    }

    // Listeners

    public void addOnMapClickListener(OnMapClickListener listener) {
        mapClickListeners.add(listener);
    }

    public void addOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListeners.add(listener);
    }

    public void removeOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListeners.remove(listener);
    }

    /** Offers the tapped point to the click listeners until one consumes it. */
    boolean notifyMapClick(LatLng point) {
        for (OnMapClickListener listener : mapClickListeners) {
            if (listener.onMapClick(point)) {
                return true;
            }
        }
        return false;
    }

    // Annotations

    public Marker addMarker(MarkerOptions markerOptions) {
        Marker marker = markerOptions.getMarker();
        marker.setId(nextAnnotationId++);
        marker.setMapboxMap(this);
        annotations.add(marker);
        return marker;
    }

    public void removeMarker(Marker marker) {
        removeAnnotation(marker);
    }

    public void removeAnnotation(Annotation annotation) {
        if (annotations.remove(annotation)) {
            annotation.setMapboxMap(null);
        }
    }

    public List<Marker> getMarkers() {
        List<Marker> markers = new ArrayList<>();
        for (Annotation annotation : annotations) {
            if (annotation instanceof Marker) {
                markers.add((Marker) annotation);
            }
        }
        return Collections.unmodifiableList(markers);
    }

    /** Removes every annotation. */
    public void clear() {
        for (Annotation annotation : new ArrayList<>(annotations)) {
            removeAnnotation(annotation);
        }
    }

    void onDestroy() {
        styleLoadedCallbacks.clear();
        mapClickListeners.clear();
        cameraIdleListeners.clear();
    }

    public interface OnMapClickListener {
        boolean onMapClick(LatLng point);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }
}
