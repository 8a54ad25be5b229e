// Stand-in for smart-location-lib (io.nlopez.smartlocation), which no registry here serves: how precise the fixes must be.
package io.nlopez.smartlocation.location.config;

public enum LocationAccuracy {
    HIGH, MEDIUM, LOW, LOWEST
}
