/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.soldelio.lib.routing;

public abstract class RoutingEmptyBaseFive {

}
