// Stand-in for smart-location-lib (io.nlopez.smartlocation), which no registry here serves: receives location fixes.
package io.nlopez.smartlocation;

import android.location.Location;

public interface OnLocationUpdatedListener {
    void onLocationUpdated(Location location);
}
