// Stand-in for mapme (nz.co.trademe.mapme), which no registry here serves: told when an annotation is clicked.
package nz.co.trademe.mapme.annotations;

public interface OnMapAnnotationClickListener {
    /** True when the click is consumed. */
    boolean onMapAnnotationClick(MapAnnotation annotation);
}
