/*
 * Passes each emitted message point straight to the fragment's onMessagePoint.
 */
package com.soldelio.ui

import com.soldelio.data.web.MessagePoint

class MessagePointHandler(private val fragment: ExplorationFragment) : (MessagePoint) -> Unit {
    override fun invoke(mp: MessagePoint) {
        fragment.onMessagePoint(mp)
    }
}
