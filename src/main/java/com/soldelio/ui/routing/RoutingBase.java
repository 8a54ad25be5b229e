package com.soldelio.ui.routing;

/**
 * Declares an empty abstract type with no fields or methods.
 */
public abstract class RoutingBase {
}
