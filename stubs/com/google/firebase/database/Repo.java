// Stand-in for the Firebase Realtime Database: the in-process JSON tree, its writes and the listeners that watch it (called on the main looper).
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

final class Repo {
    static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();
    private final Map<String, Object> info = new TreeMap<>(Path.KEY_ORDER);
    /** The tree: a TreeMap (keys in Firebase order) per inner node, String/Long/Double/Boolean leaves; never changed in place. */
    private Object root;

    Repo() {
        // Always reports connected in this stub, unlike the real database, whose .info/connected
        // turns false while the client is offline.
        info.put("connected", Boolean.TRUE);
        // Fixed at 0 in this stub, unlike the real database, which sets .info/serverTimeOffset
        // from the estimated skew between the local and server clocks.
        info.put("serverTimeOffset", 0L);
    }

    void load(File file) {
        try {
            root = toNode(MAPPER.readValue(file, Object.class));
        } catch (IOException e) {
            throw new DatabaseException("Cannot read " + file + ": " + e.getMessage(), e);
        }
    }

    synchronized Object read(List<String> path) {
        Object node = root;
        int i = 0;
        if (!path.isEmpty() && path.get(0).equals(".info")) {
            node = info;
            i = 1;
        }
        for (; i < path.size() && node != null; i++) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(path.get(i)) : null;
        }
        return node;
    }

    void write(List<String> path, Object value) {
        Map<List<String>, Object> one = new HashMap<>();
        one.put(path, value);
        update(one);
    }

    /** Writes every (path, value) at once, then tells the listeners whose location overlaps one of the paths. */
    void update(Map<List<String>, Object> writes) {
        List<Registration> touched = new ArrayList<>();
        synchronized (this) {
            Map<List<String>, Object> nodes = new HashMap<>();
            for (Map.Entry<List<String>, Object> w : writes.entrySet()) {
                if (!w.getKey().isEmpty() && w.getKey().get(0).equals(".info")) {
                    throw new DatabaseException("Invalid write location: " + Path.toString(w.getKey()));
                }
                nodes.put(w.getKey(), toNode(w.getValue()));
            }
            for (Map.Entry<List<String>, Object> w : nodes.entrySet()) {
                root = setAt(root, w.getKey(), 0, w.getValue());
            }
            for (Registration r : registrations) {
                for (List<String> p : writes.keySet()) {
                    if (Path.related(r.query.path, p)) {
                        touched.add(r);
                        break;
                    }
                }
            }
        }
        for (Registration r : touched) post(r);
    }

    private static Object setAt(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        Map<String, Object> copy = new TreeMap<>(Path.KEY_ORDER);
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) copy.put((String) e.getKey(), e.getValue());
        }
        Object child = setAt(copy.get(path.get(i)), path, i + 1, value);
        if (child == null) copy.remove(path.get(i));
        else copy.put(path.get(i), child);
        return copy.isEmpty() ? null : Collections.unmodifiableMap(copy);
    }

    void addListener(Query query, ValueEventListener listener, boolean once) {
        Registration r = new Registration(query, listener, once);
        synchronized (this) {
            registrations.add(r);
        }
        post(r);
    }

    synchronized void removeListener(Query query, ValueEventListener listener) {
        for (java.util.Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration r = it.next();
            if (r.listener == listener && r.query.path.equals(query.path)
                    && (query.params.isDefault() || r.query.params.equals(query.params))) {
                it.remove();
            }
        }
    }

    private void post(final Registration r) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                fire(r);
            }
        });
    }

    /** Hands the listener the current data of its query, unless it already saw that same data. */
    private void fire(Registration r) {
        Object value;
        synchronized (this) {
            if (!registrations.contains(r)) return;
            value = r.query.evaluate(read(r.query.path));
            if (r.delivered && Objects.equals(value, r.last)) return;
            r.delivered = true;
            r.last = value;
            if (r.once) registrations.remove(r);
        }
        // Only onDataChange is ever called in this stub; the real database also calls onCancelled,
        // for instance when security rules deny the read.
        r.listener.onDataChange(new DataSnapshot(r.query.getRef(), value));
    }

    /** Turns a value handed to setValue (or read from JSON) into a tree node; null means "nothing there". */
    static Object toNode(Object value) {
        if (value == null) return null;
        if (value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Character || value instanceof Enum) return value.toString();
        if (value instanceof Number) {
            if (value instanceof Double || value instanceof Float || value instanceof BigDecimal) {
                double d = ((Number) value).doubleValue();
                if (d == Math.rint(d) && Math.abs(d) <= 9007199254740992.0) return (long) d;
                return d;
            }
            return ((Number) value).longValue();
        }
        Map<String, Object> out = new TreeMap<>(Path.KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                String key = String.valueOf(e.getKey());
                Path.checkKey(key, key);
                Object child = toNode(e.getValue());
                if (child != null) out.put(key, child);
            }
        } else if (value instanceof Collection || value instanceof Object[]) {
            Collection<?> items = value instanceof Collection ? (Collection<?>) value : java.util.Arrays.asList((Object[]) value);
            int i = 0;
            for (Object item : items) {
                Object child = toNode(item);
                if (child != null) out.put(String.valueOf(i), child);
                i++;
            }
        } else {
            return toNode(MAPPER.convertValue(value, Map.class));
        }
        return out.isEmpty() ? null : Collections.unmodifiableMap(out);
    }

    /** The value as Firebase hands it out: HashMaps, and Lists for nodes whose keys look like array indexes. */
    static Object export(Object node) {
        if (!(node instanceof Map)) return node;
        Map<?, ?> map = (Map<?, ?>) node;
        int max = -1;
        boolean array = true;
        for (Object k : map.keySet()) {
            Integer i = Path.intKey((String) k);
            if (i == null || i < 0) {
                array = false;
                break;
            }
            max = Math.max(max, i);
        }
        if (array && max < 2 * map.size()) {
            List<Object> list = new ArrayList<>(Collections.nCopies(max + 1, null));
            for (Map.Entry<?, ?> e : map.entrySet()) list.set(Integer.parseInt((String) e.getKey()), export(e.getValue()));
            return list;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) out.put((String) e.getKey(), export(e.getValue()));
        return out;
    }

    private static final class Registration {
        final Query query;
        final ValueEventListener listener;
        final boolean once;
        boolean delivered;
        Object last;

        Registration(Query query, ValueEventListener listener, boolean once) {
            this.query = query;
            this.listener = listener;
            this.once = once;
        }
    }
}
