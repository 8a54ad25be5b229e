// Stand-in for mapme (nz.co.trademe.mapme), which no registry here serves: a marker annotation whose position, title and icon reach the map marker as they are set.
package nz.co.trademe.mapme.annotations;

import android.graphics.Bitmap;

import nz.co.trademe.mapme.LatLng;

public abstract class MarkerAnnotation extends MapAnnotation {
    private LatLng latLng;
    private String title;
    private Bitmap icon;

    protected MarkerAnnotation(LatLng latLng) {
        this.latLng = latLng;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
        onUpdatePosition(latLng);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        onUpdateTitle(title);
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
        onUpdateIcon(icon);
    }

    protected abstract void onUpdatePosition(LatLng position);

    protected abstract void onUpdateTitle(String title);

    protected abstract void onUpdateIcon(Bitmap icon);
}
