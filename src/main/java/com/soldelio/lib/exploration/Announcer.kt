/*
 * Collects voice announcements on its own background handler thread, repeatedly picks the best
 * announcement that can be spoken now and passes every filter, waits a pre-delay, then speaks it
 * through the TTS. The announcement, filter and plugin sets, the location and the running flag are
 * changed through runnables posted to mHandler, so start() must run first and
 * startProcessingMessages() must follow before anything is spoken. The pick runnable keeps
 * rescheduling itself through rePrioritize. A long-lived speech listener tracks when the TTS
 * speaks and finishes, and a per-task listener cancels a pending announcement if speech starts
 * during its pre-delay. stopProcessingMessages() clears all queued work and resolves a promise on
 * the thread once done.
 */
package com.soldelio.lib.exploration

import org.jdeferred2.impl.DeferredObject
import android.content.Context
import android.location.Location
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Process
import com.soldelio.data.GeoPoint
import com.soldelio.data.routing.LzLocation
import com.soldelio.lib.Region
import com.soldelio.lib.SpeechUsageMonitor
import com.soldelio.lib.exploration.announce.AnnouncementContext
import com.soldelio.lib.exploration.announce.AnnouncingStrategyFactory
import com.soldelio.lib.exploration.announce.IndoorVoiceAnnouncement
import com.soldelio.lib.exploration.announce.RegionSetFactory
import com.soldelio.lib.exploration.announce.VoiceAnnouncement
import com.soldelio.lib.exploration.announce.filter.VoiceAnnouncementsFilter
import com.soldelio.lib.exploration.announce.plugin.AnnouncerPlugin
import com.soldelio.lib.exploration.announce.prioritize.PrioritizerFactory
import com.soldelio.lib.exploration.announce.strategy.AnnouncingStrategy
import com.soldelio.lib.exploration.mode.ExplorationMode
import com.soldelio.lib.exploration.mode.ExplorationModeManager
import com.soldelio.lib.exploration.mode.StaticMode
import com.soldelio.lib.tts.TTSLibrary
import io.reactivex.rxjava3.subjects.ReplaySubject
import java.util.Date
import org.jdeferred2.Promise
import timber.log.Timber

