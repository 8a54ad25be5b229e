/*
 * Declares an empty abstract type with no fields or methods.
 */
package com.soldelio.network;

public abstract class NetworkBase {


}
