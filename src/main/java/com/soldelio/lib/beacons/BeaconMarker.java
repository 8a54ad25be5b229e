/*
 * Declares an empty abstract class, which can't be instantiated directly.
 */
package com.soldelio.lib.beacons;

public abstract class BeaconMarker {}
