/*
 * When the boolean stream emits, this subscribes to the exploration service's last-announcement
 * stream and passes each announcement to the fragment on the UI thread.
 */
package com.soldelio.ui

import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.kotlin.addTo

internal class AnnouncementSubscriber(
    private val activity: BaseLzActivity, private val fragment: ExplorationFragment
) : Consumer<Boolean> {
    override fun accept(it: Boolean) {
        // Throws if expService is null; the subscription joins the fragment's otherDisposables.
        activity.expService!!.getLastAnnouncementObs().subscribe { lastAnnouncement ->
            activity.runOnUiThread { fragment.onAnnouncement(lastAnnouncement) }
        }.addTo(fragment.otherDisposables)
    }
}
