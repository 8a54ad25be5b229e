// Part of the stand-in server for the app's own HTTP API and the Uber API (neither can be had): routes between two
// points, the shortest path over the data file's street graph (a straight line off the graph, and elevator hops inside
// a venue), with steps, distances, durations and instructions in the shape the app's routing classes parse.
package com.soldelio.stubserver;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.PriorityQueue;

final class WalkingRouter {
    private static final String[] WINDS = {"north", "northeast", "east", "southeast", "south", "southwest", "west", "northwest"};

    private final ApiData data;

    /** What the request asks besides the two points. */
    static final class Options {
        String travelMode = "WALKING", announceFormat = "RELATIVE", unitSystem = "METRIC";
        String fromFloor, toFloor, fromBuilding, toBuilding;
        double userBearing;
    }

    /** A stretch of the route with one instruction: its points, the street it follows (null off the streets), its floor. */
    private static final class Leg {
        final List<double[]> points = new ArrayList<>();
        final String street;
        boolean elevator;
        String startPlace, startFloor, endPlace, endFloor;

        Leg(String street) {
            this.street = street;
        }

        double length() {
            double d = 0;
            for (int i = 1; i < points.size(); i++) d += Geo.distance(points.get(i - 1)[0], points.get(i - 1)[1], points.get(i)[0], points.get(i)[1]);
            return d;
        }

        double startBearing() {
            for (int i = 1; i < points.size(); i++) {
                if (Geo.distance(points.get(0)[0], points.get(0)[1], points.get(i)[0], points.get(i)[1]) > 0.1) {
                    return Geo.bearing(points.get(0)[0], points.get(0)[1], points.get(i)[0], points.get(i)[1]);
                }
            }
            return Double.NaN;
        }

        double endBearing() {
            int n = points.size() - 1;
            for (int i = n - 1; i >= 0; i--) {
                if (Geo.distance(points.get(i)[0], points.get(i)[1], points.get(n)[0], points.get(n)[1]) > 0.1) {
                    return Geo.bearing(points.get(i)[0], points.get(i)[1], points.get(n)[0], points.get(n)[1]);
                }
            }
            return Double.NaN;
        }
    }

    private static final class Edge {
        final long to;
        final double length;
        final String street;

        Edge(long to, double length, String street) {
            this.to = to;
            this.length = length;
            this.street = street;
        }
    }

    WalkingRouter(ApiData data) {
        this.data = data;
    }

    static double speed(String travelMode) {
        switch (travelMode == null ? "" : travelMode) {
            case "DRIVING":
            case "TRANSIT":
                return 6.66;
            case "BICYCLING":
                return 3.0;
            default:
                return 0.83;
        }
    }

    /** The routes (one) from one point to the other, as the routing endpoint answers them. */
    ArrayNode route(double fromLat, double fromLng, double toLat, double toLng, Options o) {
        List<Leg> legs;
        if (o.fromBuilding != null && o.fromBuilding.equals(o.toBuilding)) {
            legs = indoor(fromLat, fromLng, toLat, toLng, o);
        } else {
            legs = outdoor(fromLat, fromLng, toLat, toLng);
            legs.get(0).startPlace = o.fromBuilding;
            legs.get(0).startFloor = o.fromBuilding == null ? null : o.fromFloor;
            legs.get(legs.size() - 1).endPlace = o.toBuilding;
            legs.get(legs.size() - 1).endFloor = o.toBuilding == null ? null : o.toFloor;
        }
        return toJson(legs, o);
    }

