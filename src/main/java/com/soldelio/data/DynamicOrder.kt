/*
 * Names four orderings; declaration order fixes each constant's ordinal.
 */
package com.soldelio.data

enum class DynamicOrder
{
	alphabetic, location, floorAndLocation,other
}
