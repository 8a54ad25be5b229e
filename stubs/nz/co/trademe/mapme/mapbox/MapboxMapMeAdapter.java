// Stand-in for mapme (nz.co.trademe.mapme), which no registry here serves: a MapMeAdapter for a Mapbox map.
package nz.co.trademe.mapme.mapbox;

import android.content.Context;

import com.mapbox.mapboxsdk.maps.MapboxMap;

import nz.co.trademe.mapme.MapMeAdapter;

public abstract class MapboxMapMeAdapter extends MapMeAdapter<MapboxMap> {
    public MapboxMapMeAdapter(Context context) {
        super(context, new MapboxAnnotationFactory());
    }
}