    private List<Leg> indoor(double fromLat, double fromLng, double toLat, double toLng, Options o) {
        List<Leg> legs = new ArrayList<>();
        ObjectNode up = null, down = null;
        if (o.fromFloor != null && o.toFloor != null && !o.fromFloor.equals(o.toFloor)) {
            up = nearestElevator(o.fromBuilding, o.fromFloor, fromLat, fromLng);
            if (up != null) down = nearestElevator(o.fromBuilding, o.toFloor, ApiData.lat(up), ApiData.lng(up));
        }
        if (up == null || down == null) {
            legs.add(indoorLeg(fromLat, fromLng, o.fromFloor, toLat, toLng, o.toFloor, o.fromBuilding));
            return legs;
        }
        legs.add(indoorLeg(fromLat, fromLng, o.fromFloor, ApiData.lat(up), ApiData.lng(up), o.fromFloor, o.fromBuilding));
        Leg ride = indoorLeg(ApiData.lat(up), ApiData.lng(up), o.fromFloor, ApiData.lat(down), ApiData.lng(down), o.toFloor, o.fromBuilding);
        ride.elevator = true;
        legs.add(ride);
        legs.add(indoorLeg(ApiData.lat(down), ApiData.lng(down), o.toFloor, toLat, toLng, o.toFloor, o.fromBuilding));
        legs.removeIf(l -> !l.elevator && l.length() < 1);
        if (legs.isEmpty()) legs.add(indoorLeg(fromLat, fromLng, o.fromFloor, toLat, toLng, o.toFloor, o.fromBuilding));
        return legs;
    }

    private static Leg indoorLeg(double aLat, double aLng, String aFloor, double bLat, double bLng, String bFloor, String building) {
        Leg leg = new Leg(null);
        leg.points.add(new double[] {aLat, aLng});
        leg.points.add(new double[] {bLat, bLng});
        leg.startPlace = building;
        leg.endPlace = building;
        leg.startFloor = aFloor;
        leg.endFloor = bFloor;
        return leg;
    }

    private ObjectNode nearestElevator(String building, String floor, double lat, double lng) {
        List<ObjectNode> lifts = ApiData.byDistance(data.messagePoints, lat, lng, 0, mp -> mp.path("isElevator").asBoolean()
                && building.equals(mp.path("parentPlace").asText()) && floor.equals(mp.path("floor").asText()));
        return lifts.isEmpty() ? null : lifts.get(0);
    }

    /** Over the street graph when both points are near it and it joins them, else a straight line. */
    private List<Leg> outdoor(double fromLat, double fromLng, double toLat, double toLng) {
        List<Leg> legs = new ArrayList<>();
        double maxSnap = data.setting("maxSnapDistance", 150);
        ApiData.Snap a = data.snap(fromLat, fromLng), b = data.snap(toLat, toLng);
        List<double[]> path = new ArrayList<>();
        List<String> names = new ArrayList<>();
        if (a != null && b != null && a.distance <= maxSnap && b.distance <= maxSnap && shortestPath(a, b, path, names)) {
            addLeg(legs, null, new double[] {fromLat, fromLng}, new double[] {a.lat, a.lng});
            for (int i = 1; i < path.size(); i++) addLeg(legs, names.get(i - 1), path.get(i - 1), path.get(i));
            addLeg(legs, null, new double[] {b.lat, b.lng}, new double[] {toLat, toLng});
            legs.removeIf(l -> l.length() < 2);
        }
        if (legs.isEmpty()) addLeg(legs, null, new double[] {fromLat, fromLng}, new double[] {toLat, toLng});
        return legs;
    }

    private static void addLeg(List<Leg> legs, String street, double[] from, double[] to) {
        Leg last = legs.isEmpty() ? null : legs.get(legs.size() - 1);
        if (last == null || !Objects.equals(last.street, street) || street == null) {
            last = new Leg(street);
            last.points.add(from);
            legs.add(last);
        }
        last.points.add(to);
    }

