/*
 * Passes a beacon list only when its first beacon's parent place differs from the id of the
 * service's current message point place.
 */
package com.soldelio.lib.exploration

import com.soldelio.data.web.Beacon
import io.reactivex.rxjava3.functions.Predicate

class ChangedParentPlaceFilter(
    private val service: ExplorationService
) : Predicate<MutableList<Beacon>> {

    /**
     * An empty list gives null here, so it passes unless the current place id is also null.
     */
    override fun test(it: MutableList<Beacon>): Boolean =
        it.firstOrNull()?.parentPlace != service.messagePointHelper.place?.id

}
