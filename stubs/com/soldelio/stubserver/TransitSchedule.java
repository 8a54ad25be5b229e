// Part of the stand-in server for the app's own HTTP API and the Uber API (neither can be had): transport lines of the
// data file, whose vehicles run their stops' path at the line's speed from each departure of its timetable, so positions,
// distances and arrival times follow from the timetable and the clock.
package com.soldelio.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class TransitSchedule {
    private static final DateTimeFormatter HH_MM = DateTimeFormatter.ofPattern("HH:mm");
    private static final String[] DAY_CODES = {"mo", "tu", "we", "th", "fr", "sa", "su"};

    private final ApiData data;
    final List<Line> lines = new ArrayList<>();
    /** The stop each vehicle was last reported at, which its later distances are measured to. */
    private final Map<String, String> trackedStop = new ConcurrentHashMap<>();

    static final class Line {
        String id, routeName, source, icon;
        JsonNode title;
        double speed, dwell;
        List<ObjectNode> stops = new ArrayList<>();
        /** Path distance of each stop from the first, in meters. */
        double[] along;
        JsonNode schedule;

        /** Seconds from departure until the vehicle reaches stop k, having waited at each stop between. */
        double arrivalOffset(int k) {
            return along[k] / speed + Math.max(0, k - 1) * dwell;
        }

        /** Path distance covered t seconds after departure. */
        double covered(double t) {
            if (t <= 0) return 0;
            for (int k = 0; k + 1 < along.length; k++) {
                double leave = arrivalOffset(k) + (k == 0 ? 0 : dwell);
                if (t <= leave) return along[k];
                if (t < arrivalOffset(k + 1)) return along[k] + (t - leave) * speed;
            }
            return along[along.length - 1];
        }

        double[] position(double covered) {
            for (int k = 0; k + 1 < along.length; k++) {
                if (covered <= along[k + 1]) {
                    double f = along[k + 1] == along[k] ? 0 : (covered - along[k]) / (along[k + 1] - along[k]);
                    ObjectNode a = stops.get(k), b = stops.get(k + 1);
                    return new double[] {ApiData.lat(a) + (ApiData.lat(b) - ApiData.lat(a)) * f,
                            ApiData.lng(a) + (ApiData.lng(b) - ApiData.lng(a)) * f};
                }
            }
            ObjectNode last = stops.get(stops.size() - 1);
            return new double[] {ApiData.lat(last), ApiData.lng(last)};
        }

        int indexOf(String stopId) {
            for (int k = 0; k < stops.size(); k++) if (stopId != null && stopId.equals(stops.get(k).path("id").asText())) return k;
            return -1;
        }

        /** Departure times from the first stop on the given day. */
        List<LocalTime> departures(LocalDate day) {
            String code = DAY_CODES[day.getDayOfWeek().getValue() - 1];
            List<LocalTime> out = new ArrayList<>();
            for (JsonNode block : schedule) {
                boolean today = false;
                for (JsonNode d : block.path("days")) today |= d.asText().equalsIgnoreCase(code);
                if (today) for (JsonNode t : block.path("times")) out.add(LocalTime.parse(t.asText()));
            }
            out.sort(null);
            return out;
        }
    }

    /** One run of a line, leaving its first stop at a given moment. */
    final class Trip {
        final Line line;
        final ZonedDateTime departure;

        Trip(Line line, ZonedDateTime departure) {
            this.line = line;
            this.departure = departure;
        }

        String vehicleId() {
            return line.id + "-" + departure.format(DateTimeFormatter.ofPattern("HHmm"));
        }

        double elapsed(long now) {
            return (now - departure.toInstant().toEpochMilli()) / 1000.0;
        }

        ZonedDateTime arrival(int k) {
            return departure.plusNanos((long) (line.arrivalOffset(k) * 1e9));
        }
    }

    TransitSchedule(ApiData data, JsonNode transport) throws IOException {
        this.data = data;
        for (JsonNode l : transport.path("lines")) {
            Line line = new Line();
            line.id = l.path("id").asText();
            line.routeName = l.path("routeName").asText("");
            line.title = l.path("title");
            line.source = l.path("source").asText("");
            line.icon = l.path("icon").asText("");
            line.speed = l.path("speed").asDouble(5.0);
            line.dwell = l.path("dwell").asDouble(20.0);
            line.schedule = l.path("schedule");
            for (JsonNode s : l.path("stops")) {
                ObjectNode stop = data.placesById.get(s.asText());
                if (stop == null) throw new IOException("Line " + line.id + " names unknown stop " + s.asText());
                line.stops.add(stop);
            }
            if (line.stops.size() < 2) throw new IOException("Line " + line.id + " needs two stops or more");
            line.along = new double[line.stops.size()];
            for (int k = 1; k < line.stops.size(); k++) {
                ObjectNode a = line.stops.get(k - 1), b = line.stops.get(k);
                line.along[k] = line.along[k - 1] + Geo.distance(ApiData.lat(a), ApiData.lng(a), ApiData.lat(b), ApiData.lng(b));
            }
            lines.add(line);
        }
    }

    static String stopName(JsonNode stop) {
        JsonNode t = stop.path("title");
        if (t.isTextual()) return t.asText();
        if (t.hasNonNull("default")) return t.get("default").asText();
        return t.elements().hasNext() ? t.elements().next().asText() : stop.path("id").asText();
    }

    /** Trips of yesterday and today (a late run may go past midnight), in departure order. */
    private List<Trip> trips(Line line, long now) {
        List<Trip> out = new ArrayList<>();
        LocalDate today = Instant.ofEpochMilli(now).atZone(data.zone).toLocalDate();
        for (LocalDate day : new LocalDate[] {today.minusDays(1), today}) {
            for (LocalTime t : line.departures(day)) out.add(new Trip(line, day.atTime(t).atZone(data.zone)));
        }
        return out;
    }

    private Trip trip(String vehicleId, long now) {
        Trip best = null;
        for (Line line : lines) {
            for (Trip trip : trips(line, now)) {
                if (!trip.vehicleId().equals(vehicleId)) continue;
                // Of yesterday's and today's run with this id, the one under way or next to leave.
                double total = line.arrivalOffset(line.stops.size() - 1);
                if (best == null || best.elapsed(now) > total) best = trip;
            }
        }
        return best;
    }

    private ObjectNode vehicleJson(Trip trip, int stopIndex, long now) {
        Line line = trip.line;
        double covered = line.covered(trip.elapsed(now));
        double[] at = line.position(covered);
        ObjectNode stop = line.stops.get(stopIndex);
        double remaining = Math.max(0, (trip.arrival(stopIndex).toInstant().toEpochMilli() - now) / 60000.0);
        ObjectNode v = ApiData.JSON.objectNode();
        v.put("vehicleId", trip.vehicleId());
        v.put("routeName", line.routeName);
        v.set("title", line.title);
        v.put("distance", Math.max(0, line.along[stopIndex] - covered));
        v.put("estimatedTime", trip.arrival(stopIndex).format(HH_MM));
        v.put("remainingTime", Math.round(remaining * 10) / 10.0);
        v.put("message", "");
        v.put("delayed", false);
        v.put("route", line.id);
        v.put("routeDirection", stopName(line.stops.get(line.stops.size() - 1)));
        v.put("latitude", at[0]);
        v.put("longitude", at[1]);
        v.put("stopName", stopName(stop));
        v.put("stopId", stop.path("id").asText());
        v.put("finalDestination", stopName(line.stops.get(line.stops.size() - 1)));
        v.put("source", line.source);
        v.put("icon", line.icon);
        return v;
    }

    /** Vehicles that have yet to reach the stop and will within the window (those not yet left wait at the first stop), soonest first. */
    ArrayNode vehiclesAt(String stopId, long now) {
        List<ObjectNode> out = new ArrayList<>();
        double window = data.setting("realtimeWindowMinutes", 30) * 60;
        for (Line line : lines) {
            int k = line.indexOf(stopId);
            if (k < 0) continue;
            for (Trip trip : trips(line, now)) {
                double t = trip.elapsed(now);
                if (t > line.arrivalOffset(k) || line.arrivalOffset(k) - t > window) continue;
                trackedStop.put(trip.vehicleId(), stopId);
                out.add(vehicleJson(trip, k, now));
            }
        }
        out.sort((a, b) -> Double.compare(a.get("remainingTime").asDouble(), b.get("remainingTime").asDouble()));
        return ApiData.array(out);
    }

    /** The timetable of every line at the stop: its days, times at this stop, today's and the next ones. */
    ArrayNode schedulesAt(String stopId, long now) {
        ArrayNode out = ApiData.JSON.arrayNode();
        ZonedDateTime nowAt = Instant.ofEpochMilli(now).atZone(data.zone);
        for (Line line : lines) {
            int k = line.indexOf(stopId);
            if (k < 0) continue;
            long offset = Math.round(line.arrivalOffset(k));
            ObjectNode s = out.addObject();
            s.put("line", line.id);
            s.put("routeDirection", stopName(line.stops.get(line.stops.size() - 1)));
            ArrayNode blocks = s.putArray("schedule");
            for (JsonNode block : line.schedule) {
                ObjectNode b = blocks.addObject();
                b.set("days", block.path("days"));
                ArrayNode times = b.putArray("times");
                for (JsonNode t : block.path("times")) times.add(LocalTime.parse(t.asText()).plusSeconds(offset).format(HH_MM));
            }
            s.put("source", line.source);
            s.set("title", line.title);
            List<String> today = new ArrayList<>(), next = new ArrayList<>();
            for (LocalTime t : line.departures(nowAt.toLocalDate())) {
                ZonedDateTime at = nowAt.toLocalDate().atTime(t).atZone(data.zone).plusSeconds(offset);
                today.add(at.format(HH_MM));
                if (!at.isBefore(nowAt) && next.size() < 3) next.add(at.format(HH_MM));
            }
            s.put("today_schedule", String.join(", ", today));
            s.put("next_schedule", String.join(", ", next));
        }
        return out;
    }

    /** A vehicle now, with its distance to the stop it was last reported at (or to the end of its line). */
    ObjectNode vehicle(String vehicleId, long now) {
        Trip trip = trip(vehicleId, now);
        if (trip == null) return null;
        int k = trip.line.indexOf(trackedStop.get(vehicleId));
        return vehicleJson(trip, k < 0 ? trip.line.stops.size() - 1 : k, now);
    }

    /** The stops the vehicle has still to pass up to the given stop (to the end of its line when that is not ahead). */
    ArrayNode stopsFor(String vehicleId, String stopId, long now) {
        Trip trip = trip(vehicleId, now);
        if (trip == null) return null;
        Line line = trip.line;
        double covered = line.covered(trip.elapsed(now));
        int first = 0;
        while (first < line.stops.size() - 1 && line.along[first] < covered) first++;
        int last = line.indexOf(stopId);
        if (last < first) last = line.stops.size() - 1;
        return ApiData.array(line.stops.subList(first, last + 1));
    }
}
