// Stand-in for the Mapbox Maps SDK 9 (com.mapbox.mapboxsdk), whose renderer is native code built for phones: builds the layer properties the app sets.
package com.mapbox.mapboxsdk.style.layers;

import android.graphics.Color;

public final class PropertyFactory {
    private PropertyFactory() {
    }

    /**
     * Every factory here returns a plain PropertyValue; the SDK returns layout or paint
     * subclasses.
     */
    public static PropertyValue<String> lineCap(String value) {
        return new PropertyValue<>("line-cap", value);
    }

    public static PropertyValue<String> lineJoin(String value) {
        return new PropertyValue<>("line-join", value);
    }

    public static PropertyValue<Float> lineWidth(Float value) {
        return new PropertyValue<>("line-width", value);
    }

    public static PropertyValue<Float> lineOffset(Float value) {
        return new PropertyValue<>("line-offset", value);
    }

    /** The colour as the style writes it, "rgba(r, g, b, a)". */
    public static PropertyValue<String> lineColor(int value) {
        String rgba = String.format(java.util.Locale.US, "rgba(%d, %d, %d, %.3f)",
                Color.red(value), Color.green(value), Color.blue(value), Color.alpha(value) / 255f);
        return new PropertyValue<>("line-color", rgba);
    }
}
