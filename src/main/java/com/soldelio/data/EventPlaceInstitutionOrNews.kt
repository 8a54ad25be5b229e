/*
 * Lists four content kinds; ordinals follow declaration order, with EVENT at 0.
 */
package com.soldelio.data

enum class EventPlaceInstitutionOrNews
{
	EVENT,
	PLACE,
	NEWS,
	INSTITUTION
}
