// Stand-in for the Mapbox Maps SDK 9 (com.mapbox.mapboxsdk), whose renderer is native code built for phones: a symbol layer of a style.
package com.mapbox.mapboxsdk.style.layers;

import com.mapbox.mapboxsdk.style.expressions.Expression;

public class SymbolLayer extends Layer {
    /**
     * Stores the ids only; the SDK makes a native layer.
     */
    public SymbolLayer(String layerId, String sourceId) {
        super(layerId, sourceId);
    }

    public SymbolLayer withFilter(Expression filter) {
        setFilter(filter);
        return this;
    }

    public SymbolLayer withProperties(PropertyValue<?>... properties) {
        setProperties(properties);
        return this;
    }
}
