/*
 * Turns a stream of message points into voice announcements, tuned by compass direction and by
 * cached arcs. turnOn subscribes this plugin to a one-second debounced stream. onNext drops
 * repeats of the same point unless the compass section changes to one with its own message. It
 * then posts either a plain announcement or an arc arrival announcement, looked up in LzCache.
 * Each posted announcement replaces the previous one and expires after 30 seconds, which clears
 * the remembered point and direction so it can be spoken again.
 */
package com.soldelio.lib.exploration.announce.plugin

import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import com.soldelio.data.Multilanguage
import com.soldelio.data.web.Arc
import com.soldelio.data.web.MessagePoint
import com.soldelio.lib.BusSingleton
import com.soldelio.lib.FirebaseLoggingHelper
import com.soldelio.lib.LzPreferences
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.cache.LzCache
import com.soldelio.lib.exploration.ArcVoiceAnnouncement
import com.soldelio.lib.exploration.ExplorationService
import com.soldelio.lib.exploration.announce.IndoorPlaceVoiceAnnouncement
import com.soldelio.lib.exploration.announce.IndoorVoiceAnnouncement
import com.soldelio.lib.exploration.announce.MessagePointVoiceAnnouncement
import com.soldelio.lib.exploration.announce.VoiceAnnouncement
import com.soldelio.lib.exploration.compass.CompassHelper
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import org.joda.time.DateTime
import timber.log.Timber
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

/**
 * Acts as the stream's Observer, as a Disposable for its own subscriptions, and as a listener for
 * changes to the debug preference.
 */
