// Stand-in for mapme (nz.co.trademe.mapme), which no registry here serves: something an adapter puts on a map for one of its items.
package nz.co.trademe.mapme.annotations;

import android.content.Context;

public abstract class MapAnnotation {
    private int position = -1;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public abstract void addToMap(Object map, Context context);

    public abstract void removeFromMap(Object map, Context context);
}
