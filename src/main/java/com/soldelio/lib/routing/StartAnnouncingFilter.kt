package com.soldelio.lib.routing

import io.reactivex.rxjava3.functions.Predicate

// Lets a value through only when announcing has not started yet.
internal object StartAnnouncingFilter : Predicate<Boolean> {
    /**
     * True passes through only while announcing has not begun, so it starts once.
     */
    override fun test(alreadyAnnouncing: Boolean)
            = !alreadyAnnouncing
}
