/*
 * Plays one remote audio clip in a horizontal row with a title, play/pause and replay buttons, a
 * progress bar and a buffering spinner. An initialize call looks up a multimedia record by id.
 * When the record is audio with a url, loadFromUrl gives it to the MediaPlayer and prepares it
 * asynchronously; a missing id or an empty lookup hides the component. Button clicks and the
 * prepared and completion callbacks change the state through setState, which stores the
 * MediaPlayerState and has updateUi redraw the controls. While playing, a runnable on uiHandler
 * polls the position every 500 ms to move the progress bar, and clear, onStop and onResume tie the
 * player's lifetime to the host.
 */
package com.soldelio.ui.infocomponent

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.soldelio.R
import com.soldelio.data.LzProperty
import com.soldelio.data.Multimedia
import com.soldelio.data.place.Place
import com.soldelio.data.web.Tour
import com.soldelio.lib.FirebaseLoggingHelper
import com.soldelio.lib.StyleUtils
import com.soldelio.ui.BaseLzFragment
import com.soldelio.ui.infocomponent.AudioPlayerComponent.MediaPlayerState.*

import io.reactivex.rxjava3.disposables.CompositeDisposable

import java.util.NoSuchElementException

import kotlin.Pair

import timber.log.Timber

/**
 * Acts as the player's prepared, completion, error and info listener and as a PlaceInfoComponent
 * driven by the host through clear, onResume, onStop and initialize.
 */
