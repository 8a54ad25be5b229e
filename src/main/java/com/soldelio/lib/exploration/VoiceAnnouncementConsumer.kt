/*
 * RxJava consumer that hands each voice announcement to the service's onVoiceAnnouncement.
 */
package com.soldelio.lib.exploration

import com.soldelio.lib.exploration.announce.VoiceAnnouncement
import io.reactivex.rxjava3.functions.Consumer

class VoiceAnnouncementConsumer(
    private val service: ExplorationService
) : Consumer<VoiceAnnouncement> {

    override fun accept(it: VoiceAnnouncement) {
        service.onVoiceAnnouncement(it)
    }
}
