// Part of the stand-in server for the app's own HTTP API and the Uber API (neither can be had): the data file a run or
// test gives (places, institutions, street graph, addresses, transport, beacons, message points, users' calls and
// wallets, Uber products) and the look-ups the answers are computed from.
package com.soldelio.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.io.File;
import java.io.IOException;
import java.text.Normalizer;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

final class ApiData {
    static final ObjectMapper MAPPER = new ObjectMapper();
    static final JsonNodeFactory JSON = JsonNodeFactory.instance;

    final File file;
    final JsonNode root;
    final JsonNode settings;
    final List<ObjectNode> places = new ArrayList<>();
    final Map<String, ObjectNode> placesById = new LinkedHashMap<>();
    final List<ObjectNode> institutions = new ArrayList<>();
    final List<ObjectNode> addresses = new ArrayList<>();
    final List<ObjectNode> beacons = new ArrayList<>();
    final List<ObjectNode> messagePoints = new ArrayList<>();
    final Map<Long, double[]> nodes = new LinkedHashMap<>();
    final List<Street> streets = new ArrayList<>();
    final List<ObjectNode> intersections = new ArrayList<>();
    final TransitSchedule transit;
    final ZoneId zone;

    static final class Street {
        final String name;
        final String type;
        final long[] nodeIds;

        Street(String name, String type, long[] nodeIds) {
            this.name = name;
            this.type = type;
            this.nodeIds = nodeIds;
        }
    }

    /** Where a point meets the street graph: the street, the segment (nodeIds[index] to nodeIds[index + 1]) and the point on it. */
    static final class Snap {
        final Street street;
        final int index;
        final double lat, lng, distance;

        Snap(Street street, int index, double lat, double lng, double distance) {
            this.street = street;
            this.index = index;
            this.lat = lat;
            this.lng = lng;
            this.distance = distance;
        }
    }

    ApiData(File file) throws IOException {
        this.file = file;
        root = MAPPER.readTree(file);
        settings = root.path("settings");
        zone = settings.hasNonNull("timezone") ? ZoneId.of(settings.get("timezone").asText()) : ZoneId.systemDefault();
        for (JsonNode p : root.path("places")) {
            ObjectNode place = (ObjectNode) p;
            places.add(place);
            if (place.hasNonNull("id")) placesById.put(place.get("id").asText(), place);
        }
        root.path("institutions").forEach(n -> institutions.add((ObjectNode) n));
        root.path("addresses").forEach(n -> addresses.add((ObjectNode) n));
        root.path("beacons").forEach(n -> beacons.add((ObjectNode) n));
        root.path("messagePoints").forEach(n -> messagePoints.add((ObjectNode) n));
        for (JsonNode n : root.path("nodes")) {
            nodes.put(n.get("id").asLong(), new double[] {n.get("lat").asDouble(), n.get("lng").asDouble()});
        }
        for (JsonNode s : root.path("streets")) {
            long[] ids = new long[s.path("nodes").size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = s.get("nodes").get(i).asLong();
                if (!nodes.containsKey(ids[i])) throw new IOException("Street " + s.path("name").asText() + " names unknown node " + ids[i]);
            }
            streets.add(new Street(s.path("name").asText(null), s.path("type").asText(null), ids));
        }
        findIntersections();
        transit = new TransitSchedule(this, root.path("transport"));
    }

    double setting(String name, double fallback) {
        return settings.path(name).asDouble(fallback);
    }

    static double lat(JsonNode n) {
        return n.path("lat").asDouble();
    }

    static double lng(JsonNode n) {
        return n.path("lng").asDouble();
    }

