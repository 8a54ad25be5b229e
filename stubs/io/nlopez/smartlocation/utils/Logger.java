// Stand-in for smart-location-lib (io.nlopez.smartlocation), which no registry here serves: where location providers log.
package io.nlopez.smartlocation.utils;

public interface Logger {
    void d(String message, Object... args);

    void w(String message, Object... args);
}
