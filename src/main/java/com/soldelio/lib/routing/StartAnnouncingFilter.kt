package com.soldelio.lib.routing

import ie.k_2

// Lets a value through only when announcing has not started yet.
internal object StartAnnouncingFilter : k_2<Boolean> {
    /**
     * True passes through only while announcing has not begun, so it starts once.
     */
    override fun test(alreadyAnnouncing: Boolean)
            = !alreadyAnnouncing
}