    static String norm(String s) {
        return s == null ? "" : Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "")
                .toLowerCase(Locale.ROOT).trim();
    }

    /** Every text of a place's multilingual title (or of a plain-text title or name). */
    static List<String> names(JsonNode item) {
        List<String> out = new ArrayList<>();
        for (String key : new String[] {"title", "name"}) {
            JsonNode t = item.get(key);
            if (t == null) continue;
            if (t.isObject()) t.forEach(v -> out.add(v.asText()));
            else if (t.isTextual()) out.add(t.asText());
        }
        return out;
    }

    /** Whether some name holds the whole query, ignoring case and accents. */
    static boolean nameContains(JsonNode item, String query) {
        String q = norm(query);
        return !q.isEmpty() && names(item).stream().anyMatch(n -> norm(n).contains(q));
    }

    /** Whether some name, or one of its words, starts with the query, ignoring case and accents. */
    static boolean namePrefix(JsonNode item, String query) {
        String q = norm(query);
        if (q.isEmpty()) return false;
        for (String n : names(item)) {
            String name = norm(n);
            if (name.startsWith(q)) return true;
            for (String word : name.split("[\\s,.;:()/-]+")) if (word.startsWith(q)) return true;
        }
        return false;
    }

    /** The items that pass the filter, nearest to the point first, optionally only those within the radius. */
    static List<ObjectNode> byDistance(List<ObjectNode> items, double lat, double lng, double radius, Predicate<ObjectNode> filter) {
        List<ObjectNode> out = new ArrayList<>();
        Map<ObjectNode, Double> dist = new HashMap<>();
        for (ObjectNode item : items) {
            if (!filter.test(item)) continue;
            double d = item.hasNonNull("lat") ? Geo.distance(lat, lng, lat(item), lng(item)) : Double.MAX_VALUE;
            if (radius > 0 && d > radius) continue;
            dist.put(item, d);
            out.add(item);
        }
        out.sort(Comparator.comparingDouble(dist::get));
        return out;
    }

    /** The "area" of a geo query: the square around the point that the radius covers. */
    static ObjectNode area(double lat, double lng, double radius) {
        double[] b = Geo.bounds(lat, lng, radius);
        ObjectNode area = JSON.objectNode();
        area.set("southwest", point(b[0], b[1]));
        area.set("northeast", point(b[2], b[3]));
        return area;
    }

    static ObjectNode point(double lat, double lng) {
        ObjectNode p = JSON.objectNode();
        p.put("lat", lat);
        p.put("lng", lng);
        return p;
    }

    static ArrayNode array(List<? extends JsonNode> items) {
        ArrayNode a = JSON.arrayNode();
        a.addAll(items);
        return a;
    }

    /** The nearest point of the street graph, or null when there are no streets. */
    Snap snap(double lat, double lng) {
        Snap best = null;
        for (Street s : streets) {
            for (int i = 0; i + 1 < s.nodeIds.length; i++) {
                double[] a = nodes.get(s.nodeIds[i]), b = nodes.get(s.nodeIds[i + 1]);
                double[] p = Geo.nearestOnSegment(lat, lng, a[0], a[1], b[0], b[1]);
                double d = Geo.distance(lat, lng, p[0], p[1]);
                if (best == null || d < best.distance) best = new Snap(s, i, p[0], p[1], d);
            }
        }
        return best;
    }

    /** Nodes shared by two or more streets, each with one way per street direction leaving it. */
    private void findIntersections() {
        Map<Long, Set<Street>> streetsAt = new LinkedHashMap<>();
        for (Street s : streets) {
            for (long id : s.nodeIds) streetsAt.computeIfAbsent(id, k -> new LinkedHashSet<>()).add(s);
        }
        for (Map.Entry<Long, Set<Street>> e : streetsAt.entrySet()) {
            if (e.getValue().size() < 2) continue;
            double[] at = nodes.get(e.getKey());
            ArrayNode ways = JSON.arrayNode();
            for (Street s : e.getValue()) {
                for (int i = 0; i < s.nodeIds.length; i++) {
                    if (s.nodeIds[i] != e.getKey()) continue;
                    for (int j : new int[] {i - 1, i + 1}) {
                        if (j < 0 || j >= s.nodeIds.length) continue;
                        double[] to = nodes.get(s.nodeIds[j]);
                        ObjectNode way = ways.addObject();
                        way.put("name", s.name);
                        way.put("type", s.type);
                        way.put("direction", Geo.bearing(at[0], at[1], to[0], to[1]));
                    }
                }
            }
            ObjectNode intersection = JSON.objectNode();
            intersection.put("id", e.getKey());
            intersection.put("lat", at[0]);
            intersection.put("lng", at[1]);
            intersection.set("ways", ways);
            intersections.add(intersection);
        }
    }

    /** Addresses whose text holds every word of the query, best (fewest extra words) first. */
    List<ObjectNode> geocode(String text) {
        String[] words = norm(text).split("[\\s,]+");
        List<ObjectNode> out = new ArrayList<>();
        Map<ObjectNode, Integer> extra = new HashMap<>();
        for (ObjectNode a : addresses) {
            String all = norm(a.path("address").asText("") + " " + a.path("street").asText("") + " "
                    + a.path("municipality").asText("") + " " + a.path("city").asText("") + " " + a.path("region").asText(""));
            List<String> tokens = List.of(all.split("[\\s,]+"));
            boolean match = words.length > 0 && !words[0].isEmpty();
            for (String w : words) match &= tokens.stream().anyMatch(t -> t.startsWith(w));
            if (!match) continue;
            extra.put(a, norm(a.path("address").asText("")).split("[\\s,]+").length);
            out.add(a);
        }
        out.sort(Comparator.comparingInt(extra::get));
        return out;
    }
}
