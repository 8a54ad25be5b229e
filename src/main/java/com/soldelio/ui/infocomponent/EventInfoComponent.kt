/*
 * The contract for info components that fill themselves from an event.
 */
package com.soldelio.ui.infocomponent

import com.soldelio.data.web.Event
import com.soldelio.ui.InfoComponent

interface EventInfoComponent : InfoComponent {
    var isProperty: Boolean
    fun initialize(event: Event)
}
