// Stand-in for mapme (nz.co.trademe.mapme), which no registry here serves: a marker annotation drawn as a Mapbox marker.
package nz.co.trademe.mapme.mapbox;

import android.content.Context;
import android.graphics.Bitmap;

import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import nz.co.trademe.mapme.LatLng;
import nz.co.trademe.mapme.annotations.MarkerAnnotation;

public class MapboxMarkerAnnotation extends MarkerAnnotation {
    private Marker nativeMarker;
    private Context context;

    public MapboxMarkerAnnotation(LatLng latLng) {
        super(latLng);
    }

    private static com.mapbox.mapboxsdk.geometry.LatLng toMapbox(LatLng latLng) {
        return new com.mapbox.mapboxsdk.geometry.LatLng(latLng.getLatitude(), latLng.getLongitude());
    }

    @Override
    public void addToMap(Object map, Context context) {
        this.context = context;
        MarkerOptions options = new MarkerOptions().position(toMapbox(getLatLng())).title(getTitle());
        if (getIcon() != null) {
            options.icon(IconFactory.getInstance(context).fromBitmap(getIcon()));
        }
        nativeMarker = ((MapboxMap) map).addMarker(options);
    }

    @Override
    public void removeFromMap(Object map, Context context) {
        if (nativeMarker != null) {
            ((MapboxMap) map).removeMarker(nativeMarker);
            nativeMarker = null;
        }
    }

    @Override
    protected void onUpdatePosition(LatLng position) {
        if (nativeMarker != null) {
            nativeMarker.setPosition(toMapbox(position));
        }
    }

    @Override
    protected void onUpdateTitle(String title) {
        if (nativeMarker != null) {
            nativeMarker.setTitle(title);
        }
    }

    @Override
    protected void onUpdateIcon(Bitmap icon) {
        if (nativeMarker != null) {
            nativeMarker.setIcon(icon == null ? null : IconFactory.getInstance(context).fromBitmap(icon));
        }
    }
}
