// Stand-in for the Mapbox Maps SDK 9 (com.mapbox.mapboxsdk), whose renderer is native code built for phones: the compass and gesture settings of a map, kept as set.
package com.mapbox.mapboxsdk.maps;

import android.graphics.drawable.Drawable;

public final class UiSettings {
    private final int[] compassMargins = new int[4];
    private Drawable compassImage;
    private boolean compassEnabled = true;
    private boolean compassFadeWhenFacingNorth = true;
    private boolean rotateGesturesEnabled = true;
    private boolean scrollGesturesEnabled = true;
    private boolean zoomGesturesEnabled = true;

    UiSettings() {
    }

    /**
     * The margins are only stored here; in the SDK they also move the compass view on screen.
     */
    public void setCompassMargins(int left, int top, int right, int bottom) {
        compassMargins[0] = left;
        compassMargins[1] = top;
        compassMargins[2] = right;
        compassMargins[3] = bottom;
    }

    public int getCompassMarginLeft() {
        return compassMargins[0];
    }

    public int getCompassMarginTop() {
        return compassMargins[1];
    }

    public int getCompassMarginRight() {
        return compassMargins[2];
    }

    public int getCompassMarginBottom() {
        return compassMargins[3];
    }

    public void setCompassImage(Drawable compass) {
        compassImage = compass;
    }

    public Drawable getCompassImage() {
        return compassImage;
    }

    /**
     * Kept as a flag only; the SDK's setter enables or disables its compass view.
     */
    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public boolean isCompassEnabled() {
        return compassEnabled;
    }

    public void setCompassFadeFacingNorth(boolean compassFadeFacingNorth) {
        compassFadeWhenFacingNorth = compassFadeFacingNorth;
    }

    public boolean isCompassFadeWhenFacingNorth() {
        return compassFadeWhenFacingNorth;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public boolean isRotateGesturesEnabled() {
        return rotateGesturesEnabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return scrollGesturesEnabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }

    public boolean isZoomGesturesEnabled() {
        return zoomGesturesEnabled;
    }
}
