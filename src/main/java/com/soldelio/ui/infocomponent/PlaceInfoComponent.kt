/*
 * Contract for info components that fill themselves from a place and an optional tour.
 */
package com.soldelio.ui.infocomponent

import com.soldelio.data.place.Place
import com.soldelio.data.web.Tour
import com.soldelio.ui.InfoComponent

interface PlaceInfoComponent : InfoComponent {
    var isProperty: Boolean
    fun initialize(place: Place, tour: Tour?, showMoreInfoButton: Boolean, initialTextLines: Int)
}
