package com.soldelio.lib.exploration.announce.filter

import com.soldelio.lib.exploration.announce.AnnouncementContext
import com.soldelio.lib.exploration.announce.VoiceAnnouncement

abstract class VoiceAnnouncementsFilter {

    private var nextFilter: VoiceAnnouncementsFilter? = null

    /**
     * Create the "and" chain of voice announcement filters.  The filter whose and() method you call
     * becomes the next filter of the given one and runs after it; each gets the chance to object ("return false").
     */
    fun and(filter: VoiceAnnouncementsFilter): VoiceAnnouncementsFilter {
        // a.and(b) makes b run first, with a as its next filter. The returned filter is the one to
        // call passes on.
        filter.nextFilter = this
        return filter
    }

    /**
     * Calls the 'check' of this filter and the 'passes' of its next filter, so the whole 'and' chain runs.  Returns true only if all return true.
     */
    fun passes(voiceAnnouncement: VoiceAnnouncement, announcementContext: AnnouncementContext): Boolean {
        var passes = check(voiceAnnouncement, announcementContext)
        if (nextFilter != null) {
            // Both checks always run, because `and` on Boolean does not short-circuit. This calls
            // the next filter's passes, so the rest of the chain is consulted too.
            passes = passes and nextFilter!!.passes(voiceAnnouncement, announcementContext)
        }
        return passes
    }

    protected abstract fun check(voiceAnnouncement: VoiceAnnouncement, announcementContext: AnnouncementContext): Boolean


}
