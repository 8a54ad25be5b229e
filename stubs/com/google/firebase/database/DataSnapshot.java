// Stand-in for the Firebase Realtime Database DataSnapshot: an immutable copy of the data at a location of the in-process JSON tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object node;

    DataSnapshot(DatabaseReference ref, Object node) {
        this.ref = ref;
        this.node = node;
    }

    public boolean exists() {
        return node != null;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public DataSnapshot child(String path) {
        DatabaseReference childRef = ref.child(path);
        Object child = node;
        for (String key : childRef.path.subList(ref.path.size(), childRef.path.size())) {
            child = child instanceof Map ? ((Map<?, ?>) child).get(key) : null;
        }
        return new DataSnapshot(childRef, child);
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public boolean hasChildren() {
        return node instanceof Map && !((Map<?, ?>) node).isEmpty();
    }

    /** The children in the order of the query that produced this snapshot (key order otherwise). */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                children.add(new DataSnapshot(ref.child((String) e.getKey()), e.getValue()));
            }
        }
        return children;
    }

    /** String, Boolean, Long, Double, Map&lt;String, Object&gt; or List&lt;Object&gt;, or null. */
    public Object getValue() {
        return Repo.export(node);
    }

    /** The data mapped onto the class the way Firebase maps it: public fields and bean properties. */
    public <T> T getValue(Class<T> valueType) {
        // Jackson's convertValue wraps a mapping failure in an IllegalArgumentException, where
        // real Firebase throws a DatabaseException.
        return Repo.MAPPER.convertValue(getValue(), valueType);
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
