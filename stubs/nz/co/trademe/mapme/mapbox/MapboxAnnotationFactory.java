// Stand-in for mapme (nz.co.trademe.mapme), which no registry here serves: makes Mapbox marker annotations.
package nz.co.trademe.mapme.mapbox;

import android.graphics.Bitmap;

import com.mapbox.mapboxsdk.maps.MapboxMap;

import nz.co.trademe.mapme.LatLng;
import nz.co.trademe.mapme.annotations.AnnotationFactory;
import nz.co.trademe.mapme.annotations.MarkerAnnotation;

public class MapboxAnnotationFactory implements AnnotationFactory<MapboxMap> {
    private MapboxMap map;

    /** The map this factory's markers are meant for. */
    public void setMap(MapboxMap map) {
        this.map = map;
    }

    @Override
    public MarkerAnnotation createMarker(LatLng latLng, Bitmap icon, String title) {
        MarkerAnnotation marker = new MapboxMarkerAnnotation(latLng);
        marker.setIcon(icon);
        marker.setTitle(title);
        return marker;
    }

    @Override
    public void clear(MapboxMap map) {
        map.clear();
    }
}
