/*
 * Declares an abstract class with no members of its own.
 */
package com.soldelio.lib;

public abstract class LibMarkerSeven {}