    /** Dijkstra between the two snapped points (graph nodes -1 and -2); fills the points and the street of each hop. */
    private boolean shortestPath(ApiData.Snap a, ApiData.Snap b, List<double[]> path, List<String> names) {
        Map<Long, List<Edge>> graph = new HashMap<>();
        Map<Long, double[]> at = new HashMap<>(data.nodes);
        for (ApiData.Street s : data.streets) {
            for (int i = 0; i + 1 < s.nodeIds.length; i++) link(graph, at, s.nodeIds[i], s.nodeIds[i + 1], s.name);
        }
        at.put(-1L, new double[] {a.lat, a.lng});
        at.put(-2L, new double[] {b.lat, b.lng});
        for (long[] v : new long[][] {{-1, 0}, {-2, 1}}) {
            ApiData.Snap s = v[1] == 0 ? a : b;
            link(graph, at, v[0], s.street.nodeIds[s.index], s.street.name);
            link(graph, at, v[0], s.street.nodeIds[s.index + 1], s.street.name);
        }
        if (a.street == b.street && a.index == b.index) link(graph, at, -1, -2, a.street.name);
        Map<Long, Double> dist = new HashMap<>();
        Map<Long, Long> prev = new HashMap<>();
        Map<Long, String> via = new HashMap<>();
        PriorityQueue<double[]> queue = new PriorityQueue<>((x, y) -> Double.compare(x[0], y[0]));
        dist.put(-1L, 0.0);
        queue.add(new double[] {0, -1});
        while (!queue.isEmpty()) {
            double[] top = queue.poll();
            long node = (long) top[1];
            if (top[0] > dist.get(node)) continue;
            if (node == -2) break;
            for (Edge e : graph.getOrDefault(node, List.of())) {
                double d = top[0] + e.length;
                if (d < dist.getOrDefault(e.to, Double.MAX_VALUE)) {
                    dist.put(e.to, d);
                    prev.put(e.to, node);
                    via.put(e.to, e.street);
                    queue.add(new double[] {d, e.to});
                }
            }
        }
        if (!dist.containsKey(-2L)) return false;
        List<Long> order = new ArrayList<>();
        for (Long n = -2L; n != null; n = prev.get(n)) order.add(0, n);
        for (int i = 0; i < order.size(); i++) {
            path.add(at.get(order.get(i)));
            if (i > 0) names.add(via.get(order.get(i)));
        }
        return true;
    }

    private static void link(Map<Long, List<Edge>> graph, Map<Long, double[]> at, long u, long v, String street) {
        double[] p = at.get(u), q = at.get(v);
        double d = Geo.distance(p[0], p[1], q[0], q[1]);
        graph.computeIfAbsent(u, k -> new ArrayList<>()).add(new Edge(v, d, street));
        graph.computeIfAbsent(v, k -> new ArrayList<>()).add(new Edge(u, d, street));
    }

    private ArrayNode toJson(List<Leg> legs, Options o) {
        double speed = speed(o.travelMode);
        ArrayNode steps = ApiData.JSON.arrayNode();
        List<double[]> all = new ArrayList<>();
        double total = 0, heading = o.userBearing;
        for (int i = 0; i < legs.size(); i++) {
            Leg leg = legs.get(i);
            double length = leg.length(), bearing = leg.startBearing();
            if (Double.isNaN(bearing)) bearing = heading;
            ObjectNode step = steps.addObject();
            step.putObject("distance").put("value", length).put("text", distance(length, o.unitSystem));
            step.putObject("duration").put("value", length / speed).put("text", Math.max(1, Math.round(length / speed / 60)) + " min");
            step.set("start_location", ApiData.point(leg.points.get(0)[0], leg.points.get(0)[1]));
            double[] end = leg.points.get(leg.points.size() - 1);
            step.set("end_location", ApiData.point(end[0], end[1]));
            step.put("start_inside_place", leg.startPlace);
            step.put("start_inside_floor", leg.startFloor);
            step.put("end_inside_place", leg.endPlace);
            step.put("end_inside_floor", leg.endFloor);
            String maneuver = maneuver(Geo.turn(heading, bearing));
            step.put("html_instructions", leg.elevator ? "Take the elevator to floor <b>" + leg.endFloor + "</b>"
                    : instruction(i == 0, maneuver, heading, bearing, leg, length, i + 1 < legs.size() ? legs.get(i + 1) : null, o));
            step.put("travel_mode", o.travelMode == null ? "WALKING" : o.travelMode);
            step.set("polyline", polyline(leg.points));
            step.put("maneuver", leg.elevator ? "straight" : maneuver);
            step.put("elevator_step", leg.elevator);
            total += length;
            for (double[] p : leg.points) if (all.isEmpty() || !Arrays.equals(all.get(all.size() - 1), p)) all.add(p);
            double endBearing = leg.endBearing();
            if (!Double.isNaN(endBearing)) heading = endBearing;
        }
        ObjectNode route = ApiData.JSON.objectNode();
        ObjectNode l = route.putArray("legs").addObject();
        l.set("steps", steps);
        l.putObject("distance").put("value", total).put("text", distance(total, o.unitSystem));
        l.putObject("duration").put("value", total / speed).put("text", Math.max(1, Math.round(total / speed / 60)) + " min");
        route.set("overview_polyline", polyline(all));
        ArrayNode routes = ApiData.JSON.arrayNode();
        routes.add(route);
        return routes;
    }