class AudioPlayerComponent : LinearLayout, PlaceInfoComponent, MediaPlayer.OnPreparedListener,
    MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {
    override var baseFragment: BaseLzFragment? = null
    private val view = LayoutInflater.from(context).inflate(R.layout.audio_player, this, true)
    /**
     * Replaced by a new instance in onResume after a stop and in onError's rebuild path; once
     * clear or onStop has released it, it must not be used until it is replaced.
     */
    private var mPlayer = MediaPlayer()
    /**
     * Each access to these view properties looks the view up again in the inflated layout rather
     * than caching it.
     */
    private val title: TextView
        get() = view.findViewById(R.id.title)
    private val playButton: Button
        get() = view.findViewById(R.id.play_button)
    private val replayButton: Button
        get() = view.findViewById(R.id.replay_button)
    private val progressBar: ProgressBar
        get() = view.findViewById(R.id.progress_bar)
    private val bufferingIndicator: ProgressBar
        get() = view.findViewById(R.id.buffering_indicator)
    /**
     * Position in milliseconds that play seeks to before starting. The runnable copies the
     * player's position into it while playing, and replay, FINISHED and clear reset it to 0.
     */
    private var currentTimePosition = 0
    /**
     * Starts as PREPARING so init disables both buttons and shows the spinner until onPrepared
     * runs.
     */
    private var playerState: MediaPlayerState = PREPARING
    /**
     * Holds the multimedia lookups started by initialize; clear and onStop dispose them so late
     * results no longer reach loadFromUrl.
     */
    private val compositeDisposable = CompositeDisposable()
    private lateinit var property: LzProperty
    override var isProperty: Boolean = false
    private var origin:Pair<String, String>? = null
    /**
     * Set once the player is released in clear() or onStop(); onResume resets it when it creates
     * a new player, so that player is released by those methods too.
     */
    private var playerReleased = false
    /**
     * Kept so onError can load the same source into a rebuilt player; clear sets it to null.
     */
    private var url: String? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Runs after the property initializers declared above it, so the layout is already inflated
     * when the buttons are styled and the PREPARING state is drawn.
     */
    init {
        this.orientation = HORIZONTAL
        setButtonDrawableColor()
        setState(playerState)
    }

    /**
     * The bar's max is the duration and its progress is the position, both in milliseconds, so a
     * 90000 ms clip at 45000 ms shows half full.
     */
    private fun configProgress() {
        progressBar.max = mPlayer.duration
    }

    /**
     * Created without a Looper argument, so it posts to the thread that builds the view.
     */
    val uiHandler = Handler()
    /**
     * Reposts itself only while the state is PLAYING, so any other state stops the polling at its
     * next run; pause, clear and onStop also remove pending posts.
     */
    val runnable: Runnable = object : Runnable {
        override fun run() {
            this@AudioPlayerComponent.currentTimePosition = mPlayer.currentPosition
            updateProgress()
            if (playerState == PLAYING) {
                uiHandler.postDelayed(this, 500)
            }
        }
    }

    /**
     * A null or empty url hides the whole component and leaves the player untouched. Otherwise the
     * player gets its source and starts async preparation, and the callbacks and both buttons are
     * wired. setDataSource is only allowed on a player that has no source yet, which is why
     * onError builds a new player before it calls this.
     */
    private fun loadFromUrl(url: String?) {
        if (url.isNullOrEmpty()) {
            this.visibility = GONE
            return
        }
        with(mPlayer) {
            setAudioAttributes(AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_MEDIA).build()
            )
            setDataSource(url)
            prepareAsync() // prepare async to not block main thread
            setOnPreparedListener(this@AudioPlayerComponent)
            setOnCompletionListener(this@AudioPlayerComponent)
            setOnErrorListener(this@AudioPlayerComponent)
            setOnInfoListener(this@AudioPlayerComponent)
            // PREPARED and PAUSED start from currentTimePosition, PLAYING pauses, and FINISHED
            // restarts from 0; in PREPARING, STOPPED and RESUMED a click does nothing.
            playButton.setOnClickListener {
                when (playerState) {
                    PREPARED -> {
                        // Only a start from PREPARED is logged for properties; resuming from
                        // PAUSED and replaying are not.
                        if (isProperty){
                            FirebaseLoggingHelper(context).logPropertyClick("play_audio", origin)
                        }
                        play()
                    }
                    PLAYING -> {
                        this@AudioPlayerComponent.pause()
                    }
                    PAUSED -> {
                        play()
                    }
                    FINISHED -> {
                        replay()
                    }
                    else -> {}
                }
            }
            // Restarts from 0 in any state, pausing first when playback is running.
            replayButton.setOnClickListener {
                if (playerState == PLAYING) {
                    this@AudioPlayerComponent.pause()
                }
                replay()
            }
        }
    }

    // Player controls: play, pause and replay.

    private fun pause() {
        setState(PAUSED)
        mPlayer.pause()
        // Stops the 500 ms polling now rather than at the runnable's next run.
        uiHandler.removeCallbacks(runnable)
    }

    /**
     * Seeks before starting, so the same method resumes after a pause and serves replay when the
     * position is 0. The state is set to PLAYING before the runnable is posted because the
     * runnable reposts itself only in that state.
     */
    private fun play() {
        setState(PLAYING)
        mPlayer.seekTo(currentTimePosition)
        mPlayer.start()
        uiHandler.postDelayed(runnable, 500)
    }

    private fun replay() {
        currentTimePosition = 0
        play()
    }

    private fun setButtonDrawableColor() {
        // Called again after every icon swap in updateUi so the newly loaded drawable gets the
        // same styling.
        StyleUtils(context).styleListOfCompoundDrawables(listOf(playButton, replayButton))
    }

    /**
     * The only place playerState changes after construction, so every transition redraws the
     * controls.
     */
    private fun setState(state: MediaPlayerState) {
        this.playerState = state
        updateUi()
    }

    private fun updateProgress() {
        progressBar.progress = currentTimePosition
    }

    /**
     * PREPARED enables both buttons and seeks the player to the kept position. PLAYING swaps the
     * button's top drawable for a pause icon, and PAUSED, FINISHED and RESUMED swap it back to the
     * play icon. STOPPED leaves the controls as they are.
     */
    private fun updateUi() {
        when (playerState) {
            PREPARING -> {
                playButton.isEnabled = false
                replayButton.isEnabled = false
                progressBar.progress = 0
                bufferingIndicator.visibility = View.VISIBLE
            }
            PREPARED -> {
                playButton.isEnabled = true
                replayButton.isEnabled = true
                mPlayer.seekTo(currentTimePosition)
                progressBar.progress = currentTimePosition
                bufferingIndicator.visibility = View.GONE
            }
            PLAYING -> {
                progressBar.progress = currentTimePosition
                playButton.setText(R.string.pause)
                // Index 1 is the top drawable, so the button needs one in its layout. Its bounds
                // are copied because setCompoundDrawables, unlike the WithIntrinsicBounds variant,
                // uses whatever bounds the drawable already has.
                val bounds = playButton.compoundDrawables[1].bounds
                val drawable = ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_pause_black_48dp
                ) // apply wanted icon here
                drawable?.bounds = bounds
                playButton.setCompoundDrawables(null, drawable, null, null)
                setButtonDrawableColor()
            }
            PAUSED -> {
                progressBar.progress = currentTimePosition
                playButton.setText(R.string.play)
                val bounds = playButton.compoundDrawables[1].bounds
                val drawable = ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_play_arrow_black_48dp
                ) // apply wanted icon here
                drawable?.bounds = bounds
                playButton.setCompoundDrawables(null, drawable, null, null)
                setButtonDrawableColor()
            }
            FINISHED -> {
                progressBar.progress = 0
                // Resetting the position here makes the next play or replay start from the
                // beginning.
                currentTimePosition = 0
                playButton.setText(R.string.play)
                val bounds = playButton.compoundDrawables[1].bounds
                val drawable = ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_play_arrow_black_48dp
                ) // apply wanted icon here
                drawable?.bounds = bounds
                playButton.setCompoundDrawables(null, drawable, null, null)
                setButtonDrawableColor()
            }
            // Shows the play icon at the kept position and leaves the buttons' enabled state
            // unchanged until a new preparation reaches PREPARED.
            RESUMED -> {
                progressBar.progress = currentTimePosition
                playButton.setText(R.string.play)
                val bounds = playButton.compoundDrawables[1].bounds
                val drawable = ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_play_arrow_black_48dp
                ) // apply wanted icon here
                drawable?.bounds = bounds
                playButton.setCompoundDrawables(null, drawable, null, null)
                setButtonDrawableColor()
            }
            else -> {}
        }
    }

    // MediaPlayer callbacks
    override fun onCompletion(mPlayer: MediaPlayer?) {
        // Also reached after onError returns false, because MediaPlayer then treats the error as
        // unhandled and calls onCompletion.
        setState(FINISHED)
    }

    /**
     * For what code 1 the spinner is hidden and the extra code is logged. IO, malformed,
     * unsupported and unknown extras return false, so onCompletion follows and the UI ends in
     * FINISHED; the timeout returns true after its toast, so onCompletion is skipped. Code 100
     * rebuilds the player, and any other code returns false.
     */
    override fun onError(mPlayer: MediaPlayer?, what: Int, extra: Int): Boolean {
        when (what) {
            1 -> {
                bufferingIndicator.visibility = View.GONE
                when (extra) {
                    -1004 -> {
                        Timber.e("error: MEDIA_ERROR_IO")
                        return false
                    }
                    -1007 -> {
                        Timber.e("error: MEDIA_ERROR_MALFORMED")
                        return false
                    }
                    -1010 -> {
                        Timber.e("error: MEDIA_ERROR_UNSUPPORTED")
                        return false
                    }
                    -110 -> {
                        Timber.e("error: MEDIA_ERROR_TIMED_OUT")
                        Toast.makeText(context, R.string.multimedia_load_timeout, Toast.LENGTH_SHORT)
                            .show()
                    }
                    else -> {
                        Timber.e("error: UNKNOWN_ERROR")
                        Toast.makeText(context, R.string.multimedia_load_fail, Toast.LENGTH_SHORT)
                            .show()
                        return false
                    }
                }
                return true
            }
            100 -> {
                // A released player cannot be reused, so a new instance gets the kept url and
                // prepares again. The state is not changed here; onPrepared sets PREPARED again,
                // and a null url hides the component instead.
                mPlayer!!.release()
                this.mPlayer = MediaPlayer()
                loadFromUrl(url)
                return true
            }
            else -> return false
        }
    }

    /**
     * Returning true marks the two buffering events as handled, and all other info events are left
     * unhandled.
     */
    override fun onInfo(mPlayer: MediaPlayer?, what: Int, extra: Int): Boolean {
        return when (what) {
            MediaPlayer.MEDIA_INFO_BUFFERING_START -> {
                bufferingIndicator.visibility = View.VISIBLE
                true
            }
            MediaPlayer.MEDIA_INFO_BUFFERING_END -> {
                bufferingIndicator.visibility = View.GONE
                true
            }
            else -> false
        }
    }

    /**
     * The duration is only known after preparation, so the bar's max is set before the buttons are
     * enabled.
     */
    override fun onPrepared(mPlayer: MediaPlayer?) {
        configProgress()
        setState(PREPARED)
    }

    /**
     * Stops the lookups and the polling, releases the player at most once through playerReleased,
     * and returns to PREPARING at position 0 with no url.
     */
    override fun clear() {
        compositeDisposable.clear()
        if (!playerReleased) {
            with(mPlayer) {
                pause()
                release()
                playerReleased = true
            }
        }
        currentTimePosition = 0
        uiHandler.removeCallbacks(runnable)
        setState(PREPARING)
        url = null
    }

    /**
     * Sets the title from the property and looks up its multimedia record by id. toSingle makes an
     * empty lookup fail with NoSuchElementException, which hides the component, as a missing id
     * does. Other errors and non-audio records leave the visibility unchanged.
     */
    fun initialize(property: LzProperty, origin: Pair<String, String>?) {
        this.property = property
        this.origin = origin
        title.text = property.text.toString()
        val multimediaId = property.multimediaID?.toString()
        multimediaId?.let {
            compositeDisposable.add(Multimedia.loadSingleById(it)
                .toSingle()
                .subscribe({
                    if (it.type == Multimedia.MultimediaType.AUDIO && it.url != null) {
                        visibility = View.VISIBLE
                        url = it.url
                        loadFromUrl(url)
                    }
                }) { error ->
                    if (error is NoSuchElementException) {
                        this.visibility = GONE
                    }
                })
        } ?: run {
            this.visibility = GONE
        }

    }

    override fun onResume() {
        // After onStop the old player is released, so a new one is created here; the load that
        // the host's onStart started again through initialize fills it with the url.
        if (playerState == STOPPED) {
            mPlayer = MediaPlayer()
            playerReleased = false
            setState(RESUMED)
        }
    }

    /**
     * STOPPED is the state onResume checks before it creates a new player.
     */
    override fun onStop() {
        compositeDisposable.clear()
        if (!playerReleased) {
            with(mPlayer) {
                pause()
                release()
                playerReleased = true
            }
        }
        uiHandler.removeCallbacks(runnable)
        setState(STOPPED)
    }

    /**
     * Works like the property initialize but uses the place's head multimedia id, and it hides the
     * title.
     */
    override fun initialize(place: Place, tour: Tour?, loadList: Boolean, position: Int) {
        title.visibility = View.GONE
        val multimediaId = place.headMultimedia?.toString()
        multimediaId?.let {
            compositeDisposable.add(Multimedia.loadSingleById(it)
                .toSingle()
                .subscribe({
                    if (it.type == Multimedia.MultimediaType.AUDIO && it.url != null) {
                        visibility = View.VISIBLE
                        url = it.url
                        loadFromUrl(url)
                    }
                }) { error ->
                    if (error is NoSuchElementException) {
                        this.visibility = GONE
                    }
                })
        } ?: run {
            this.visibility = GONE
        }
    }


    /**
     * PREPARED follows preparation, PLAYING, PAUSED and FINISHED follow clicks and completion,
     * STOPPED is set by onStop and RESUMED by onResume.
     */
    enum class MediaPlayerState {
        PREPARING, PREPARED, PLAYING, PAUSED, FINISHED, STOPPED, RESUMED
    }
}
