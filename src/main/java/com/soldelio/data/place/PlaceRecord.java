/*
 * Declares PlaceRecord as an abstract class with an empty body, so it cannot be instantiated
 * directly.
 */
package com.soldelio.data.place;

public abstract class PlaceRecord {

}
