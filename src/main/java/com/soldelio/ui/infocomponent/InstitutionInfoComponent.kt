/*
 * The contract for info components that fill themselves from an institution.
 */
package com.soldelio.ui.infocomponent

import com.soldelio.data.web.Institution
import com.soldelio.ui.InfoComponent

interface InstitutionInfoComponent : InfoComponent {
    var isProperty: Boolean
    fun initialize(institution: Institution)
}
