// Part of the stand-in server for the app's own HTTP API and the Uber API (neither can be had): distances, bearings and
// encoded polylines on the sphere.
package com.soldelio.stubserver;

final class Geo {
    static final double EARTH_RADIUS = 6371008.8;

    private Geo() {
    }

    /** Great-circle (haversine) distance in meters. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** Initial bearing from the first point to the second, in degrees clockwise from north, 0 to 360. */
    static double bearing(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dl = Math.toRadians(lng2 - lng1);
        double y = Math.sin(dl) * Math.cos(p2);
        double x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    /** Signed turn from one heading to another, -180 (left) to 180 (right). */
    static double turn(double fromBearing, double toBearing) {
        double d = (toBearing - fromBearing) % 360;
        if (d > 180) d -= 360;
        if (d <= -180) d += 360;
        return d;
    }

    /** The square around a point that holds the circle of the radius: {latMin, lngMin, latMax, lngMax}. */
    static double[] bounds(double lat, double lng, double radius) {
        double dLat = Math.toDegrees(radius / EARTH_RADIUS);
        double dLng = Math.toDegrees(radius / (EARTH_RADIUS * Math.max(Math.cos(Math.toRadians(lat)), 1e-6)));
        return new double[] {lat - dLat, lng - dLng, lat + dLat, lng + dLng};
    }

    /**
     * The point of segment a-b nearest to p, on a local flat projection around p: {lat, lng, fraction along a-b}.
     */
    static double[] nearestOnSegment(double pLat, double pLng, double aLat, double aLng, double bLat, double bLng) {
        double k = Math.cos(Math.toRadians(pLat));
        double ax = (aLng - pLng) * k, ay = aLat - pLat, bx = (bLng - pLng) * k, by = bLat - pLat;
        double dx = bx - ax, dy = by - ay, len2 = dx * dx + dy * dy;
        double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / len2));
        return new double[] {aLat + (bLat - aLat) * t, aLng + (bLng - aLng) * t, t};
    }

    /** The encoded polyline format (five-decimal precision) of a list of {lat, lng} points. */
    static String encode(Iterable<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long v, StringBuilder out) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }
}
