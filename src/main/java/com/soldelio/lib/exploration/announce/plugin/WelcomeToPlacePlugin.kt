/*
 * Pairs each place reading with the reading before it and queues a voice welcome when the newer
 * reading holds a place. A place is welcomed again only after ten minutes. A map from place id to
 * the last announce time enforces this. turnOff disposes the subscription and clears that map, so
 * the next turnOn starts with no throttling history.
 */
package com.soldelio.lib.exploration.announce.plugin

import android.os.Handler
import com.google.common.base.Optional
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.beacons.AccessiblePlaceReading
import com.soldelio.lib.exploration.ExplorationService
import com.soldelio.lib.exploration.announce.LzPlaceWelcomeVoiceAnnouncement
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.Observables
import io.reactivex.rxjava3.core.Observable

class WelcomeToPlacePlugin(
    val service : ExplorationService,
    val stream : Observable<Optional<AccessiblePlaceReading.PlaceReading>>,
    val handler : Handler = Handler()
) : AnnouncerPlugin() {

    internal var disposable : Disposable? = null

    override fun turnOff() {
        disposable?.dispose()
        disposable = null
        placeAnnounceTime = HashMap<String, Long>()
        super.turnOff()
    }

    override fun turnOn() {
        // Dropping the first emission and zipping with the unshifted stream yields (previous,
        // current) pairs: emissions A, B, C give (A,B) and (B,C).
        val stable = stream.skip(1)
        disposable = Observables.zip(stream,stable)
            .filter { it.second.isPresent }
            .subscribe(
                { pr -> run {
                    val reading = pr.second.get()
                    val place = reading.accessiblePlaceNode

                    val oldReading = if(pr.first.isPresent){
                        pr.first.get().accessiblePlaceNode
                    } else { null }

                    // A place with a null id passes this check, but the let below skips it, so
                    // such a place is never announced or recorded.
                    val lastAnnounce = placeAnnounceTime.get(place.place.id)
                    val now = System.currentTimeMillis()
                    // Re-announce the same place at most once every ten minutes
                    if(lastAnnounce == null || now > lastAnnounce + 600000L) {
                        place.place.id?.let{
                            // The time is recorded even when mAnnouncer is null, so a dropped
                            // welcome still starts the ten-minute window.
                            placeAnnounceTime[it] = now
                            service.mAnnouncer?.addAnnouncement(
                                LzPlaceWelcomeVoiceAnnouncement(place.getPlacesToAnnounceFrom(oldReading))
                            )
                        }
                    }

                } },
                { err -> run {
                    LzCountlyAnalytics.getInstance().recordThrowable(err)
                } }
            )
        super.turnOn()
    }

    private var placeAnnounceTime = HashMap<String, Long>()
}