class MessagePointPlugin(
    val service: ExplorationService,
    val handler: Handler? = Handler(Looper.myLooper() ?: Looper.getMainLooper())
) :
    AnnouncerPlugin(),
    Observer<MessagePoint>,
    Disposable,
    SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Key type for LzCache.arcFromOriginCache; onNext builds one from a single message point.
     */
    interface FromToParentPlace {
        fun fromId(): String?

        fun toId(): String?

        fun parentId(): String?
    }

    /**
     * Upstream stream subscription, set in onSubscribe; a null value counts as disposed in
     * isDisposed.
     */
    internal var disposable: Disposable? = null
    private var arcSubscription: Disposable? = null
    /**
     * Pending 30-second expiry of the current announcement; cancelled whenever a newer
     * announcement replaces it or the plugin stops.
     */
    private var schedulerLastMessagepoint: TimerTask? = null

    /**
     * Last announced point, used by onNext to suppress repeats and by discard to match ids.
     */
    private var previousMessagePoint: MessagePoint? = null

    private var _stream: Observable<MessagePoint>? = null
    private var mpAnnouncement: VoiceAnnouncement? = null
    private var lastAnnouncement: DateTime = DateTime.now()
    private var lzPreferences: LzPreferences = LzPreferences(service)
    /**
     * Compass section the last message was chosen for; a different section lets the same point be
     * spoken again.
     */
    private var lastDirection: Int? = null
    /**
     * Copy of the debug preference, refreshed in turnOn and onSharedPreferenceChanged; gates the
     * debug text sent on the bus.
     */
    private var performLogging: Boolean = false

    private fun postAnnouncement(
        previousMessagePoint: MessagePoint,
        arc: Arc
    ) {
        val now = DateTime.now()
        lastAnnouncement = now
        val announcement = ArcVoiceAnnouncement(
            previousMessagePoint.place,
            previousMessagePoint,
            arc.forwardArriveMessage!!.toString()
        )
        // Pending indoor messages are flushed and the old announcement is removed first, so only
        // this point's announcement stays queued.
        getAnnouncer()?.flushIndoorMessages()
        mpAnnouncement?.let { getAnnouncer()?.removeAnnouncement(it) }
        this.previousMessagePoint = previousMessagePoint
        mpAnnouncement = announcement
        getAnnouncer()?.addAnnouncement(announcement)
        lastAnnouncement = DateTime.now()
        schedulerLastMessagepoint?.cancel()
        // A new Timer is created on every call; only the latest task is kept, so the earlier one
        // is cancelled above.
        val timer = Timer()
        val scheduledTask =
            object : TimerTask() {
                override fun run() {
                    mpAnnouncement?.let { getAnnouncer()?.removeAnnouncement(it) }
                    this@MessagePointPlugin.previousMessagePoint = null
                    mpAnnouncement = null
                    lastDirection = null
                }
            }
        // Example: when a point is announced and nothing newer arrives within 30000 ms, the state
        // is cleared, and the same point is announced again on its next emission.
        timer.schedule(scheduledTask, 30 * 1000L)
        schedulerLastMessagepoint = scheduledTask
    }

    /**
     * Same replacement and 30-second expiry as the arc variant, without arc text.
     */
    private fun postAnnouncement(previousMessagePoint: MessagePoint) {
        val indoorVoiceAnnouncement: IndoorVoiceAnnouncement =
            if (previousMessagePoint.defaultMessage == null && previousMessagePoint.place != null) {
                IndoorPlaceVoiceAnnouncement(previousMessagePoint.place!!, previousMessagePoint.parentPlaceInstance!!)
            } else {
                MessagePointVoiceAnnouncement(previousMessagePoint)
            }
        getAnnouncer()?.flushIndoorMessages()
        mpAnnouncement?.let { getAnnouncer()?.removeAnnouncement(it) }
        this.previousMessagePoint = previousMessagePoint
        mpAnnouncement = indoorVoiceAnnouncement
        getAnnouncer()?.addAnnouncement(indoorVoiceAnnouncement)
        lastAnnouncement = DateTime.now()
        schedulerLastMessagepoint?.cancel()
        val timer = Timer()
        val scheduledTask =
            object : TimerTask() {
                override fun run() {
                    mpAnnouncement?.let { getAnnouncer()?.removeAnnouncement(it) }
                    this@MessagePointPlugin.previousMessagePoint = null
                    mpAnnouncement = null
                    lastDirection = null
                }
            }
        timer.schedule(scheduledTask, 30 * 1000L)
        schedulerLastMessagepoint = scheduledTask
    }

    override fun dispose() {
        disposable?.dispose()
        disposable = null
        arcSubscription?.dispose()
        arcSubscription = null
    }

    override fun isDisposed(): Boolean {
        // Returns true when no subscription is stored or when the stored one is disposed.
        return disposable?.isDisposed != false
    }

    override fun onSharedPreferenceChanged(
        sharedPreferences: SharedPreferences,
        s: String?
    ) {
        // Only the debug key is handled; other preference changes are ignored.
        when (s) {
            "PREF_DEBUG_ENABLED" -> performLogging = LzPreferences(service).hasDebug
        }
    }

    override fun onSubscribe(d: Disposable) {
        // The previous subscription is disposed, so at most one upstream subscription stays live.
        disposable?.dispose()
        disposable = d
    }

    /**
     * Removes the queued announcement and its expiry, but keeps previousMessagePoint, so the same
     * point stays suppressed.
     */
    fun reset() {
        mpAnnouncement?.let { getAnnouncer()?.removeAnnouncement(it) }
        mpAnnouncement = null
        schedulerLastMessagepoint?.cancel()
    }

    /**
     * Forgets the message point when it is the last one, so it is announced again on return.
     */
    fun discard(messagePoint: MessagePoint) {
        // Points with other ids are ignored; a match also clears the direction, so the next
        // emission of this point passes the repeat check.
        if (previousMessagePoint?.id != messagePoint.id) return
        reset()
        previousMessagePoint = null
        lastDirection = null
    }

    /**
     * Swaps the source stream, and resubscribes only if the plugin was on. For example, when it is
     * on with a live subscription, it turns off and then on again. When it is off, the stream is
     * only stored.
     */
    fun setStream(observable: Observable<MessagePoint>) {
        _stream = observable
        val activeBeforeRestart = isOn
        if (activeBeforeRestart && disposable?.isDisposed == false) {
            turnOff()
        }
        if (activeBeforeRestart) {
            turnOn()
        }
    }

    override fun turnOff() {
        // Stops compass updates, clears the announcement and its expiry, unregisters the listener,
        // and disposes both subscriptions before the base class turnOff.
        CompassHelper.stopCompassUpdates(service)
        mpAnnouncement?.let { getAnnouncer()?.removeAnnouncement(it) }
        mpAnnouncement = null
        schedulerLastMessagepoint?.cancel()
        val pref = LzPreferences(service)
        pref.userPreferences.unregisterOnSharedPreferenceChangeListener(this)
        this.dispose()
        super.turnOff()
    }

    override fun turnOn() {
        CompassHelper.startCompassUpdates(service)
        val pref = LzPreferences(service)
        // The debug flag is read before registering, so a later change reaches
        // onSharedPreferenceChanged.
        performLogging = pref.hasDebug
        pref.userPreferences.registerOnSharedPreferenceChangeListener(this)
        // debounce emits a point only after one second with no newer point; if no stream is set,
        // nothing subscribes but the plugin still turns on.
        _stream?.debounce(1L, TimeUnit.SECONDS)?.subscribe(this)
        super.turnOn()
    }

    override fun onComplete() {
    }

    override fun onError(e: Throwable) {
    }

    override fun onNext(currentMessagePoint: MessagePoint) {
        // The section is null when the compass gives none; then no directional message can be
        // picked.
        val currentSectionToSpeak: Int? = CompassHelper.getCurrentSectionOfPlane(this.service)
        val directionalMessage: Multilanguage? =
            currentSectionToSpeak?.let { currentMessagePoint.directionalMessages?.getMessageBySection(it) }
        // Example: when the same id arrives in section 3 and lastDirection is 3, nothing happens.
        // In section 4 with a message for section 4, it is announced again. With no compass
        // sensors, a repeat is always dropped.
        if (previousMessagePoint?.id == currentMessagePoint.id &&
            (
                !CompassHelper.hasSensorsForCompass(this.service) ||
                    currentSectionToSpeak == lastDirection ||
                    directionalMessage == null
            )
        ) {
            return
        }
        // Recorded before the text check, so a point that ends up unspoken still updates the
        // direction.
        lastDirection = currentSectionToSpeak

        // Holds the "default" entry of defaultMessage; the point is spoken only if that text is
        // non-blank or a directional message exists.
        val messagePointHasNoName =
            (currentMessagePoint.defaultMessage as HashMap<*, *>?)?.get("default") as String?
        if (!messagePointHasNoName.isNullOrBlank() || directionalMessage != null) {
            // The copy takes the directional override, so the emitted object keeps its own
            // defaultMessage.
            val finalMessagePoint = currentMessagePoint.copy()
            if (directionalMessage != null) {
                Timber.e("The message point has directional messages")
                lastDirection = currentSectionToSpeak
                finalMessagePoint.defaultMessage = directionalMessage
            }

            val firebaseLoggingHelper: FirebaseLoggingHelper =
                FirebaseLoggingHelper(service.applicationContext)
            firebaseLoggingHelper.logAnnouncedMessagePoint(
                finalMessagePoint,
                finalMessagePoint.place?.parentInstitution
            )
            lzPreferences.let {
                // When debug is on and arc announcing is off, the point is announced directly; in
                // every other case an arc lookup decides the text.
                if (it.hasDebug && !it.announceArcs) {
                    if (performLogging) {
                        val text = java.lang.String.format(
                            "[Not reading arcs/First MP] From %s to %s. Message: %s.",
                            previousMessagePoint?.place?.name
                                ?: previousMessagePoint?.defaultMessage ?: "No point",
                            finalMessagePoint.place?.name ?: finalMessagePoint.defaultMessage
                                ?: "No messagepoint!",
                            finalMessagePoint.defaultMessage ?: finalMessagePoint.place?.name ?: "ERROR"
                        )
                        // Debug text goes to the bus on the handler's looper, not on the thread
                        // that delivered the stream item.
                        handler?.post { BusSingleton.getInstance().post(Pair(finalMessagePoint, text)) }
                    }
                    postAnnouncement(finalMessagePoint)
                } else {
                    // Disposes a lookup still pending for an earlier point, so its late result
                    // cannot announce over this one.
                    arcSubscription?.dispose()

                    val arcLookup =
                        LzCache.arcFromOriginCache[object : FromToParentPlace {
                            override fun fromId(): String {
                                return finalMessagePoint.id!!
                            }

                            override fun toId(): String {
                                return finalMessagePoint.id!!
                            }

                            override fun parentId(): String? {
                                return finalMessagePoint.parentPlace
                            }
                        }].take(1)
                    arcSubscription = arcLookup.subscribeBy(
                        onError = { throwable ->
                            LzCountlyAnalytics.getInstance().recordThrowable(throwable)
                        },
                        onNext = { arc ->

                            val text = if (arc.isPresent && arc.get().forwardArriveMessage != null && !arc.get().forwardArriveMessage.toString().trim().isBlank()) {
                                postAnnouncement(finalMessagePoint, arc.get())
                                if (performLogging) {
                                    java.lang.String.format(
                                        "[Arc obtained] From %s to %s. Message: %s.",
                                        previousMessagePoint?.place?.name ?: previousMessagePoint?.defaultMessage,
                                        finalMessagePoint.place?.name ?: finalMessagePoint.defaultMessage,
                                        arc.get().forwardArriveMessage?.toString()
                                    )
                                } else {
                                    null
                                }
                            } else {
                                postAnnouncement(finalMessagePoint)
                                if (performLogging) {
                                    String.format(
                                        "[No arc or message] From %s to %s. Message: %s.",
                                        previousMessagePoint?.place?.name
                                            ?: previousMessagePoint?.defaultMessage ?: "No messagepoint!",
                                        finalMessagePoint.place?.name ?: finalMessagePoint.defaultMessage
                                            ?: "No messagepoint!",
                                        finalMessagePoint.defaultMessage ?: finalMessagePoint.place?.name ?: "ERROR"
                                    )
                                } else {
                                    null
                                }
                            }
                            text?.let {
                                handler?.post {
                                    BusSingleton.getInstance()
                                        .post(Pair(finalMessagePoint, it))
                                }
                            }
                            lastAnnouncement = DateTime.now()
                        }
                    )
                }
            }
        }
    }
}