    private static ObjectNode polyline(List<double[]> points) {
        ObjectNode p = ApiData.JSON.objectNode();
        p.put("points", Geo.encode(points));
        ArrayNode list = p.putArray("overview_points");
        for (double[] q : points) list.add(ApiData.point(q[0], q[1]));
        return p;
    }

    static String maneuver(double turn) {
        double a = Math.abs(turn);
        String side = turn < 0 ? "left" : "right";
        if (a < 20) return "straight";
        if (a < 60) return "turn-slight-" + side;
        if (a < 120) return "turn-" + side;
        if (a < 165) return "turn-sharp-" + side;
        return "uturn-" + side;
    }

    private static String instruction(boolean first, String maneuver, double heading, double bearing, Leg leg,
                                      double length, Leg next, Options o) {
        String format = o.announceFormat == null ? "" : o.announceFormat.toUpperCase(Locale.ROOT);
        boolean relative = !format.equals("CARDINAL") && !format.equals("CLOCK");
        String way;
        if (!relative) {
            way = format.equals("CARDINAL") ? WINDS[(int) Math.round(bearing / 45) % 8]
                    : "towards " + clock(Geo.turn(heading, bearing)) + " o'clock";
        } else {
            way = relative(maneuver);
        }
        String along = leg.street != null ? (first ? " along <b>" : " onto <b>") + leg.street + "</b>" : "";
        String goal = next == null ? " to your destination"
                : leg.street == null && next.street != null ? " to <b>" + next.street + "</b>" : "";
        String dist = distance(length, o.unitSystem);
        if (relative && maneuver.equals("straight")) return (first ? "Walk straight ahead" : "Continue straight") + along + " for " + dist + goal;
        if (first && !relative) return "Walk " + way + along + " for " + dist + goal;
        return "Turn " + way + along + " and walk " + dist + goal;
    }

    private static long clock(double turn) {
        long hour = Math.round(((turn + 360) % 360) / 30) % 12;
        return hour == 0 ? 12 : hour;
    }

    private static String relative(String maneuver) {
        switch (maneuver) {
            case "straight":
                return "straight ahead";
            case "turn-slight-left":
                return "slightly left";
            case "turn-slight-right":
                return "slightly right";
            case "turn-sharp-left":
                return "sharply left";
            case "turn-sharp-right":
                return "sharply right";
            case "uturn-left":
            case "uturn-right":
                return "around";
            default:
                return maneuver.substring("turn-".length());
        }
    }

    static String distance(double meters, String unitSystem) {
        if ("IMPERIAL".equals(unitSystem)) {
            double feet = meters * 3.28084;
            return feet < 1000 ? Math.round(feet) + " feet" : String.format(Locale.US, "%.1f miles", meters / 1609.344);
        }
        if ("STEPS".equals(unitSystem)) return Math.round(meters / 0.75) + " steps";
        return meters < 1000 ? Math.round(meters) + " meters" : String.format(Locale.US, "%.1f kilometers", meters / 1000);
    }
}
