/*
 * Wraps Android's TextToSpeech engine for the app. init builds the engine for a chosen package,
 * then sets the default locale, speech rate and an earcon on a background HandlerThread, and
 * reports the result on the main thread to a TTSInitListener; by default that listener republishes
 * the result as Rx events. Speech requests go through speakMe, which counts pending utterances and
 * drives the isSpeaking subject, then hands each utterance to a SpeakAttempt runnable that queues
 * it, retries failed calls and runs its completion callback from the engine's progress listener.
 * init must run before any speaking or earcon call, and shutdown ends the engine and both worker
 * threads. When TalkBack is on, checkTtsEngine can show a dialog offering a switch to another
 * installed engine, and it saves that choice in preferences.
 */
package com.soldelio.lib.tts

import android.content.Context
import android.content.DialogInterface
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.view.View
import android.view.accessibility.AccessibilityManager
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.soldelio.R
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.LzPreferences
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.BehaviorSubject
import java.math.BigInteger
import java.security.SecureRandom
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import timber.log.Timber

/**
 * Subclasses may override speakMe and stopSpeakMe. mSpeed is the rate passed to setSpeechRate once
 * initialization succeeds. A null listener is replaced with NotifyToOttoBusListener, so init
 * results then arrive through ttsInitReadyEvent and ttsInitFailedEvent.
 */
