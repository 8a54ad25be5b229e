package com.soldelio.ui.beaconslogs;

/**
 * Declares an empty abstract type with no fields or methods.
 */
public abstract class BeaconsLogBase {
}
