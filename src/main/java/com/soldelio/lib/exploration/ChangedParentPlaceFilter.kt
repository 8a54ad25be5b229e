package com.soldelio.lib.exploration

import com.soldelio.data.web.Beacon
import ie.k_2

class ChangedParentPlaceFilter(
    private val service: ExplorationService
) : k_2<MutableList<Beacon>> {

    /**
     * Also true for an empty list, unless the helper has no place id either.
     */
    override fun test(it: MutableList<Beacon>): Boolean =
        it.firstOrNull()?.parentPlace != service.messagePointHelper.place?.id

}