class Announcer(
    private val context: Context,
    private var tts: TTSLibrary?,
    private val mPrioritizerFactory: PrioritizerFactory,
    private val mRegionSetFactory: RegionSetFactory,
    private val mAnnouncingStrategyFactory: AnnouncingStrategyFactory,
    private var speechUsageMonitor: SpeechUsageMonitor?
) : HandlerThread("Announcer", Process.THREAD_PRIORITY_BACKGROUND) {

    /**
     * Created in start() on this thread's looper; it reports mode changes through expModeListener.
     */
    private var explorationModeManager: ExplorationModeManager? = null
    /**
     * Size-1 replay, so a new subscriber at once gets the most recently spoken announcement.
     */
    var lastAnnouncementObs: ReplaySubject<VoiceAnnouncement> = ReplaySubject.createWithSize(1)
    private var mHandler: Handler? = null
    private var speechUsageListener: SpeechUsageMonitor.SpeechUsageListener? = null
    /**
     * The pending pre-delay task; replaced by each new pick and set to null by the task itself
     * when it runs.
     */
    private var singleAnnouncementTask: SingleAnnouncementTask? = null
    private var userLocation: Location? = null
    /**
     * Kept from the last location that had a bearing, so a location without one reuses the
     * previous bearing when regions are refreshed.
     */
    private var lastBearing = 0f
    /**
     * Set when processing starts and on every onNotSpeaking; the pick runnable dereferences it
     * with !!, so picking works only after startProcessingMessages().
     */
    var lastAnnouncementCompletion: Date? = null
    var registeredAsSpeaking = false
    private var running = false

    /**
     * Date(0) means no interruption yet, so the cooldown check passes on the first pick.
     */
    var lastTimeTTSInterrupted = Date(0)
    /**
     * Set when speech cancels a pre-delay; the next onNotSpeaking consumes it to start the
     * cooldown.
     */
    var mTTSWasInterrupted = false

    companion object {
        // Cooldown after the TTS was interrupted before picking a new announcement
        const val TTS_INTERRUPTION_DELAY = 1000L
    }

    /**
     * The first announcement skips its pre-delay; cleared after the first non-empty text is
     * spoken.
     */
    private var firstTimeAnnouncing = true

    private fun getAnnouncingStrategyForActivity(): AnnouncingStrategy {
        val activity = explorationMode!!
        return mAnnouncingStrategyFactory.getAnnouncingStrategyFor(activity, context)
    }

    /**
     * Refreshes the place, asks the factory for the current mode's region set, updates it with the
     * user location and last bearing, then looks up the point; returns null when the mode has no
     * region set. Requires userLocation to be non-null.
     */
    private fun getRegionForCurrentActivityAndGeoPoint(geoPoint: GeoPoint): Region? {
        val activity = explorationMode!!
        updateUserPlaceAndRegionLocation()
        val regionSet = mRegionSetFactory.getForExplorationMode(activity)
        var region: Region? = null
        if (regionSet != null) {
            regionSet.updateLocationForRegions(userLocation!!, lastBearing)
            region = regionSet.getRegionFor(geoPoint)
        }
        return region
    }

    private fun getRegionForVoiceAnnouncement(voiceAnnouncement: VoiceAnnouncement): Region? {
        // Only announcements that are GeoPoints have a region; all others are checked with a null
        // region.
        return if (voiceAnnouncement is GeoPoint) {
            getRegionForCurrentActivityAndGeoPoint(
                voiceAnnouncement
            )
        } else null
    }

    private fun passesFilters(
        voiceAnnouncement: VoiceAnnouncement,
        announcementContext: AnnouncementContext
    ): Boolean {
        // Every filter must pass; an empty filter list lets everything through.
        for (filter in filters) {
            if (!filter.passes(voiceAnnouncement, announcementContext)) return false
        }
        return true
    }

    /**
     * Starts in StaticMode and is changed only by expModeListener.
     */
    var explorationMode: ExplorationMode? = StaticMode.getInstance()
        private set

    /**
     * Removing before posting keeps at most one pick pending, so two calls with 0 give one
     * immediate pick; a stopped announcer schedules nothing.
     */
    internal fun rePrioritize(delay: Long) {
        if (running) {
            mHandler!!.removeCallbacks(pickVoiceAnnouncementRunnable)
            mHandler!!.postDelayed(pickVoiceAnnouncementRunnable, delay)
        }
    }

    private val pickVoiceAnnouncementRunnable = Runnable {
        // With no location yet the loop ends here; the next setUserLocation restarts it with
        // rePrioritize(0).
        if (userLocation == null) return@Runnable
        val timeSinceTTSInterruption = Date().time - lastTimeTTSInterrupted.time
        // Example: interrupted 300 ms ago, so the pick is retried in 1000 - 300 = 700 ms.
        if (timeSinceTTSInterruption < TTS_INTERRUPTION_DELAY) {
            Timber.d("Cooldown because of TTS interruption.")
            rePrioritize(TTS_INTERRUPTION_DELAY - timeSinceTTSInterruption)
            return@Runnable
        }
        removeNonValidAnnouncements()
        val nextAnnouncement = tryGetNextVoiceAnnouncement()
        if (nextAnnouncement == null) {
            rePrioritize(500)
            return@Runnable
        }
        // Both the monitor and this class's own flag must report silence before a new pre-delay is
        // scheduled.
        if (!speechUsageMonitor!!.isSpeaking(false) && !registeredAsSpeaking) {
            val requiredPreDelayTime = nextAnnouncement.requiredPreDelayTime
            val timeSinceLastAnnouncement =
                Date().time - lastAnnouncementCompletion!!.time
            // Example: a 3000 ms required pre-delay with 1200 ms since the last completion gives
            // 1800 ms; if more time has passed the value is negative and the Handler runs the task
            // as soon as possible.
            var timeUntilAnnounce = requiredPreDelayTime - timeSinceLastAnnouncement
            if (firstTimeAnnouncing) {
                timeUntilAnnounce = 0
            }
            // A newer pick replaces a still-waiting task, so only one announcement is pending at a
            // time.
            if (singleAnnouncementTask != null) {
                Timber.d("Interrupting pre-delay")
                mHandler!!.removeCallbacks(singleAnnouncementTask!!)
            }
            // Built before the task because the task needs this listener to unregister it when it
            // runs.
            val removeRunnableFromHandlerOnSpeak =
                RemoveRunnableFromHandlerOnSpeak(mHandler!!, singleAnnouncementTask)
            singleAnnouncementTask = SingleAnnouncementTask(
                nextAnnouncement, removeRunnableFromHandlerOnSpeak
            )
            // Lets the listener cancel this pending task if the TTS is used during its pre-delay
            removeRunnableFromHandlerOnSpeak.runnableToRemove = singleAnnouncementTask
            speechUsageMonitor!!.addSpeechUsageListener(removeRunnableFromHandlerOnSpeak)
            Timber.d("Submitting new pre-delay of $timeUntilAnnounce ms")
            mHandler!!.postDelayed(singleAnnouncementTask!!, timeUntilAnnounce)
        } else {
            Timber.d("TTS is speaking. Delaying announcement picking.")
            rePrioritize(500)
        }
    }

    /**
     * Removes through the iterator so the set can shrink while it is being walked.
     */
    private fun removeNonValidAnnouncements() {
        val each = announcements.iterator()
        while (each.hasNext()) {
            if (!each.next().isValid()) each.remove()
        }
    }

    /**
     * The lowest priority value wins, and a tie keeps whichever came first in HashSet order. Every
     * announcement is prioritized, even those then skipped; Double.MAX_VALUE marks one as
     * excluded.
     */
    private fun tryGetNextVoiceAnnouncement(): VoiceAnnouncement? {
        val prioritizer = mPrioritizerFactory.build(explorationMode!!)
        val context = AnnouncementContext(userLocation!!, explorationMode!!)
        var bestElement: VoiceAnnouncement? = null
        var bestElementPos = -1
        var i = 0
        for (announcement in announcements) {
            val region = getRegionForVoiceAnnouncement(announcement)
            prioritizer.prioritize(announcement, userLocation!!)
            if (announcement.priority != Double.MAX_VALUE) {
                if ((announcement.isAnnounceableNow(userLocation!!, region)) && (bestElement == null
                            || bestElement.priority > announcement.priority) && passesFilters(
                        announcement, context
                    )
                ) {
                    bestElement = announcement
                    bestElementPos = i
                }
            }
            // Position counts only iteration order and is used just for the log.
            ++i
        }
        if (bestElement != null) {
            Timber.d(toString())
            Timber.d(
                "New announcement selected:" + bestElement + " with cooldown " + bestElement.remainingCooldown + " and pos " + bestElementPos
            )
        }
        return bestElement
    }

    /**
     * Building of the last LzLocation, or "" after a plain Location; the factory is told of a new
     * place only when the building changes.
     */
    private var cachedPlaceId: String? = ""
    private fun updateUserPlaceAndRegionLocation() {
        if (userLocation is LzLocation) {
            val lzLoc = userLocation as LzLocation
            if (lzLoc.building != cachedPlaceId) {
                cachedPlaceId = lzLoc.building
                mRegionSetFactory.setLocationPlace(userLocation!!)
            }
        } else {
            // Runs on every update with a non-LzLocation, not just on the switch.
            mRegionSetFactory.resetLocationPlace()
            cachedPlaceId = ""
        }
    }

    /**
     * Changed only through runnables posted to mHandler, except in unlinkPlugins.
     */
    private val filters: MutableList<VoiceAnnouncementsFilter> = ArrayList()
    private val announcements: MutableSet<VoiceAnnouncement> = HashSet()
    private val plugins: MutableSet<AnnouncerPlugin> = HashSet()
    /**
     * Bound to the looper of the thread that builds the Announcer, or the main looper if that
     * thread has none; plugin location updates run there.
     */
    private val mUIHandler = Handler(
        Looper.myLooper() ?: Looper.getMainLooper()
    )

    /**
     * Registered once per pre-delay task. If the TTS starts speaking before the task fires, it
     * cancels the task, unregisters itself and flags the interruption so the following
     * onNotSpeaking starts the cooldown.
     */
    private inner class RemoveRunnableFromHandlerOnSpeak(
        var handler: Handler, var runnableToRemove: Runnable?
    ) : SpeechUsageMonitor.SpeechUsageListener {

        override fun onSpeaking() {
            Timber.d("TTS used during pre-delay. Cancelling.")
            if (runnableToRemove != null) handler.removeCallbacks(runnableToRemove!!)
            speechUsageMonitor?.removeSpeechUsageListener(this)

            mTTSWasInterrupted = true

        }

        override fun onNotSpeaking() {}
        override fun onError() {}
    }

    private inner class SingleAnnouncementTask(
        var voiceAnnouncement: VoiceAnnouncement,
        var speechListener: SpeechUsageMonitor.SpeechUsageListener
    ) : Runnable {
        override fun run() {
            Timber.d("Delay finished. Proceeding to announce.")
            // Cleared first so the next pick does not try to cancel a task that has already run.
            singleAnnouncementTask = null
            speechUsageMonitor?.removeSpeechUsageListener(speechListener)
            val strategy = getAnnouncingStrategyForActivity()
            val context = AnnouncementContext(
                userLocation!!,
                explorationMode!!
            )
            val textAnnouncement = strategy.getStringAnnouncement(
                voiceAnnouncement, context
            )
            // With empty text nothing is spoken and no rePrioritize is queued here, so picking
            // resumes only when something else calls it, such as the next setUserLocation.
            if (textAnnouncement.isNotEmpty()) {
                val region = getRegionForVoiceAnnouncement(voiceAnnouncement)
                // Marked as notified in its region before speaking, so later announceability
                // checks can take it into account.
                voiceAnnouncement.markAsNotified(region)
                lastAnnouncementObs.onNext(voiceAnnouncement)
                tts?.playEarcon("PLACE")
                Timber.d("Announcement: \"$textAnnouncement\" notified in region $region")
                // The completion callback resumes the pick loop 200 ms later.
                tts?.speakMe(
                    textAnnouncement,
                    ExplorationService.isExplorationRunning()
                ) { rePrioritize(200) }
                firstTimeAnnouncing = false
            }
        }
    }

    /**
     * Only marks indoor announcements invalid; the next pick removes them in
     * removeNonValidAnnouncements.
     */
    fun flushIndoorMessages() {
        if (mHandler != null) mHandler!!.post {
            for (announcement in announcements) {
                if (announcement is IndoorVoiceAnnouncement) announcement.setValid(false)
            }
        }
    }

    /**
     * Ignored when called before start(), since mHandler is still null.
     */
    fun removeAnnouncement(voiceAnnouncement: VoiceAnnouncement) {
        if (mHandler != null) mHandler!!.post { announcements.remove(voiceAnnouncement) }
    }

    fun addAnnouncement(voiceAnnouncement: VoiceAnnouncement) {
        if (mHandler != null) mHandler!!.post { announcements.add(voiceAnnouncement) }
    }

    fun addAnnouncements(voiceAnnouncements: Collection<VoiceAnnouncement>) {
        if (mHandler != null) mHandler!!.post { announcements.addAll(voiceAnnouncements) }
    }

    /**
     * Duplicates are ignored; unlike the announcement methods, this requires start() to have run.
     */
    internal fun addFilter(filter: VoiceAnnouncementsFilter) {
        mHandler!!.post {
            if (!filters.contains(filter)) filters.add(filter)
        }
    }

    internal fun removeFilter(filter: VoiceAnnouncementsFilter) {
        mHandler!!.post { filters.remove(filter) }
    }

    /**
     * Links at once but turns on only while running; otherwise startProcessingMessages() turns it
     * on.
     */
    fun addPlugin(plugin: AnnouncerPlugin?) {
        if (plugin == null) return
        mHandler!!.post {
            if (!plugins.contains(plugin)) {
                plugins.add(plugin)
                plugin.link(this@Announcer)
                if (running) plugin.turnOn()
            }
        }
    }

    fun removePlugin(plugin: AnnouncerPlugin?) {
        if (plugin == null) return
        mHandler!!.post {
            if (plugins.contains(plugin)) {
                if (running) plugin.turnOff()
                plugin.unlink()
                plugins.remove(plugin)
                // Drops any announcements that are no longer valid now, rather than waiting for
                // the next pick.
                removeNonValidAnnouncements()
            }
        }
    }

    /**
     * Called on this thread once stopped, so a fresh announcer can link the plugins.
     */
    internal fun unlinkPlugins() {
        // Runs directly on the caller's thread rather than through mHandler.
        for (plugin in plugins) plugin.unlink()
        plugins.clear()
    }

    internal fun setTtsEngine(ttsEngine: TTSLibrary) {
        if (mHandler != null) mHandler!!.post { tts = ttsEngine }
    }

    internal fun setSpeechUsageMonitor(speechUsageMonitor: SpeechUsageMonitor) {
        if (mHandler != null) mHandler!!.post { this@Announcer.speechUsageMonitor = speechUsageMonitor }
    }

    /**
     * A null location is ignored, and so is any location posted while not running.
     */
    fun setUserLocation(location: Location?) {
        if (location == null) return
        mHandler!!.post {
            if (!running) return@post
            if (location.hasBearing()) lastBearing =
                location.bearing
            // The pick is queued on this same thread, so it runs after this block and sees the new
            // location.
            rePrioritize(0)
            this@Announcer.userLocation = location
            explorationModeManager!!.onNewLocation(location)
            // A snapshot, so the UI thread iterates a list that later changes to plugins on this
            // thread cannot affect.
            val currentPlugins: List<AnnouncerPlugin> = ArrayList(plugins)
            mUIHandler.post {
                for (plugin in currentPlugins) {
                    if (!plugin.isOn) continue
                    plugin.updateLocation(location)
                }
            }
        }
    }

    /**
     * getLooper() waits until the thread's looper exists, so mHandler and the mode manager are set
     * when start() returns.
     */
    @Synchronized
    override fun start() {
        super.start()
        val handlerLooper = looper
        mHandler = Handler(handlerLooper)
        explorationModeManager = ExplorationModeManager(
            explorationMode, expModeListener, handlerLooper
        )
    }

    /**
     * Called on this thread's looper, because the manager was given that looper in start().
     */
    private val expModeListener: ExplorationModeManager.ExplorationModeListener =
        object : ExplorationModeManager.ExplorationModeListener {
            override fun notifyNewExplorationMode(newExplorationMode: ExplorationMode) {
                val activity = explorationMode!!
                Timber.e(
                    "Transitioning from " + activity.javaClass.simpleName + " to " + newExplorationMode.javaClass.simpleName
                )
                explorationMode = newExplorationMode
            }
        }

    /**
     * Returns false without a TTS or monitor, or before start(). True means only that startup was
     * queued; a second call while running does nothing.
     */
    internal fun startProcessingMessages(): Boolean {
        if (tts == null || speechUsageMonitor == null) return false
        if (mHandler == null) return false
        mHandler!!.post {
            if (running) return@post
            running = true
            // Gives the first pre-delay calculation a base time.
            lastAnnouncementCompletion = Date()
            rePrioritize(0)
            for (plugin in plugins) plugin.turnOn()
            // Tracks this class's view of whether the TTS is speaking and records when speech
            // ends.
            speechUsageListener = object : SpeechUsageMonitor.SpeechUsageListener {
                override fun onError() {
                    registeredAsSpeaking = false
                }

                override fun onSpeaking() {
                    registeredAsSpeaking = true
                }

                override fun onNotSpeaking() {
                    lastAnnouncementCompletion = Date()
                    registeredAsSpeaking = false

                    if(mTTSWasInterrupted){
                        lastTimeTTSInterrupted = Date()
                        rePrioritize(TTS_INTERRUPTION_DELAY)
                        mTTSWasInterrupted = false
                    }
                }
            }
            speechUsageMonitor?.addSpeechUsageListener(speechUsageListener!!)
        }
        return true
    }

    /**
     * The promise resolves on this thread once stopping is done, even if the announcer was already
     * stopped. If start() never ran, mHandler is null, nothing is posted and the promise never
     * resolves.
     */
    internal fun stopProcessingMessages(): Promise<Unit?, Nothing?, Unit> {
        val stopDeferred: DeferredObject<Unit?, Nothing?, Unit> = DeferredObject()
        mHandler?.post {
            if (running) {
                // Removes the pick runnable, any pending announcement task and every other queued
                // post, including ones queued behind this stop.
                mHandler!!.removeCallbacksAndMessages(null)
                explorationModeManager!!.cancelPendingModeTransitions()
                running = false
                tts!!.stopSpeakMe()
                for (plugin in plugins) plugin.turnOff()
                if (speechUsageListener != null) speechUsageMonitor!!.removeSpeechUsageListener(
                    speechUsageListener!!
                )
            }
            stopDeferred.resolve(null)
        }

        return stopDeferred.promise()
    }
}
