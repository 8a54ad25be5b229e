// Stand-in for the Firebase Realtime Database Query: a location plus order, equal-to and limit, evaluated over the in-process JSON tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    final Repo repo;
    final List<String> path;
    final Params params;

    Query(Repo repo, List<String> path, Params params) {
        this.repo = repo;
        this.path = path;
        this.params = params;
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(repo, path);
    }

    public Query orderByChild(String childPath) {
        Params p = params.copy();
        // A second orderBy call replaces the first here; the real Query throws when order methods
        // are combined.
        p.orderBy = Path.append(Collections.<String>emptyList(), childPath);
        return new Query(repo, path, p);
    }

    public Query equalTo(String value) {
        return equalToValue(value);
    }

    public Query equalTo(double value) {
        return equalToValue(value);
    }

    public Query equalTo(boolean value) {
        return equalToValue(value);
    }

    private Query equalToValue(Object value) {
        Params p = params.copy();
        p.filtered = true;
        p.equalTo = Repo.toNode(value);
        return new Query(repo, path, p);
    }

    public Query limitToFirst(int limit) {
        // A second limit is accepted here; the real Query throws when a limit is already set, and
        // it also offers limitToLast.
        if (limit <= 0) throw new IllegalArgumentException("Limit must be a positive integer!");
        Params p = params.copy();
        p.limitFirst = limit;
        return new Query(repo, path, p);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        repo.addListener(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        repo.addListener(this, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        repo.removeListener(this, listener);
    }

    /** Everything is held in this process, so every location is always in sync. */
    public void keepSynced(boolean keepSynced) {
    }

    /** The query's result from the node at its location: the node itself when nothing is ordered or filtered, else its matching children in query order. */
    Object evaluate(Object node) {
        if (params.isDefault()) return node;
        if (!(node instanceof Map)) return params.filtered || params.limitFirst > 0 ? null : node;
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            @SuppressWarnings("unchecked")
            Map.Entry<String, Object> entry = (Map.Entry<String, Object>) e;
            if (!params.filtered || compareValues(orderValue(entry.getValue()), params.equalTo) == 0) children.add(entry);
        }
        Collections.sort(children, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                int c = compareValues(orderValue(a.getValue()), orderValue(b.getValue()));
                return c != 0 ? c : Path.KEY_ORDER.compare(a.getKey(), b.getKey());
            }
        });
        if (params.limitFirst > 0 && children.size() > params.limitFirst) children = children.subList(0, params.limitFirst);
        if (children.isEmpty()) return null;
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : children) out.put(e.getKey(), e.getValue());
        return Collections.unmodifiableMap(out);
    }

    private Object orderValue(Object child) {
        if (params.orderBy == null) return null;
        Object v = child;
        for (String k : params.orderBy) v = v instanceof Map ? ((Map<?, ?>) v).get(k) : null;
        return v;
    }

    /** Firebase value order: null, false, true, numbers, strings, objects. */
    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }

    static final class Params {
        List<String> orderBy;
        boolean filtered;
        Object equalTo;
        int limitFirst;

        boolean isDefault() {
            return orderBy == null && !filtered && limitFirst == 0;
        }

        Params copy() {
            Params p = new Params();
            p.orderBy = orderBy;
            p.filtered = filtered;
            p.equalTo = equalTo;
            p.limitFirst = limitFirst;
            return p;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Params)) return false;
            Params p = (Params) o;
            return Objects.equals(orderBy, p.orderBy) && filtered == p.filtered
                    && Objects.equals(equalTo, p.equalTo) && limitFirst == p.limitFirst;
        }

        @Override
        public int hashCode() {
            return Objects.hash(orderBy, filtered, equalTo, limitFirst);
        }
    }
}
