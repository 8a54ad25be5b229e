// Stand-in for mapme (nz.co.trademe.mapme), which no registry here serves: makes the annotations of one kind of map.
package nz.co.trademe.mapme.annotations;

import android.graphics.Bitmap;

import nz.co.trademe.mapme.LatLng;

public interface AnnotationFactory<MapType> {
    MarkerAnnotation createMarker(LatLng latLng, Bitmap icon, String title);

    /** Takes every annotation off the map. */
    void clear(MapType map);
}