open class TTSLibrary(
    var ttsPackageName: String?,
    private val mSpeed: Float,
    listener: TTSInitListener?
) {
    /**
     * Label of the installed app for ttsPackageName, filled in by init. It is "none" when no
     * package was given, "(unknown)" when the package is not installed, and null after shutdown.
     * The dialog and the error reports read it.
     */
    private var mTTSEngineName: String? = null

    /**
     * Null until init constructs the engine, and it stays null if the constructor throws.
     * playEarcon and playSilence dereference it with !!, so they require a prior init.
     */
    var textToSpeechInstance: TextToSpeech? = null
        private set
    /**
     * shutdown sets this to null, so init callbacks that arrive afterwards are dropped by the safe
     * calls.
     */
    private var mTtsInitListener: TTSInitListener? = listener
        ?: NotifyToOttoBusListener()

    /**
     * BehaviorSubjects keep the last event, so a subscriber that arrives after initialization has
     * finished still receives the outcome.
     */
    private val ttsInitSub = BehaviorSubject.create<TtsInitReadyEvent>()
    private val ttsFailedSub = BehaviorSubject.create<TtsInitFailedEvent>()

    /**
     * True from the moment an utterance is requested until the pending count drops back to zero or
     * stopSpeakMe runs.
     */
    val isSpeaking = BehaviorSubject.createDefault(false)
    /**
     * Number of utterances handed to SpeakAttempt whose completion wrapper has not yet run.
     * stopSpeakMe resets it to zero.
     */
    private val pendingUtterances = AtomicInteger(0)

    val ttsInitReadyEvent: Observable<TtsInitReadyEvent> = ttsInitSub
    val ttsInitFailedEvent: Observable<TtsInitFailedEvent> = ttsFailedSub

    /**
     * Runs the follow-up work after initialization and the first attempt of each utterance off the
     * main thread. The name uses the runtime class, so a subclass gets its own thread name.
     */
    private val mHandlerThread = HandlerThread("Background-" + this.javaClass.name)
    private val scheduler: Scheduler = Schedulers.newThread()

    // Emits on the main thread whenever speaking has stopped
    private val announcerThread = isSpeaking
        .filter { false == it }
        .subscribeOn(scheduler)
        .observeOn(AndroidSchedulers.mainThread())

    /**
     * Holds the waits created by speakMe. Clearing it in stopSpeakMe or shutdown cancels speech
     * that was requested but has not yet started.
     */
    private val announcerDisposable = CompositeDisposable()

    private val mHandler: Handler
    private val mMainThreadHandler: Handler

    /**
     * The HandlerThread is started before the handler is built because getLooper returns null for
     * a thread that has not been started.
     */
    init {
        mHandlerThread.start()
        scheduler.start()

        mHandler = Handler(mHandlerThread.getLooper())
        mMainThreadHandler = Handler(Looper.getMainLooper())
    }

    /**
     * Shows a non-cancelable warning that offers the engine i. The positive button only stores i's
     * label and package in preferences and does not rebuild the current engine. Ticking the
     * checkbox stores the flag that makes checkTtsEngine skip this dialog from then on.
     */
    private fun buildDialogChangeTtsEngine(
        context: Context,
        i: TextToSpeech.EngineInfo
    ) {

        val builder = AlertDialog.Builder(context)

        builder.setTitle(R.string.warning)

        run {
            val v = View.inflate(context, R.layout.dialog_change_tts, null)
            val tv = v.findViewById<View>(R.id.change_tts_text) as TextView
            builder.setView(tv)
        }
        run {
            val v = View.inflate(context, R.layout.dialog_change_tts, null)
            val chk = v.findViewById<View>(R.id.checkbox) as CheckBox
            chk.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
                LzPreferences(context).setHideDialogChangeTTS(
                    isChecked
                )
            }

            // This second setView replaces the first, so the dialog shows the inflated layout that
            // holds the checkbox.
            builder.setView(v)
        }

        builder.setCancelable(false)
        builder.setPositiveButton(
            java.lang.String.format(context.getString(R.string.change_to), i.label)
        ) { dialog: DialogInterface?, which: Int ->
            LzPreferences(context).setTTSEngineName(i.label)
            LzPreferences(context).setTTSEnginePackageName(i.name)
        }

        // The negative button names the current engine and falls back to the stored preference
        // name when init has not set one.
        val s = java.lang.String.format(
            context.getString(R.string.continue_with),
            if (null != mTTSEngineName) mTTSEngineName else LzPreferences(context).getTTSEngineName()
        )

        builder.setNegativeButton(s, null)

        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Builds a random non-negative number of up to 130 bits and writes it in base 32, so an id has
     * at most 26 characters (130 bits / 5 bits per digit). Collisions matter because completion
     * callbacks are keyed by this id.
     */
    private fun generateUtteranceId(): String {
        return BigInteger(
            130,
            SecureRandom()
        ).toString(32)
    }

    /**
     * Returns null if either argument is null and "(unknown)" if the package is not installed,
     * since the lookup exception is swallowed. Otherwise it returns the app's label.
     */
    private fun getEngineName(enginePackage: String?, context: Context?): String? {
        if (null == context || null == enginePackage) return null
        val pm = context.packageManager
        var ai: ApplicationInfo? = null
        try {
            ai = pm.getApplicationInfo(enginePackage, 0)
        } catch (e: PackageManager.NameNotFoundException) {
        }
        val applicationName = if ((null != ai)) pm.getApplicationLabel(ai) else "(unknown)"
        return applicationName.toString()
    }

    /**
     * Picks the first installed engine whose package differs from ttsPackageName; for example,
     * engines [A, B, C] with package A yield B. If every engine matches, it records an error and
     * returns null.
     */
    private fun selectDifferentEngine(
        ttsInstance: TextToSpeech,
        ttsPackageName: String
    ): TextToSpeech.EngineInfo? {

        for (i in ttsInstance.engines) {
            if (i.name != ttsPackageName) {
                return i
            }
        }

        LzCountlyAnalytics.getInstance().recordThrowable(
            IllegalArgumentException("TTSLibrary: No tts engine found!")
        )

        return null
    }

    /**
     * Acts only when the engine exists, touch exploration is on, the user has not hidden the
     * dialog, the system default engine is ttsPackageName and at least two engines are installed.
     * In that case it offers the first other engine.
     */
    fun checkTtsEngine(context: Context) {
        val ttsInstance = this.textToSpeechInstance
        val ttsPackageName = this.ttsPackageName

        // TalkBack required.
        val am = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager

        if (null == ttsInstance || null == ttsPackageName) return
        if ((null == am || (!am.isTouchExplorationEnabled))) return
        if (LzPreferences(context).getHideDialogChangeTTS()) return

        // Example: default A, package A and engines [A, B] pass this check. A single engine or a
        // different default returns here.
        if (ttsInstance.getDefaultEngine() != ttsPackageName || (ttsInstance.getEngines().size <= 1)) {
            return
        }
        val i = selectDifferentEngine(ttsInstance, ttsPackageName)
        if (null != i) {
            buildDialogChangeTtsEngine(context, i)
            return
        }
    }

    /**
     * Must run before any speech. The engine is built on the application context, and its callback
     * may fire later. On success, further setup is moved onto mHandler instead of running on the
     * callback's thread.
     */
    fun init(context: Context) {
        this.mTTSEngineName =
            getEngineName(ttsPackageName, context) ?: "none"

        try {
            textToSpeechInstance = TextToSpeech(
                context.applicationContext,
                { status ->
                    Timber.d("Init result: $status")
                    // Only SUCCESS leads to setup. Any other status is recorded and reported
                    // through the two-argument onFailure, which is called directly rather than
                    // posted to mMainThreadHandler.
                    if (status == TextToSpeech.SUCCESS) {
                        mHandler.post {
                            val tts = textToSpeechInstance!!
                            // Shadows the callback's status. A value of -1 marks a language
                            // failure and is also the value passed to onFailure.
                            var status: Int = 0
                            val langDataStatus =
                                try {
                                    val r = tts.setLanguage(Locale.getDefault())
                                    // Only LANG_MISSING_DATA or a thrown exception fail here. Any
                                    // other setLanguage result continues to the success path and
                                    // is only logged.
                                    if (r == TextToSpeech.LANG_MISSING_DATA) {
                                        status = -1
                                    }
                                    r
                                } catch (e: Exception) {
                                    LzCountlyAnalytics.getInstance().recordThrowable(
                                        RuntimeException(
                                            java.lang.String.format(
                                                Locale.US,
                                                "Failed %s lang setting: %s",
                                                Locale.getDefault().toString(),
                                                if (null != e.message) e.message else "" + e
                                            )
                                        )
                                    )

                                    status = -1

                                    -1
                                }
                            Timber.d("Lang data status:$langDataStatus")

                            // Both outcomes reach the listener on the main thread through
                            // mMainThreadHandler.
                            if (status == -1) {
                                // Language data is missing or the language could not be set.
                                mMainThreadHandler.post {
                                    mTtsInitListener?.onFailure(
                                        ttsPackageName,
                                        mTTSEngineName,
                                        status
                                    )
                                }
                            } else {
                                Timber.d("TTS initialization successful")
                                tts.setSpeechRate(mSpeed)
                                // Registers the earcon id "PLACE" to a raw resource of this app,
                                // so playEarcon can then queue it by that id.
                                tts.addEarcon(
                                    "PLACE",
                                    "com.soldelio",
                                    R.raw.digi_plink
                                )

                                mMainThreadHandler.post {
                                    mTtsInitListener?.onSuccess(
                                        ttsPackageName,
                                        mTTSEngineName
                                    )
                                }
                            }
                        }
                    } else {
                        val errmsg = java.lang.String.format(
                            Locale.US,
                            "TTS engine %s(%s) could not be initialized.",
                            mTTSEngineName,
                            ttsPackageName
                        )
                        LzCountlyAnalytics.getInstance().recordThrowable(
                            RuntimeException(errmsg)
                        )
                        Timber.e(errmsg)
                        mTtsInitListener?.onFailure(
                            ttsPackageName,
                            mTTSEngineName
                        )
                    }
                },
                this@TTSLibrary.ttsPackageName
            )
        } catch (e: Exception) {
            // A constructor failure is only recorded. textToSpeechInstance keeps its previous
            // value, and no listener is called.
            LzCountlyAnalytics.getInstance().recordThrowable(e)
        }
    }

    /**
     * Queued behind current speech with QUEUE_ADD. earconId must already be registered, as init
     * does for "PLACE".
     */
    fun playEarcon(earconId: String) {
        this.textToSpeechInstance!!
            .playEarcon(earconId, TextToSpeech.QUEUE_ADD, null, null)
    }

    /**
     * Queues silence of duration milliseconds behind current speech. Returns the engine's status;
     * a non-SUCCESS value is logged and recorded but not retried.
     */
    fun playSilence(duration: Long): Int {
        val status = this.textToSpeechInstance!!
            .playSilentUtterance(
                duration,
                TextToSpeech.QUEUE_ADD,
                this.generateUtteranceId()
            )

        if (status != TextToSpeech.SUCCESS) {
            val errmsg = java.lang.String.format(
                "TTS play silence failed with engine %s(%s): %d",
                mTTSEngineName,
                ttsPackageName,
                status
            )
            Timber.e(errmsg)
            LzCountlyAnalytics.getInstance().recordThrowable(
                RuntimeException(errmsg)
            )
        }

        return status
    }

    /**
     * Stops the engine, clears the names and listener so late init callbacks do nothing, cancels
     * pending speakMe waits and ends both worker threads. quitSafely lets messages that are
     * already due finish, but work posted to mHandler afterwards does not run.
     */
    fun shutdown() {
        if (null != textToSpeechInstance) {
            textToSpeechInstance!!.shutdown()
        }
        ttsPackageName = null
        mTTSEngineName = null
        mTtsInitListener = null
        announcerDisposable.clear()
        scheduler.shutdown()
        mHandlerThread.quitSafely()
    }

    open fun speakMe(textToSpeech: String, canRetryOnError: Boolean = true) {
        speakMe(textToSpeech, canRetryOnError, null)
    }

    /**
     * Marks speaking and returns the Completable from the top-level SpeakAttempt. Here isSpeaking
     * is reset only when that Completable errors.
     */
    fun speakMeNow(textToSpeech: String): Completable {
        this.isSpeaking.onNext(true)
        return com.soldelio.lib.tts.SpeakAttempt(
            this.textToSpeechInstance,
            mTTSEngineName,
            ttsPackageName,
            textToSpeech,
            this.generateUtteranceId()
        ).attempt().doOnError {
            this.isSpeaking.onNext(false)
        }
    }

    /**
     * Removing the progress listener before stop keeps stopped utterances from reporting back. The
     * pending count and isSpeaking are then reset directly, and speakMe requests still waiting on
     * announcerThread are cancelled.
     */
    open fun stopSpeakMe() {
        if (null != textToSpeechInstance) {
            textToSpeechInstance!!.setOnUtteranceProgressListener(null)
            textToSpeechInstance!!.stop()
        }
        announcerDisposable.clear()
        pendingUtterances.set(0)
        isSpeaking.onNext(false)
    }

    /**
     * Gives the text a fresh random utterance id. onCompleted runs after the engine reports done
     * or error for that id.
     */
    fun speakMe(
        textToSpeech: String,
        canRetryOnError: Boolean,
        onCompleted: (() -> Unit)?
    ) {
        speakMe(
            textToSpeech,
            generateUtteranceId(),
            canRetryOnError,
            onCompleted
        )
    }

    /**
     * If nothing is speaking, it waits for one emission from announcerThread. Because isSpeaking
     * replays its current false value, the emission comes at once but hops through the scheduler
     * to the main thread. If speech is already under way, the utterance is handed over right away,
     * and QUEUE_ADD plays it after the current one.
     */
    private fun speakMe(
        textToSpeech: String,
        utteranceId: String,
        canRetryOnError: Boolean,
        onCompleted: (() -> Unit)?
    ) {
        if (!(this.isSpeaking.value ?: false)) {
            announcerThread.take(1)
                .subscribeBy(
                    onError = { error -> LzCountlyAnalytics.getInstance().recordThrowable(error) },
                    onNext = {
                        speakMeNow(textToSpeech, utteranceId, canRetryOnError, onCompleted)
                    }
                ).addTo(announcerDisposable)
        } else {
            speakMeNow(textToSpeech, utteranceId, canRetryOnError, onCompleted)
        }
    }

    private fun speakMeNow(
        textToSpeech: String,
        utteranceId: String,
        canRetryOnError: Boolean,
        onCompleted: (() -> Unit)?
    ) {

        // Counting happens before posting, so isSpeaking is already true while the attempt waits
        // on mHandler. Example: two utterances raise the count to 2; the first finishing drops it
        // to 1 and isSpeaking stays true, and the second drops it to 0 and emits false.
        pendingUtterances.incrementAndGet()
        this.isSpeaking.onNext(true)

        // isSpeaking goes back to false through this wrapper, which runs from onDone or onError,
        // once no other utterance is pending, or through stopSpeakMe.
        val wrapperOnCompleted: () -> Unit = {
            if (pendingUtterances.decrementAndGet() <= 0) {
                this.isSpeaking.onNext(false)
            }
            onCompleted?.invoke()
        }

        // The first attempt runs on the background thread. Any retries are posted to
        // mMainThreadHandler, which SpeakAttempt receives as its handler.
        mHandler.post {
            SpeakAttempt(
                mMainThreadHandler,
                this.textToSpeechInstance,
                this.mTTSEngineName,
                this.ttsPackageName,
                textToSpeech,
                utteranceId,
                canRetryOnError,
                wrapperOnCompleted
            ).run()
        }
    }

    /**
     * The three-argument onFailure carries the language status from init's setLanguage step. The
     * two-argument form is used when the engine itself fails to initialize.
     */
    interface TTSInitListener {
        fun onFailure(packageName: String?, ttsName: String?)
        fun onSuccess(packageName: String?, ttsName: String?)
        fun onFailure(
            packageName: String?,
            ttsName: String?,
            langDataStatus: Int
        )
    }

    /**
     * Speaks one utterance. While speak returns a non-SUCCESS code, it reposts itself on handler
     * one second later, up to a fixed number of calls.
     */
    class SpeakAttempt(
        val handler: Handler,
        val ttsInstance: TextToSpeech?,
        val mTTSEngineName: String?,
        val ttsPackageName: String?,
        val textToSpeech: String,
        val utteranceId: String,
        val canRetryOnError: Boolean,
        val onCompleted: (() -> Unit)?
    ) : Runnable {

        private val queueMode = TextToSpeech.QUEUE_ADD

        /**
         * Decremented before the test, so the first nine failures repost and the tenth failure
         * writes the full report. The count belongs to this attempt object.
         */
        var remainingTries = 10

        companion object {
            /**
             * Shared by all attempts of all TTSLibrary instances and keyed by utterance id, so
             * stored callbacks survive when a later attempt replaces the engine's listener.
             */
            private val pendingCallbacks = ConcurrentHashMap<String, () -> Unit>()
        }

        private fun speakVersion(ttsInstance: TextToSpeech, text: String, utteranceId: String) =
            ttsInstance.speak(text, queueMode, null, utteranceId)

        override fun run() {
            val instance = ttsInstance
            if (instance == null) {
                val msg = "TTS failed due to TTS instance being null."
                Timber.e(msg)
                LzCountlyAnalytics.getInstance().recordThrowable(RuntimeException(msg))
                return
            }
            // Stored before speak, so an early onDone finds the callback. A retry stores the same
            // entry again under the same id.
            onCompleted?.let { pendingCallbacks[utteranceId] = it }
            // Each run installs a new listener that replaces the one from an earlier attempt.
            // Earlier utterances still complete through it because their callbacks are looked up
            // in the shared map.
            instance.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                override fun onStart(s: String) {}
                // Callbacks are looked up by utterance id and removed once run, so each fires at
                // most once; the listener removes itself when none are pending.
                override fun onDone(s: String) {
                    pendingCallbacks.remove(s)?.invoke()
                    if (pendingCallbacks.isEmpty()) instance.setOnUtteranceProgressListener(null)
                }

                override fun onError(
                    s: String
                ) {
                    pendingCallbacks.remove(s)?.invoke()
                    if (pendingCallbacks.isEmpty()) instance.setOnUtteranceProgressListener(null)
                }

                override fun onStop(
                    utteranceId: String?, interrupted: Boolean
                ) {
                    super.onStop(utteranceId, interrupted)

                    // When the stop was an interruption, or retry on error is off, the engine is
                    // stopped and this attempt's text is queued again under the reported utterance
                    // id.
                    if (interrupted || !canRetryOnError) {
                        instance.stop()
                        utteranceId?.let {
                            speakVersion(instance, textToSpeech, it)
                        }
                    }
                }
            })

            val res = speakVersion(instance, textToSpeech, utteranceId)

            // On the last failure, the report lists the engine's voices, languages and engines
            // alongside the error code, to show the device's setup.
            if (res != TextToSpeech.SUCCESS) {
                if (--remainingTries > 0) {
                    handler.postDelayed(this, 1000)
                } else {
                    val voice = instance.voice
                    val errmsg = java.lang.String.format(
                        "TTS speech failed.\nText: %s\nUtteranceId: %s\nEngine name: %s\nPackage name: %s\nVoice: %s\nVoice Features: %s\nDefault voice: %s\nVoices: %s\nLanguages: %s\nDefault Engine: %s\nEngines: %s\nError code: %d\n",
                        textToSpeech,
                        utteranceId,
                        mTTSEngineName,
                        ttsPackageName,
                        instance.voice,
                        voice?.features,
                        instance.defaultVoice,
                        instance.voices?.joinToString(transform = { it?.name ?: "" }),
                        instance.availableLanguages?.joinToString(
                            transform = { it?.displayName ?: "" }),
                        instance.defaultEngine,
                        instance.engines?.joinToString(transform = { it?.name ?: "" }),
                        res
                    )
                    Timber.e(errmsg)
                    LzCountlyAnalytics.getInstance().recordThrowable(RuntimeException(errmsg))
                }
            }
        }

    }

    /**
     * Default listener: each result becomes an event on the matching BehaviorSubject, on whatever
     * thread calls it.
     */
    private inner class NotifyToOttoBusListener : TTSInitListener {
        override fun onFailure(packageName: String?, ttsName: String?) {
            ttsFailedSub.onNext(TtsInitFailedEvent(packageName, ttsName))
        }

        override fun onSuccess(packageName: String?, ttsName: String?) {
            ttsInitSub.onNext(TtsInitReadyEvent(packageName, ttsName))
        }

        /**
         * Keeps the language status. The two-argument onFailure above leaves the event's default
         * of -1000.
         */
        override fun onFailure(packageName: String?, ttsName: String?, langDataStatus: Int) {
            ttsFailedSub.onNext(
                TtsInitFailedEvent(
                    packageName,
                    ttsName,
                    langDataStatus,
                    null
                )
            )
        }
    }

    abstract class TTSEvent(val ttsPackageName: String?, val ttsName: String?)

    class TtsInitReadyEvent(ttsPackageName: String?, ttsName: String?) :
        TTSEvent(ttsPackageName, ttsName)

    class TtsInitFailedEvent @JvmOverloads constructor(
        ttsPackageName: String?, ttsName: String?,
        val langDataStatus: Int = -1000,
        val exception: Exception? = null
    ) :
        TTSEvent(ttsPackageName, ttsName)
}
