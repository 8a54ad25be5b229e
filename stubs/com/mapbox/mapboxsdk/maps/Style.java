// Stand-in for the Mapbox Maps SDK 9 (com.mapbox.mapboxsdk), whose renderer is native code built for phones: a map style that keeps its layers, in drawing order, and its sources as set (the style document at its address is not fetched).
package com.mapbox.mapboxsdk.maps;

import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Style {
    private final String uri;
    private final List<Layer> layers = new ArrayList<>();
    private final Map<String, Source> sources = new LinkedHashMap<>();
    private boolean fullyLoaded;

    Style(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public boolean isFullyLoaded() {
        return fullyLoaded;
    }

    void onLoaded() {
        fullyLoaded = true;
    }

    public List<Layer> getLayers() {
        return Collections.unmodifiableList(new ArrayList<>(layers));
    }

    public Layer getLayer(String id) {
        for (Layer layer : layers) {
            if (layer.getId().equals(id)) {
                return layer;
            }
        }
        return null;
    }

    public void addLayer(Layer layer) {
        checkNew(layer);
        layers.add(layer);
    }

    /** As in the SDK, the layer named below must be in the style. */
    public void addLayerBelow(Layer layer, String below) {
        checkNew(layer);
        Layer belowLayer = getLayer(below);
        if (belowLayer == null) {
            throw new IllegalStateException("Could not add layer " + layer.getId() + ": no layer " + below);
        }
        layers.add(layers.indexOf(belowLayer), layer);
    }

    private void checkNew(Layer layer) {
        if (getLayer(layer.getId()) != null) {
            // This stub throws IllegalStateException for a duplicate layer, where the SDK throws
            // CannotAddLayerException.
            throw new IllegalStateException("Layer " + layer.getId() + " already exists");
        }
    }

    public boolean removeLayer(String layerId) {
        return removeLayer(getLayer(layerId));
    }

    public boolean removeLayer(Layer layer) {
        return layer != null && layers.remove(layer);
    }

    public void addSource(Source source) {
        if (sources.containsKey(source.getId())) {
            // This stub throws IllegalStateException for a duplicate source, where the SDK throws
            // CannotAddSourceException.
            throw new IllegalStateException("Source " + source.getId() + " already exists");
        }
        sources.put(source.getId(), source);
    }

    public Source getSource(String id) {
        return sources.get(id);
    }

    public List<Source> getSources() {
        return Collections.unmodifiableList(new ArrayList<>(sources.values()));
    }

    /** As in the SDK, a source that a layer still uses stays. */
    public boolean removeSource(String sourceId) {
        for (Layer layer : layers) {
            if (sourceId.equals(layer.getSourceId())) {
                return false;
            }
        }
        return sources.remove(sourceId) != null;
    }

    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }
}
