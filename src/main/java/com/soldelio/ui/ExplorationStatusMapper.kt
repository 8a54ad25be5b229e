/*
 * Ignores the incoming boolean and switches to the exploration service's status stream.
 */
package com.soldelio.ui

import com.soldelio.lib.exploration.ExplorationStatus
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

internal class ExplorationStatusMapper(private val activity: BaseLzActivity) :
    Function<Boolean, Observable<ExplorationStatus>> {
    /**
     * Throws NullPointerException if the activity's expService is still null.
     */
    override fun apply(it: Boolean) =
        activity.expService!!.getExplorationStatusStream()
}
