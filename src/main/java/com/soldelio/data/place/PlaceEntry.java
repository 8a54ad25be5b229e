/*
 * Declares PlaceEntry as an abstract class whose body is empty.
 */
package com.soldelio.data.place;

public abstract class PlaceEntry {}
