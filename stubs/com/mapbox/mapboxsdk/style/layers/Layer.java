// Stand-in for the Mapbox Maps SDK 9 (com.mapbox.mapboxsdk), whose renderer is native code built for phones: a style layer that keeps its source, filter and properties as set.
package com.mapbox.mapboxsdk.style.layers;

import com.mapbox.mapboxsdk.style.expressions.Expression;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Layer {
    private final String id;
    private final String sourceId;
    private final Map<String, PropertyValue<?>> properties = new LinkedHashMap<>();
    private Expression filter;

    protected Layer(String id, String sourceId) {
        this.id = id;
        this.sourceId = sourceId;
    }

    public String getId() {
        return id;
    }

    public String getSourceId() {
        return sourceId;
    }

    /**
     * Values are only kept by name, a later one replacing an earlier; the SDK sends each to its
     * native layer.
     */
    public void setProperties(PropertyValue<?>... values) {
        for (PropertyValue<?> value : values) {
            properties.put(value.name, value);
        }
    }

    public Map<String, PropertyValue<?>> getProperties() {
        return Collections.unmodifiableMap(properties);
    }

    public void setFilter(Expression filter) {
        this.filter = filter;
    }

    public Expression getFilter() {
        return filter;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + id + " on " + sourceId + ", filter " + filter + ", " + properties.values() + ")";
    }
}
