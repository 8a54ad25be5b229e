// Stand-in for the Mapbox Maps SDK 9 (com.mapbox.mapboxsdk), whose renderer is native code built for phones: camera moves to a position or to fit a box, worked out in Web Mercator for the map view's size.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;

public final class CameraUpdateFactory {
    /** Size in pixels of the whole world at zoom 0. */
    private static final double TILE_SIZE = 512;

    private CameraUpdateFactory() {
    }

    /** Moves to the position; the parts it leaves unset keep the camera's current values. */
    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return mapboxMap -> {
            CameraPosition current = mapboxMap.getCameraPosition();
            return new CameraPosition(
                    cameraPosition.target != null ? cameraPosition.target : current.target,
                    cameraPosition.zoom >= 0 ? cameraPosition.zoom : current.zoom,
                    cameraPosition.tilt >= 0 ? cameraPosition.tilt : current.tilt,
                    cameraPosition.bearing >= 0 ? cameraPosition.bearing : current.bearing);
        };
    }

    /** Centres the box and zooms so that it fits the map view less the padding, facing north. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return mapboxMap -> {
            double west = mercatorX(bounds.getLonWest());
            double east = mercatorX(bounds.getLonEast());
            double north = mercatorY(bounds.getLatNorth());
            double south = mercatorY(bounds.getLatSouth());
            LatLng center = new LatLng(latitudeOf((north + south) / 2), longitudeOf((west + east) / 2));
            double zoom = mapboxMap.getCameraPosition().zoom;
            float width = mapboxMap.getWidth() - 2f * padding;
            float height = mapboxMap.getHeight() - 2f * padding;
            if (width > 0 && height > 0) {
                double zoomX = east > west ? log2(width / (TILE_SIZE * (east - west))) : Double.MAX_VALUE;
                double zoomY = south > north ? log2(height / (TILE_SIZE * (south - north))) : Double.MAX_VALUE;
                double fit = Math.min(zoomX, zoomY);
                if (fit != Double.MAX_VALUE) {
                    zoom = fit;
                }
            }
            return new CameraPosition(center, zoom, 0, 0);
        };
    }

    private static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double longitudeOf(double x) {
        return x * 360 - 180;
    }

    private static double latitudeOf(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
