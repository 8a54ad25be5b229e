/*
 * Shows one YouTube video with a title, description and skip button, for a tour place, an event or
 * a property. Each initialize variant loads a Multimedia record by id and calls loadFromYouTubeID
 * only when the record's URL yields a YouTube id and its type is VIDEO; otherwise the view hides
 * itself. The YouTubePlayer is created on the first load and reused afterwards. For tours, setLast
 * and onNext wire the skip button and an end-of-video listener to the hosting PlaceInfoFragment.
 * Pending loads live in compositeDisposable, which clear and onStop empty.
 */
package com.soldelio.ui.infocomponent

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import com.soldelio.R
import com.soldelio.data.LzProperty
import com.soldelio.data.Multimedia
import com.soldelio.data.place.Place
import com.soldelio.data.web.Event
import com.soldelio.data.web.Tour
import com.soldelio.lib.SoldelioUtils
import com.soldelio.lib.StyleUtils
import com.soldelio.ui.BaseLzFragment
import com.soldelio.ui.PlaceInfoFragment
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.kotlin.subscribeBy
import java.util.NoSuchElementException

/**
 * The hosting Context must be a LifecycleOwner, because the first video load casts it to register
 * the player view as a lifecycle observer.
 */
class YouTubeCompositeView(context: Context, attributes: AttributeSet) : LinearLayout(context, attributes),
    PlaceInfoComponent, EventInfoComponent {
    /**
     * Since the layout is attached to this view, inflate returns this view itself, so lookups
     * through view and through this search the same tree.
     */
    private val view = LayoutInflater.from(context).inflate(R.layout.youtube_composite_view, this, true)

    /**
     * These getters call findViewById on every access instead of caching the result.
     */
    private val skipButton
        get() = this.findViewById<Button>(R.id.skip_button)

    private val youTubePlayerView
        get() = findViewById<YouTubePlayerView>(R.id.youtube_view)

    private val controlsView
        get() = view.findViewById<LinearLayout>(R.id.controls)

    private val description
        get() = view.findViewById<TextView>(R.id.video_description)

    private val title
        get() = view.findViewById<TextView>(R.id.title)

    private val compositeDisposable = CompositeDisposable()

    /**
     * Stays null until the player's onReady fires; once set, later loads reuse this player instead
     * of initializing the view again.
     */
    private var player: YouTubePlayer? = null

    private var nextFunction: (() -> Unit)? = null

    private var isLast = false

    /**
     * Disposing the pending loads stops late results from changing visibility. Clearing tour also
     * stops loadFromYouTubeID from reapplying setLast.
     */
    override fun clear() {
        this.compositeDisposable.clear()
        this.place = null
        this.tour = null
    }

    /**
     * The tour advances by two paths, a skip-button press (which pauses first) or the video
     * ending. The end listener attaches here only if a player already exists; otherwise onReady
     * reapplies setLast, which calls this again.
     */
    private fun onNext(nextFunction: () -> Unit) {
        skipButton.setOnClickListener {
            this.player?.pause()
            nextFunction()
        }
        this.nextFunction = nextFunction
        // Advances the tour once the current video has finished playing
        this.tourPlayerListener = object : YouTubePlayerListener {
            override fun onVideoDuration(youTubePlayer: YouTubePlayer, duration: Float) {}

            override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerConstants.PlayerState) {
                when (state) {

                    // A finished video runs the same callback as pressing the skip button.
                    PlayerConstants.PlayerState.ENDED -> nextFunction()
                    else -> {}
                }
            }

            override fun onError(youTubePlayer: YouTubePlayer, error: PlayerConstants.PlayerError) {}

            override fun onReady(youTubePlayer: YouTubePlayer) {}
            override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {}
            override fun onPlaybackQualityChange(
                youTubePlayer: YouTubePlayer,
                playbackQuality: PlayerConstants.PlaybackQuality
            ) {
            }

            override fun onApiChange(youTubePlayer: YouTubePlayer) {}
            override fun onPlaybackRateChange(
                youTubePlayer: YouTubePlayer,
                playbackRate: PlayerConstants.PlaybackRate
            ) {
            }

            override fun onVideoId(youTubePlayer: YouTubePlayer, videoId: String) {}
            override fun onVideoLoadedFraction(youTubePlayer: YouTubePlayer, loadedFraction: Float) {}
        }
        this.player?.addListener(this.tourPlayerListener!!)
    }

    /**
     * Setting this updates the button label, the top icon and the skip action. For example, true
     * gives finish_tour, ic_entrada and finishTour(), while false gives go_to_next, the walking
     * icon and stepTourForwards(). Writing setLast = setLast reruns this setter with the unchanged
     * value to rewire the callbacks.
     */
    private var setLast
        get() = isLast
        set(value) {
            this.isLast = value
            this.skipButton.setText(if (value) R.string.finish_tour else R.string.go_to_next)

            // Index 1 is the top compound drawable. Its bounds are copied so the new icon keeps
            // the same size, so this setter expects the button to already have a top drawable.
            val compoundDrawable = skipButton.compoundDrawables[1].run {
                bounds
            }

            // setCompoundDrawables uses the bounds already set on each drawable, unlike the
            // intrinsic-bounds variant, so the copied bounds decide the icon size.
            AppCompatResources.getDrawable(
                context,
                if (value) R.drawable.ic_entrada else R.drawable.ic_directions_walk_black_48dp
            ).apply {
                this?.bounds = compoundDrawable
            }.let { skipButton.setCompoundDrawables(null, it, null, null) }

            // baseFragment must be a PlaceInfoFragment by the time the callback runs, or the cast
            // throws.
            if(value) {
                this.onNext {
                    (this.baseFragment as PlaceInfoFragment).finishTour()
                }
            } else {
                this.onNext {
                    (this.baseFragment as PlaceInfoFragment).stepTourForwards()
                }
            }

        }

    /**
     * This runs before the property initializers declared below it, and it only needs skipButton,
     * which resolves through the inflated layout.
     */
    init {
        this.orientation = VERTICAL
        StyleUtils(context).styleListOfCompoundDrawables(listOf(skipButton))
    }

    override var baseFragment: BaseLzFragment? = null

    private var tourPlayerListener: YouTubePlayerListener? = null

    /**
     * The flag and the skip button's visibility are kept in step.
     */
    var enableNext: Boolean = false
        get() = field
        set(value) {
            field = value
            this.view.findViewById<View>(R.id.skip_button).isVisible = value
        }

    private var place: Place? = null
    private var tour: Tour? = null

    /**
     * validSteps selects tour.steps, and false selects stepsWithValidPlaces. For example, if the
     * last step has stepIndex 4, a currentStepIndex of 4 marks the last step and 3 does not.
     */
    override fun initialize(place: Place, tour: Tour?, validSteps: Boolean, currentStepIndex: Int) {
        this.tour = tour
        this.place = place
        fun setLastOrNext() {
            if (tour != null) {
                val tourSteps = if (validSteps) tour.steps else tour.stepsWithValidPlaces
                // last() throws NoSuchElementException if the chosen step list is empty.
                val lastStepIndex = tourSteps.last().stepIndex
                setLast = currentStepIndex >= lastStepIndex
            } else {
                this.enableNext = false
            }
        }

        fun initializeVideo(place: Place) {
            val multimediaId: String? = place.headMultimedia?.toString()
            if (multimediaId != null) {
                // The tour wiring happens only when the place has a head multimedia, and it runs
                // before the asynchronous load starts.
                setLastOrNext()

                Multimedia.loadSingleById(multimediaId).toSingle()
                    .subscribeBy(
                        onError = {
                            if (it is NoSuchElementException) {
                                // Only a missing record hides the view. Other errors leave its
                                // visibility unchanged.
                                this.visibility = GONE
                            }
                        },
                        onSuccess = { multimedia ->
                            val youTubeID = SoldelioUtils.getYoutubeID(multimedia.url)
                            if (youTubeID != null && multimedia.type == Multimedia.MultimediaType.VIDEO) {
                                this.loadFromYouTubeID(youTubeID)
                                // Whether this place is one of the tour's nodes
                                fun valid() = tour?.nodes?.asSequence()?.filter { it.place != null }
                                    ?.map { it.place!!.id }
                                    ?.indexOf(place.id)
                                    ?.let { it >= 0 }
                                    ?: false
                                // For example, a tour whose nodes hold places with ids 7 and 9
                                // shows the skip button for place 9 and hides it for place 3.
                                this.enableNext = tour != null && valid()
                                this.visibility = VISIBLE
                                view.findViewById<View>(R.id.skip_button)?.isVisible = this.enableNext
                            } else {
                                this.visibility = GONE
                            }
                        }
                    ).addTo(compositeDisposable)
            } else {
                this.visibility = GONE
            }
        }

        initializeVideo(place)
    }

    override var isProperty = false

    private var origin: Pair<String, String>? = null

    /**
     * isProperty and origin reach VideoPlayerUiController only when the player is first created. A
     * reused player keeps the controller built with the earlier values.
     */
    fun initialize(lzProperty: LzProperty, origin: Pair<String, String>?) {
        this.isProperty = true
        this.origin = origin

        // An empty key or text hides its TextView. A null one leaves the TextView as it was.
        if (lzProperty.key != null) {
            this.title.isVisible = lzProperty.key.toString().isNotEmpty()
            this.title.text = lzProperty.key.toString()
        }

        if (lzProperty.text != null) {
            this.description.isVisible = lzProperty.text.toString().isNotEmpty()
            this.description.text = lzProperty.text.toString()
        }

        val multimediaId: String = lzProperty.multimediaID.toString()
        // Properties never show the skip button.
        this.enableNext = false

        Multimedia.loadSingleById(multimediaId).toSingle()
            .subscribeBy(
                onError = {
                    if (it is NoSuchElementException) {
                        this.visibility = GONE
                    }
                },
                onSuccess = { multimedia ->
                    val youTubeID = SoldelioUtils.getYoutubeID(multimedia.url)
                    if (youTubeID != null && multimedia.type == Multimedia.MultimediaType.VIDEO) {
                        this.loadFromYouTubeID(youTubeID)
                        this.visibility = VISIBLE
                        view.findViewById<View>(R.id.skip_button)?.isVisible = this.enableNext
                    } else {
                        this.visibility = GONE
                    }
                }
            ).addTo(compositeDisposable)
    }

    /**
     * Follows the same load-and-show path as a property but leaves the title and description
     * untouched, and the skip button stays hidden.
     */
    override fun initialize(event: Event) {
        fun initializeVideo(event: Event) {
            val multimediaId = event.headMultimedia?.toString()
            if (multimediaId != null) {
                this.enableNext = false

                Multimedia.loadSingleById(multimediaId).toSingle()
                    .subscribeBy(
                        onError = {
                            if (it is NoSuchElementException) {
                                this.visibility = GONE
                            }
                        },
                        onSuccess = { multimedia ->
                            val youTubeID = SoldelioUtils.getYoutubeID(multimedia.url)
                            if (youTubeID != null && multimedia.type == Multimedia.MultimediaType.VIDEO) {
                                this.loadFromYouTubeID(youTubeID)
                                this.visibility = VISIBLE
                                view.findViewById<View>(R.id.skip_button)?.isVisible = this.enableNext
                            } else {
                                this.visibility = GONE
                            }
                        }
                    ).addTo(compositeDisposable)
            } else {
                this.visibility = GONE
            }
        }
        initializeVideo(event)
    }

    /**
     * Receives the id returned by getYoutubeID and plays it from 0 seconds.
     */
    fun loadFromYouTubeID(youtubeUrl: String) {
        fun setupPlayer() {
            // The old end listener is removed first. With a tour, setLast then attaches a fresh
            // one through onNext.
            val videoListener = this.tourPlayerListener
            if (videoListener != null) {
                this.player?.removeListener(videoListener)
            }
            this.player?.let { youTubePlayer ->
                if (tour != null) {
                    setLast = setLast
                }
                youTubePlayer.loadVideo(youtubeUrl, 0f)
            } ?: run {
                // Captured here and handed to VideoPlayerUiController when the player becomes
                // ready.
                val listener = this.controlsView
                val playerUi = this.youTubePlayerView.inflateCustomPlayerUi(R.layout.video_player_ui)

                this.youTubePlayerView.also {

                    (context as LifecycleOwner).lifecycle.addObserver(it)
                    it.initialize(object : AbstractYouTubePlayerListener() {

                        override fun onReady(youTubePlayer: YouTubePlayer) {

                            // The player is stored before setLast runs so that onNext can attach
                            // its end listener to it.
                            player = youTubePlayer
                            if (tour != null) {
                                setLast = setLast
                            }
                            // The controller receives isProperty and origin as they stand at this
                            // moment.
                            youTubePlayer.addListener(
                                VideoPlayerUiController(
                                    context,
                                    playerUi,
                                    listener,
                                    youTubePlayer,
                                    isProperty,
                                    origin
                                )
                            )
                            youTubePlayer.loadVideo(youtubeUrl, 0f)
                        }
                    })
                }
            }
        }

        setupPlayer()
    }

    override fun onPause() {
        this.player?.pause()
    }

    /**
     * Resumes playback whenever a player exists, even if the video was paused before the pause
     * event.
     */
    override fun onResume() {
        this.player?.play()
    }

    /**
     * Only pending loads are dropped. The player, tour and listeners are kept.
     */
    override fun onStop() {
        this.compositeDisposable.clear()
    }
}
