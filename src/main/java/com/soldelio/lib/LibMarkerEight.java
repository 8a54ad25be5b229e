/*
 * Abstract class whose only member is a static method with an empty body.
 */
package com.soldelio.lib;

public abstract class LibMarkerEight {
    public static void doNothing() {}
}
