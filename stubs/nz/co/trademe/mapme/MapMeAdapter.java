// Stand-in for mapme (nz.co.trademe.mapme), which no registry here serves: an adapter that keeps one annotation on the map for each of its items, as a RecyclerView adapter keeps views.
package nz.co.trademe.mapme;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nz.co.trademe.mapme.annotations.AnnotationFactory;
import nz.co.trademe.mapme.annotations.MapAnnotation;
import nz.co.trademe.mapme.annotations.OnMapAnnotationClickListener;

public abstract class MapMeAdapter<MapType> {
    private final Context context;
    private final AnnotationFactory<MapType> factory;
    private final List<MapAnnotation> annotations = new ArrayList<>();
    private MapType map;
    private OnMapAnnotationClickListener annotationClickListener;

    public MapMeAdapter(Context context, AnnotationFactory<MapType> factory) {
        this.context = context;
        this.factory = factory;
    }

    public abstract MapAnnotation onCreateAnnotation(AnnotationFactory<MapType> factory, int position, int annotationType);

    public abstract void onBindAnnotation(MapAnnotation annotation, int position, Object payload);

    public abstract int getItemCount();

    public int getItemAnnotationType(int position) {
        return 0;
    }

    public Context getContext() {
        return context;
    }

    public void attach(View mapView, MapType map) {
        this.map = map;
    }

    public List<MapAnnotation> getAnnotations() {
        return Collections.unmodifiableList(new ArrayList<>(annotations));
    }

    /** Markers here are not drawn, so none is ever tapped; the listener is kept as set. */
    public void setAnnotationClickListener(OnMapAnnotationClickListener listener) {
        this.annotationClickListener = listener;
    }

    /** Clears the map, then creates and binds an annotation for every item. */
    public void notifyDataSetChanged() {
        if (map == null) {
            return;
        }
        factory.clear(map);
        annotations.clear();
        for (int position = 0; position < getItemCount(); position++) {
            MapAnnotation annotation = onCreateAnnotation(factory, position, getItemAnnotationType(position));
            annotation.setPosition(position);
            annotation.addToMap(map, context);
            annotations.add(annotation);
            onBindAnnotation(annotation, position, null);
        }
    }

    public void notifyItemChanged(int position) {
        notifyItemChanged(position, null);
    }

    public void notifyItemChanged(int position, Object payload) {
        for (MapAnnotation annotation : annotations) {
            if (annotation.getPosition() == position) {
                onBindAnnotation(annotation, position, payload);
            }
        }
    }
}
