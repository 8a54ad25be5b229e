// Stand-in for the Mapbox Maps SDK 9 (com.mapbox.mapboxsdk), whose renderer is native code built for phones: a geographical point.
package com.mapbox.mapboxsdk.geometry;

import android.location.Location;

public class LatLng {
    private static final double EARTH_RADIUS_M = 6378137;

    private double latitude;
    private double longitude;

    public LatLng() {
    }

    /**
     * Coordinates are stored unchecked in this stub, while the SDK throws IllegalArgumentException
     * for a NaN or out-of-range latitude and for a NaN or infinite longitude.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public LatLng(Location location) {
        this(location.getLatitude(), location.getLongitude());
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /** Great-circle distance in metres. */
    public double distanceTo(LatLng other) {
        if (latitude == other.latitude && longitude == other.longitude) {
            return 0;
        }
        double lat1 = Math.toRadians(latitude);
        double lat2 = Math.toRadians(other.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(other.longitude - longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LatLng)) {
            return false;
        }
        LatLng other = (LatLng) o;
        return Double.compare(other.latitude, latitude) == 0 && Double.compare(other.longitude, longitude) == 0;
    }

    @Override
    public int hashCode() {
        long lat = Double.doubleToLongBits(latitude);
        long lng = Double.doubleToLongBits(longitude);
        return 31 * (int) (lat ^ (lat >>> 32)) + (int) (lng ^ (lng >>> 32));
    }

    @Override
    public String toString() {
        return "LatLng [latitude=" + latitude + ", longitude=" + longitude + "]";
    }
}
