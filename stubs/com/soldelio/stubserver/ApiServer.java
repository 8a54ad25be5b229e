// Stand-in for the app's own HTTP API and for the Uber API, which no one here can reach: a small HTTP server on
// 127.0.0.1 (a free port) that answers each endpoint the app calls, computing the answers from a JSON data file that the
// run or test gives (see stubs/data/api.json). start() also points the settings soldelio.api.url and soldelio.uber.url
// at it; what users post (positions, wallet operations, sessions, shared places, rooms) is kept in memory for tests.
package com.soldelio.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.firebase.database.FirebaseDatabase;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ApiServer {
    public static final String API_URL_SETTING = "soldelio.api.url";
    public static final String UBER_URL_SETTING = "soldelio.uber.url";

    private static ApiServer current;

    private final ApiData data;
    private final WalkingRouter router;
    private final HttpServer http;
    private final ExecutorService executor;
    private final URL url;
    private final long startedAt = System.currentTimeMillis();
    private final long clockAt;
    private final Map<String, Handler> handlers = new HashMap<>();

    private final List<Map<String, Object>> positions = new ArrayList<>();
    private final List<Map<String, Object>> walletOperations = new ArrayList<>();
    private final List<Map<String, Object>> finishedSessions = new ArrayList<>();
    private final Map<String, ObjectNode> sharedPlaces = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> rooms = new LinkedHashMap<>();
    private final Map<String, List<ObjectNode>> callHistory = new HashMap<>();
    private final Map<String, Double> walletBalances = new HashMap<>();
    private int counter;

    private interface Handler {
        Object handle(Request r) throws Exception;
    }

    private static final class Request {
        Map<String, List<String>> params = new HashMap<>();
        String path;
        String authorization;

        String get(String name) {
            List<String> v = params.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        List<String> all(String name) {
            return params.getOrDefault(name, List.of());
        }

        String need(String name) {
            String v = get(name);
            if (v == null) throw new Failure(400, "Missing parameter " + name);
            return v;
        }

        double number(String name) {
            try {
                return Double.parseDouble(need(name));
            } catch (NumberFormatException e) {
                throw new Failure(400, "Parameter " + name + " is not a number");
            }
        }
    }

    private static final class Failure extends RuntimeException {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A body that is sent as it is, with its content type. */
    private static final class Raw {
        final byte[] bytes;
        final String type;

        Raw(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    private ApiServer(File dataFile) throws IOException {
        data = new ApiData(dataFile);
        router = new WalkingRouter(data);
        String clock = data.settings.path("clock").asText(null);
        clockAt = clock == null ? -1 : OffsetDateTime.parse(clock).toInstant().toEpochMilli();
        for (Map.Entry<String, JsonNode> e : iterable(data.root.path("wallets").fields())) {
            walletBalances.put(e.getKey(), e.getValue().asDouble());
        }
        for (Map.Entry<String, JsonNode> e : iterable(data.root.path("videoCalls").fields())) {
            List<ObjectNode> calls = new ArrayList<>();
            e.getValue().forEach(c -> calls.add((ObjectNode) c));
            callHistory.put(e.getKey(), calls);
        }
        routes();
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-api-server");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        http.start();
        url = new URL("http", "127.0.0.1", http.getAddress().getPort(), "/");
    }

    /** Starts the server on the data file (stopping one already running) and points the app's API settings at it. */
    public static synchronized URL start(File dataFile) throws IOException {
        stop();
        current = new ApiServer(dataFile);
        System.setProperty(API_URL_SETTING, current.url.toString());
        System.setProperty(UBER_URL_SETTING, current.url + "uber/");
        return current.url;
    }

    public static URL start(String dataFile) throws IOException {
        return start(new File(dataFile));
    }

    public static synchronized void stop() {
        if (current == null) return;
        current.http.stop(0);
        current.executor.shutdownNow();
        if (current.url.toString().equals(System.getProperty(API_URL_SETTING))) System.clearProperty(API_URL_SETTING);
        if ((current.url + "uber/").equals(System.getProperty(UBER_URL_SETTING))) System.clearProperty(UBER_URL_SETTING);
        current = null;
    }

    /** The running server, or null. */
    public static synchronized ApiServer current() {
        return current;
    }

    public URL url() {
        return url;
    }

    /** Positions posted so far: user, latitude, longitude, time (ms). */
    public synchronized List<Map<String, Object>> positions() {
        return new ArrayList<>(positions);
    }

    /** Wallet operations posted so far: user, operation, arg_number, balance, time (ms). */
    public synchronized List<Map<String, Object>> walletOperations() {
        return new ArrayList<>(walletOperations);
    }

    /** Sessions finished so far: user, time (ms). */
    public synchronized List<Map<String, Object>> finishedSessions() {
        return new ArrayList<>(finishedSessions);
    }

    /** Places shared so far, by share id. */
    public synchronized Map<String, ObjectNode> sharedPlaces() {
        return new LinkedHashMap<>(sharedPlaces);
    }

    /** Remote-assistance rooms open now, by room id: user, capabilities, event_id, place_id, language, created. */
    public synchronized Map<String, Map<String, Object>> rooms() {
        return new LinkedHashMap<>(rooms);
    }

    /** The server's clock: the data file's settings.clock plus the time since start, or the real time. */
    public long now() {
        return clockAt < 0 ? System.currentTimeMillis() : clockAt + System.currentTimeMillis() - startedAt;
    }

    private void serve(HttpExchange exchange) throws IOException {
        int code = 200;
        Object body;
        try {
            Request r = new Request();
            r.path = exchange.getRequestURI().getPath();
            r.authorization = exchange.getRequestHeaders().getFirst("Authorization");
            parse(exchange.getRequestURI().getRawQuery(), r.params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] in = exchange.getRequestBody().readAllBytes();
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(in, StandardCharsets.UTF_8), r.params);
            }
            Handler h = handlers.get(exchange.getRequestMethod() + " " + r.path);
            if (h == null && r.path.startsWith("/storage/files/") && exchange.getRequestMethod().equals("GET")) h = this::storageFile;
            if (h == null) throw new Failure(404, "No endpoint " + exchange.getRequestMethod() + " " + r.path);
            body = h.handle(r);
            if (body == null) throw new Failure(404, "Nothing found");
        } catch (Failure f) {
            code = f.code;
            body = ApiData.JSON.objectNode().put("error", f.getMessage());
        } catch (Exception e) {
            code = 500;
            body = ApiData.JSON.objectNode().put("error", String.valueOf(e));
        }
        byte[] out;
        String type;
        if (body instanceof Raw) {
            out = ((Raw) body).bytes;
            type = ((Raw) body).type;
        } else {
            out = ApiData.MAPPER.writeValueAsBytes(body);
            type = "application/json; charset=utf-8";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parse(String query, Map<String, List<String>> into) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    private static <T> Iterable<T> iterable(Iterator<T> it) {
        return () -> it;
    }

    /** The user of the request's session token (an ID token whose claims name the user); 403 without a valid one. */
    private String user(Request r) {
        String auth = r.authorization;
        if (auth == null || !auth.startsWith("Bearer ")) throw new Failure(403, "No session token");
        String[] parts = auth.substring("Bearer ".length()).trim().split("\\.");
        try {
            JsonNode claims = ApiData.MAPPER.readTree(Base64.getUrlDecoder().decode(parts[1]));
            String uid = claims.path("user_id").asText(claims.path("sub").asText(""));
            if (uid.isEmpty()) throw new Failure(403, "The session token names no user");
            if (claims.has("exp") && claims.get("exp").asLong() * 1000 < System.currentTimeMillis()) {
                throw new Failure(403, "The session token has expired");
            }
            return uid;
        } catch (IOException | IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
            throw new Failure(403, "Unreadable session token");
        }
    }

    private void routes() {
        handlers.put("GET /routing/places", r -> geoQuery(r, data.places, data.setting("placesRadius", 300)));
        handlers.put("GET /routing/intersections", r -> geoQuery(r, data.intersections, data.setting("intersectionsRadius", 200)));
        handlers.put("GET /search/category", this::categorySearch);
        handlers.put("GET /search/offices", this::institutionPlaces);
        handlers.put("GET /search/places_by_institution_and_filters", this::placesByInstitution);
        handlers.put("GET /search/places_by_text_search", r -> ApiData.array(ApiData.byDistance(data.places,
                r.number("lat"), r.number("lng"), 0, p -> ApiData.nameContains(p, r.need("input")))));
        handlers.put("GET /search/detailed_autocomplete", r -> ApiData.array(autocomplete(r)));
        handlers.put("GET /search/autocomplete", r -> {
            ArrayNode out = ApiData.JSON.arrayNode();
            for (ObjectNode p : autocomplete(r)) {
                out.addObject().put("place_id", p.path("id").asText()).put("text", TransitSchedule.stopName(p));
            }
            return out;
        });
        Handler byId = r -> data.placesById.get(r.need("place_id"));
        handlers.put("GET /search/place", byId);
        handlers.put("GET /search/place_autocomplete", byId);
        handlers.put("GET /search/lz_place", byId);
        handlers.put("GET /routing/nearest_street", this::nearestStreet);
        handlers.put("GET /routing/geocode", r -> ApiData.array(data.geocode(r.need("address"))));
        handlers.put("GET /routing/reverse_geocode", this::reverseGeocode);
        handlers.put("GET /routing/route", this::route);
        handlers.put("GET /transport/vehicles", r -> data.transit.vehiclesAt(stop(r), now()));
        handlers.put("GET /transport/vehicles-with-schedules", r -> {
            String stop = stop(r);
            ObjectNode out = ApiData.JSON.objectNode();
            out.set("realtimeSchedules", data.transit.vehiclesAt(stop, now()));
            out.set("schedules", data.transit.schedulesAt(stop, now()));
            return out;
        });
        handlers.put("GET /transport/vehicle", r -> data.transit.vehicle(r.need("vehicleId"), now()));
        handlers.put("GET /transport/stops", r -> data.transit.stopsFor(r.need("vehicleId"), r.get("stopId"), now()));
        handlers.put("GET /sdk/beaconsByPlace", r -> {
            ArrayNode out = ApiData.JSON.arrayNode();
            for (ObjectNode b : data.beacons) if (b.path("parentPlace").asText().equals(r.need("targetPlace"))) out.add(b);
            return out;
        });
        handlers.put("GET /mobile/getMessagePointDistances", this::messagePointDistances);
        handlers.put("GET /mobile/cache/lastUpdate", r -> ApiData.JSON.objectNode().put("timestamp", lastUpdate(r.need("place_id"))));
        handlers.put("GET /storage/maps", this::mapUrl);
        handlers.put("GET /useractions/shared_place", this::sharedPlace);
        handlers.put("POST /useractions/shared_place", this::sharePlace);
        handlers.put("POST /useractions/position", this::position);
        handlers.put("POST /useractions/finish_session", this::finishSession);
        handlers.put("POST /useractions/wallet", this::wallet);
        handlers.put("GET /useractions/videocalls_history", this::videoCallHistory);
        handlers.put("GET /video/remoteAssistance", this::createRoom);
        handlers.put("DELETE /video/remoteAssistance", this::deleteRoom);
        // The Uber endpoints never read the Authorization header, while the Uber API refuses
        // requests that carry no token.
        handlers.put("GET /uber/v1.2/estimates/price", this::uberPrices);
        handlers.put("GET /uber/v1.2/estimates/time", this::uberTimes);
    }

    private ObjectNode geoQuery(Request r, List<ObjectNode> items, double radius) {
        double lat = r.number("lat"), lng = r.number("lng");
        ObjectNode out = ApiData.JSON.objectNode();
        out.set("area", ApiData.area(lat, lng, radius));
        out.set("results", ApiData.array(ApiData.byDistance(items, lat, lng, radius, x -> true)));
        return out;
    }

    /** Institutions of the given categories when there are any, else places of those (general or specific) categories near the point. */
    private ObjectNode categorySearch(Request r) throws IOException {
        double lat = r.number("lat"), lng = r.number("lng"), radius = data.setting("categoryRadius", 2000);
        String types = r.need("types");
        List<String> ids = new ArrayList<>();
        if (types.trim().startsWith("[")) ApiData.MAPPER.readTree(types).forEach(t -> ids.add(t.asText()));
        else for (String t : types.split(",")) ids.add(t.trim());
        List<ObjectNode> found = ApiData.byDistance(data.institutions, lat, lng, 0, i -> ids.contains(i.path("category").asText()));
        if (found.isEmpty()) {
            found = ApiData.byDistance(data.places, lat, lng, radius,
                    p -> ids.contains(p.path("general_category").asText()) || ids.contains(p.path("category").asText()));
        }
        ObjectNode out = ApiData.JSON.objectNode();
        out.set("area", ApiData.area(lat, lng, radius));
        out.set("results", ApiData.array(found));
        return out;
    }

    private ObjectNode institutionPlaces(Request r) {
        double lat = r.number("lat"), lng = r.number("lng");
        String institution = r.need("institution_id");
        List<ObjectNode> found = ApiData.byDistance(data.places, lat, lng, 0, p -> institution.equals(p.path("parent_institution").asText()));
        double radius = 100;
        for (ObjectNode p : found) radius = Math.max(radius, Geo.distance(lat, lng, ApiData.lat(p), ApiData.lng(p)));
        ObjectNode out = ApiData.JSON.objectNode();
        out.set("area", ApiData.area(lat, lng, radius));
        out.set("results", ApiData.array(found));
        return out;
    }

    /** Places of the institution that are, or lie inside, the given places, and whose name (in the language asked, else any) holds the text. */
    private ArrayNode placesByInstitution(Request r) {
        String institution = r.get("institution_id"), input = r.get("input"), lang = r.get("lang");
        List<String> parents = r.all("parentPlaces");
        ArrayNode out = ApiData.JSON.arrayNode();
        for (ObjectNode p : data.places) {
            if (institution != null && !institution.equals(p.path("parent_institution").asText())) continue;
            if (!parents.isEmpty() && !parents.contains(p.path("id").asText()) && !parents.contains(p.path("parent_id").asText())) continue;
            if (input != null && !input.isBlank()) {
                JsonNode localized = lang == null ? null : p.path("title").get(lang);
                boolean match = localized != null ? ApiData.norm(localized.asText()).contains(ApiData.norm(input))
                        : ApiData.nameContains(p, input);
                if (!match) continue;
            }
            out.add(p);
        }
        return out;
    }

    private List<ObjectNode> autocomplete(Request r) {
        List<ObjectNode> found = ApiData.byDistance(data.places, r.number("lat"), r.number("lng"), 0,
                p -> ApiData.namePrefix(p, r.need("input")));
        return found.subList(0, Math.min(found.size(), (int) data.setting("autocompleteLimit", 10)));
    }

    private ObjectNode nearestStreet(Request r) {
        ApiData.Snap s = data.snap(r.number("lat"), r.number("lng"));
        ObjectNode out = ApiData.JSON.objectNode();
        boolean near = s != null && s.distance <= data.setting("maxSnapDistance", 150);
        out.put("street", near ? s.street.name : null);
        if (near) out.put("distance", s.distance);
        return out;
    }

    /** The nearest addresses within the geocoding radius; failing those, the nearest street in the area of the nearest address. */
    private ArrayNode reverseGeocode(Request r) {
        double lat = r.number("lat"), lng = r.number("lng");
        List<ObjectNode> near = ApiData.byDistance(data.addresses, lat, lng, data.setting("geocodeRadius", 500), a -> true);
        if (!near.isEmpty()) return ApiData.array(near.subList(0, Math.min(3, near.size())));
        ArrayNode out = ApiData.JSON.arrayNode();
        List<ObjectNode> all = ApiData.byDistance(data.addresses, lat, lng, 0, a -> true);
        ApiData.Snap s = data.snap(lat, lng);
        if (!all.isEmpty() && s != null && s.distance <= data.setting("maxSnapDistance", 150)) {
            ObjectNode a = all.get(0).deepCopy();
            a.put("address", s.street.name);
            a.put("street", s.street.name);
            a.put("lat", s.lat);
            a.put("lng", s.lng);
            out.add(a);
        }
        return out;
    }

    private ArrayNode route(Request r) {
        double[] from = latLng(r.need("fromLatLng")), to = latLng(r.need("toLatLng"));
        WalkingRouter.Options o = new WalkingRouter.Options();
        if (r.get("travelMode") != null) o.travelMode = r.get("travelMode");
        if (r.get("announceFormat") != null) o.announceFormat = r.get("announceFormat");
        if (r.get("unitSystem") != null) o.unitSystem = r.get("unitSystem");
        o.fromFloor = r.get("fromFloor");
        o.toFloor = r.get("toFloor");
        o.fromBuilding = r.get("fromBuilding");
        o.toBuilding = r.get("toBuilding");
        o.userBearing = r.get("userBearing") == null ? 0 : r.number("userBearing");
        return router.route(from[0], from[1], to[0], to[1], o);
    }

    private static double[] latLng(String text) {
        String[] parts = text.split(",");
        try {
            return new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (RuntimeException e) {
            throw new Failure(400, "Not a lat,lng pair: " + text);
        }
    }

    private String stop(Request r) {
        String stop = r.need("stopId");
        if (!data.placesById.containsKey(stop)) throw new Failure(404, "No stop " + stop);
        return stop;
    }

    /** Walking distances between the message points of a place: same floor, or from elevator to elevator. */
    private ObjectNode messagePointDistances(Request r) {
        String place = r.need("targetPlace");
        List<ObjectNode> points = new ArrayList<>();
        for (ObjectNode mp : data.messagePoints) if (place.equals(mp.path("parentPlace").asText())) points.add(mp);
        if (points.isEmpty()) return null;
        ObjectNode out = ApiData.JSON.objectNode();
        out.put("lastUpdate", lastUpdate(place) * 1000);
        ObjectNode steps = out.putObject("steps");
        for (ObjectNode a : points) {
            boolean lift = a.path("isElevator").asBoolean();
            ObjectNode set = steps.putObject(a.path("id").asText());
            set.put("is_elevator", lift);
            ObjectNode destinations = set.putObject("destinations");
            for (ObjectNode b : points) {
                if (a == b) continue;
                boolean sameFloor = a.path("floor").asText().equals(b.path("floor").asText());
                if (!sameFloor && !(lift && b.path("isElevator").asBoolean())) continue;
                destinations.put(b.path("id").asText(), Geo.distance(ApiData.lat(a), ApiData.lng(a), ApiData.lat(b), ApiData.lng(b)));
            }
        }
        return out;
    }

    /** When a place's data last changed, in seconds: the data file's lastUpdate entry, else the file's own time. */
    private long lastUpdate(String place) {
        JsonNode given = data.root.path("lastUpdate").get(place);
        return given != null ? given.asLong() : data.file.lastModified() / 1000;
    }

    private static File storageDir() {
        String dir = System.getProperty("soldelio.storage.dir");
        return new File(dir != null ? new File(dir) : new File(System.getProperty("java.io.tmpdir"), "soldelio-storage"), "default");
    }

    /** The address this server serves a stored map image at: the data file's maps entry for the ids, else institution/place/image. */
    private ObjectNode mapUrl(Request r) {
        String institution = r.get("institution_id"), place = r.get("place_id"), image = r.need("image_id");
        String path = null;
        for (JsonNode m : data.root.path("maps")) {
            if (image.equals(m.path("image_id").asText()) && (place == null || place.equals(m.path("place_id").asText(place)))
                    && (institution == null || institution.equals(m.path("institution_id").asText(institution)))) {
                path = m.path("path").asText();
            }
        }
        if (path == null) {
            List<String> parts = new ArrayList<>();
            for (String p : new String[] {institution, place, image}) if (p != null && !p.isEmpty()) parts.add(p);
            path = String.join("/", parts);
        }
        if (!new File(storageDir(), path).isFile()) throw new Failure(404, "No stored map at " + path);
        StringBuilder link = new StringBuilder(url + "storage/files");
        for (String part : path.split("/")) if (!part.isEmpty()) link.append('/').append(URLEncoder.encode(part, StandardCharsets.UTF_8).replace("+", "%20"));
        return ApiData.JSON.objectNode().put("url", link.toString());
    }

    private Object storageFile(Request r) throws IOException {
        String path = r.path.substring("/storage/files/".length());
        File file = new File(storageDir(), path);
        if (path.contains("..") || !file.isFile()) return null;
        String type = URLConnection.guessContentTypeFromName(file.getName());
        return new Raw(Files.readAllBytes(file.toPath()), type != null ? type : "application/octet-stream");
    }

    /** A place shared earlier (by its share id) or a place of the data file (by its id). */
    private synchronized ObjectNode sharedPlace(Request r) {
        String id = r.need("place_id");
        ObjectNode shared = sharedPlaces.get(id);
        return shared != null ? shared : data.placesById.get(id);
    }

    /** Shares a place of the data file, or a point (named after its nearest address); answers the share id. */
    private synchronized ObjectNode sharePlace(Request r) {
        String user = user(r);
        ObjectNode place;
        if (r.get("place_id") != null) {
            place = data.placesById.get(r.get("place_id"));
            if (place == null) throw new Failure(404, "No place " + r.get("place_id"));
        } else {
            double lat = r.number("lat"), lng = r.number("lng");
            List<ObjectNode> near = ApiData.byDistance(data.addresses, lat, lng, 0, a -> true);
            String name = near.isEmpty() ? String.format(Locale.US, "%.5f, %.5f", lat, lng) : near.get(0).path("address").asText();
            place = ApiData.JSON.objectNode();
            place.put("lat", lat);
            place.put("lng", lng);
            place.putObject("title").put("default", name);
            place.put("source", "User");
            if (!near.isEmpty()) place.put("address", name);
        }
        String id = "shared-" + (++counter);
        ObjectNode shared = place.deepCopy();
        shared.put("id", id);
        shared.put("shared_by", user);
        sharedPlaces.put(id, shared);
        return ApiData.JSON.objectNode().put("id", id);
    }

    private synchronized ObjectNode position(Request r) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("user", user(r));
        p.put("latitude", r.number("latitude"));
        p.put("longitude", r.number("longitude"));
        p.put("time", now());
        positions.add(Collections.unmodifiableMap(p));
        return ApiData.JSON.objectNode().put("stored", positions.size());
    }

    private synchronized ObjectNode finishSession(Request r) {
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("user", user(r));
        s.put("time", now());
        finishedSessions.add(Collections.unmodifiableMap(s));
        return ApiData.JSON.objectNode().put("finished", true);
    }

    /**
     * A wallet operation; "call_happened" takes the call's seconds off the user's balance and adds the call to their history.
     * The new balance is written to the database at wallets/<user>/money, where the app reads it.
     */
    private synchronized ObjectNode wallet(Request r) {
        String user = user(r), operation = r.need("operation");
        double seconds = r.number("arg_number");
        double balance = walletBalances.getOrDefault(user, 0.0);
        if (operation.equals("call_happened")) {
            balance -= seconds;
            ObjectNode call = ApiData.JSON.objectNode();
            call.put("dateConnection", Instant.ofEpochMilli(now() - (long) (seconds * 1000)).atZone(data.zone)
                    .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
            call.put("connectionTime", (long) seconds);
            callHistory.computeIfAbsent(user, k -> new ArrayList<>()).add(call);
        } else {
            throw new Failure(400, "Unknown wallet operation " + operation);
        }
        walletBalances.put(user, balance);
        FirebaseDatabase.getInstance().getReference("wallets/" + user + "/money").setValue(balance);
        Map<String, Object> op = new LinkedHashMap<>();
        op.put("user", user);
        op.put("operation", operation);
        op.put("arg_number", seconds);
        op.put("balance", balance);
        op.put("time", now());
        walletOperations.add(Collections.unmodifiableMap(op));
        return ApiData.JSON.objectNode().put("operation", operation).put("balance", balance);
    }

    /** The user's calls, newest first. */
    private synchronized ArrayNode videoCallHistory(Request r) {
        List<ObjectNode> calls = new ArrayList<>(callHistory.getOrDefault(user(r), List.of()));
        calls.sort((a, b) -> b.path("dateConnection").asText().compareTo(a.path("dateConnection").asText()));
        return ApiData.array(calls);
    }

    private synchronized ObjectNode createRoom(Request r) {
        Map<String, Object> room = new LinkedHashMap<>();
        room.put("user", user(r));
        room.put("capabilities", List.copyOf(r.all("selected_capabilities")));
        room.put("event_id", r.get("event_id"));
        room.put("place_id", r.get("place_id"));
        room.put("language", r.get("selected_language"));
        room.put("created", now());
        String id = "room-" + (++counter);
        rooms.put(id, Collections.unmodifiableMap(room));
        return ApiData.JSON.objectNode().put("assistanceRoom", id);
    }

    private synchronized ObjectNode deleteRoom(Request r) {
        String user = user(r), id = r.need("assistanceRoom");
        Map<String, Object> room = rooms.get(id);
        if (room == null || !user.equals(room.get("user"))) return null;
        rooms.remove(id);
        return ApiData.JSON.objectNode().put("assistanceRoom", id).put("status", "deleted");
    }

    private JsonNode uber(String name) {
        return data.root.path("uber").path(name);
    }

    /** Fares of each product for the trip: base fare plus per-km and per-minute rates over the road distance, at least the minimum. */
    private ObjectNode uberPrices(Request r) {
        // Fares rest on the straight-line distance times road_factor, not on a route along real
        // roads.
        double meters = Geo.distance(r.number("start_latitude"), r.number("start_longitude"),
                r.number("end_latitude"), r.number("end_longitude")) * uber("road_factor").asDouble(1.3);
        if (meters / 1000 > uber("max_distance_km").asDouble(100)) throw new Failure(422, "distance_exceeded");
        double seconds = meters / (uber("speed_kmh").asDouble(30) / 3.6);
        ObjectNode out = ApiData.JSON.objectNode();
        ArrayNode prices = out.putArray("prices");
        for (JsonNode p : uber("products")) {
            double fare = p.path("base_fare").asDouble() + p.path("cost_per_km").asDouble() * meters / 1000
                    + p.path("cost_per_minute").asDouble() * seconds / 60;
            fare = Math.max(fare, p.path("minimum").asDouble());
            int low = (int) Math.floor(fare), high = (int) Math.ceil(fare * 1.25);
            ObjectNode price = prices.addObject();
            price.put("product_id", p.path("product_id").asText());
            price.put("display_name", p.path("display_name").asText());
            price.put("localized_display_name", p.path("localized_display_name").asText(p.path("display_name").asText()));
            price.put("currency_code", p.path("currency_code").asText(null));
            price.put("low_estimate", low);
            price.put("high_estimate", high);
            price.put("estimate", low + "-" + high);
            price.put("duration", Math.round(seconds));
            price.put("distance", Math.round(meters / 1609.344 * 100) / 100.0);
        }
        return out;
    }

    /** Seconds until the nearest car of each product reaches the point (products with no car are left out). */
    private ObjectNode uberTimes(Request r) {
        double lat = r.number("start_latitude"), lng = r.number("start_longitude");
        double speed = uber("speed_kmh").asDouble(30) / 3.6, factor = uber("road_factor").asDouble(1.3);
        ObjectNode out = ApiData.JSON.objectNode();
        ArrayNode times = out.putArray("times");
        for (JsonNode p : uber("products")) {
            String product = p.path("product_id").asText();
            double nearest = Double.MAX_VALUE;
            for (JsonNode car : uber("drivers")) {
                if (product.equals(car.path("product_id").asText())) nearest = Math.min(nearest, Geo.distance(lat, lng, ApiData.lat(car), ApiData.lng(car)));
            }
            if (nearest == Double.MAX_VALUE) continue;
            ObjectNode time = times.addObject();
            time.put("product_id", product);
            time.put("display_name", p.path("display_name").asText());
            time.put("localized_display_name", p.path("localized_display_name").asText(p.path("display_name").asText()));
            time.put("estimate", (int) Math.max(60, Math.round(nearest * factor / speed)));
        }
        return out;
    }

    /** Runs the server on a data file until the process ends. */
    public static void main(String[] args) throws Exception {
        URL url = start(args.length > 0 ? args[0] : "stubs/data/api.json");
        System.out.println("API server at " + url + " (Uber API at " + System.getProperty(UBER_URL_SETTING) + ")");
        Thread.currentThread().join();
    }
}
