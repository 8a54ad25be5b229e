/*
 * Drives an exploration panel inside a fragment: a play/pause button, a title and subtitle text,
 * and a center button. onCreateView looks up the views and wires the clicks. onStart subscribes to
 * the service's started state to swap the button icon, and, once the activity reports a
 * connection, to the last-announcement stream. Each announcement updates the title and fetches one
 * location fix, which writes the air distance into the subtitle. onStop clears those
 * subscriptions, and the location acquisition operation from the center button is kept so
 * callbacks can be forwarded to it and its state saved in and restored from the Bundle.
 */
package com.soldelio.ui.exploration.components

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.soldelio.R
import com.soldelio.data.LocationAcquisitionEntry
import com.soldelio.data.place.Place
import com.soldelio.data.routing.LzLocation
import com.soldelio.lib.FirebaseLoggingHelper
import com.soldelio.lib.SoldelioUtils
import com.soldelio.lib.LocationStreamListener
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.exploration.Announcement
import com.soldelio.lib.exploration.ExplorationService
import com.soldelio.lib.exploration.GenericAnnouncement
import com.soldelio.lib.exploration.LocationAcquisitionOperation
import com.soldelio.lib.exploration.MessagePointAnnouncement
import com.soldelio.lib.exploration.PlaceAnnouncement
import com.soldelio.ui.BaseLzActivity
import com.soldelio.ui.BaseLzFragment
import com.soldelio.ui.CategoryFilterFragment
import com.soldelio.ui.MyLocationLoadingDialog

import com.soldelio.lib.weakReference

import io.reactivex.rxjava3.functions.Consumer

import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.kotlin.subscribeBy

import java.util.Locale

import io.reactivex.rxjava3.core.Observable

import timber.log.Timber

class ExplorationComponent(private val fragment: BaseLzFragment) : MyLocationLoadingDialog.OnNewLocationListener {
    private val compositeDisposable = CompositeDisposable()
    private var explorationButton: ImageView? = null
    private var explorationMessage: TextView? = null
    private var explorationDistance: TextView? = null
    private var centerButton: ImageView? = null
    private var filterButton: ImageView? = null
    private var currentLocationAcquisitionOperation: LocationAcquisitionOperation? = null
    private var disposableStreamLoc: Disposable? = null
    /**
     * Last announcement that resolved to a place; onAnnouncement only stores announcements with a
     * place, so a generic announcement can fall back to it.
     */
    private var currentPlaceAnnouncement: Announcement? = null
    /**
     * Set in onCreateView and read by the started-state subscriber in onStart, which skips the
     * icon update when it yields null.
     */
    private var weakView: View? by weakReference()

    /**
     * Place announcements always carry a place and message points may carry one; generic and any
     * other announcement types give null, which onAnnouncement treats as "do not remember".
     */
    private fun getPlaceFromAnnouncement(currentPlaceAnnouncement: Announcement): Place? {
        val place: Place? = when (currentPlaceAnnouncement) {
            is PlaceAnnouncement -> currentPlaceAnnouncement.place
            is MessagePointAnnouncement -> currentPlaceAnnouncement.messagePoint.place
            is GenericAnnouncement -> null
            else -> null
        }
        return place
    }

    /**
     * Does nothing without a context or location permission; otherwise asks the activity for a
     * location stream and uses only its first fix to fill the subtitle.
     */
    private fun loadPlace(place: Place) {
        val ctx = fragment.context ?: return
        val lib = SoldelioUtils(ctx)
        if (lib.checkLocationPermission()) {
            val activity: BaseLzActivity? = fragment.lzActivity
            activity?.requestLocationStream(object : LocationStreamListener {
                override fun onLocationStreamObtained(
                    myLocStream: Observable<LzLocation>
                ) {
                    // Dropping the earlier subscription stops a late fix for a previous place from
                    // overwriting the distance of the place now shown.
                    disposableStreamLoc?.dispose()
                    disposableStreamLoc = myLocStream.take(1)
                        .subscribe(Consumer<LzLocation> { loc ->
                            if (fragment.view == null) {
                                return@Consumer
                            }
                            val ctx: Context = fragment.context ?: return@Consumer
                            // The pair's first element is the displayed distance text, set as
                            // spannable, and the second is the matching accessibility description.
                            val airDistance =
                                SoldelioUtils.getDistancePair(ctx, place, loc, false)
                            explorationDistance?.setText(
                                airDistance.first,
                                TextView.BufferType.SPANNABLE
                            )
                            explorationDistance?.contentDescription = airDistance.second
                        }, Consumer<Throwable> { error ->
                            LzCountlyAnalytics.instance.recordThrowable(
                                error
                            )
                        })
                }
            })
        }
    }

    /**
     * Place and message-point announcements with a place show the name and blank the distance
     * until loadPlace fills it. A message point without a place shows only its title. A generic
     * announcement shows its own title only when nothing has been remembered yet; otherwise the
     * panel goes back to the remembered announcement.
     */
    private fun onAnnouncement(currentPlaceAnnouncement: Announcement) {
        val ctx: Context = fragment.context ?: return
        if (currentPlaceAnnouncement is PlaceAnnouncement) {
            explorationMessage?.text = currentPlaceAnnouncement.place.name
            explorationDistance?.text = ""
            loadPlace(currentPlaceAnnouncement.place)
        } else if (currentPlaceAnnouncement is MessagePointAnnouncement) {
            val placeFromMessagePoint: Place? = currentPlaceAnnouncement.messagePoint.place
            if (placeFromMessagePoint == null) {
                explorationMessage?.text = currentPlaceAnnouncement.getTitle(ctx)
                explorationDistance?.text = ""
            } else {
                explorationMessage?.text = placeFromMessagePoint.name
                explorationDistance?.text = ""
                loadPlace(placeFromMessagePoint)
            }
        } else if (currentPlaceAnnouncement is GenericAnnouncement) {
            // Reads the remembered field, not the parameter, which shadows it.
            val theCurrentPlaceAnnouncement = this.currentPlaceAnnouncement
            if (theCurrentPlaceAnnouncement == null) {
                explorationMessage?.text = currentPlaceAnnouncement.getTitle(ctx)
                explorationDistance?.text = ""
            } else if (theCurrentPlaceAnnouncement is GenericAnnouncement) {
                // Do nothing.
            } else {
                // Re-running with the remembered place-bearing announcement restores its name and
                // refreshes its distance instead of showing the generic title.
                onAnnouncement(theCurrentPlaceAnnouncement)
            }
        }
        // Only announcements that resolve to a place replace the remembered one; for example, a
        // message point without a place leaves it unchanged.
        if (getPlaceFromAnnouncement(currentPlaceAnnouncement) != null) {
            this.currentPlaceAnnouncement = currentPlaceAnnouncement
        }
    }

    /**
     * Toggles based on the service's running state. When exploration is stopped, it resumes
     * announcements, logs the start and speaks the resumed message. When running, it pauses, and
     * the paused message is spoken only once the pause completes, while the stop is logged
     * straight away.
     */
    private fun onExplorationButtonClicked() {
        val tts = fragment.lzActivity?.lzApplication?.appTTS

        val explorationrunning = ExplorationService.isExplorationRunning()
        if (!explorationrunning) {
            fragment.lzActivity?.resumeAnnouncements()
            fragment.context?.let {
                val logger = FirebaseLoggingHelper(it)
                logger.logExplorationStarted(true)
            }
            if (tts != null) {
                val resumed: String = fragment.getString(R.string.exploration_resumed)
                tts.speakMe(resumed)
            }
        } else {
            fragment.lzActivity?.apply {
                pauseAnnouncements()?.done {
                    if (tts != null) {
                        val paused: String = fragment.getString(R.string.exploration_paused)
                        tts.speakMe(paused)
                    }
                }
            }
            fragment.context?.let {
                val logger = FirebaseLoggingHelper(it)
                logger.logExplorationStopped(true)
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////
    //
    // System
    fun onCreateView(view: View, bundle: Bundle?) {
        // Kept so onStart's subscriber can reach a context for the content descriptions.
        weakView = view

        explorationButton = view.findViewById(R.id.exploration_button)
        centerButton = view.findViewById(R.id.center_button)

        explorationMessage = view.findViewById(R.id.exploration_text_title)
        explorationDistance = view.findViewById(R.id.exploration_text_subtitle)

        explorationButton?.setOnClickListener { onExplorationButtonClicked() }

        filterButton?.setOnClickListener {
            fragment.lzActivity?.supportActionBar
                ?.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp)
            fragment.lzActivity?.supportActionBar
                ?.setDisplayShowHomeEnabled(false)
            fragment.lzActivity?.supportActionBar
                ?.setDisplayShowTitleEnabled(true)
            val fragment = CategoryFilterFragment.makeInstance()
            Timber.d("RoutingFragment: filterButton")
            this.fragment.openNewContentFragment(fragment)
        }

        // Each click builds and runs a new operation and replaces the stored one, so forwarded
        // callbacks and onSaveInstanceState always use the newest operation.
        centerButton?.setOnClickListener {
            if (fragment.isStateSaved) {
                return@setOnClickListener
            }
            val operation = LocationAcquisitionOperation(
                fragment,
                innerListener
            )
            currentLocationAcquisitionOperation = operation
            operation.run()
        }

        // The flag is written by onSaveInstanceState. The operation is rebuilt from the bundle but
        // not run here, so it exists to receive the forwarded callbacks.
        if (bundle != null && bundle.getBoolean("has_location_acquisition", false)) {
            currentLocationAcquisitionOperation = LocationAcquisitionOperation(
                fragment,
                innerListener,
                bundle
            )
        }
    }

    /**
     * Declared after onCreateView but initialized at construction, so it is ready before
     * onCreateView uses it. Accuracy below 20 picks the precise "you are on" wording and anything
     * else the coarse one: 12 gives you_are_on and 35 gives you_are_in_coarse. The title gets the
     * bare address while speech gets the formatted sentence.
     */
    private val innerListener: MyLocationLoadingDialog.OnNewLocationListener = object : MyLocationLoadingDialog.OnNewLocationListener {
        override fun onAcquiredLocation(location: LocationAcquisitionEntry) {
            val activity = fragment.lzActivity
            val tts = activity?.lzApplication?.appTTS
            val msg = if (location.location.accuracy < 20) {
                String.format(
                    Locale.getDefault(),
                    fragment.getString(R.string.you_are_on),
                    location.address
                )
            } else {
                String.format(
                    Locale.getDefault(),
                    fragment.getString(R.string.you_are_in_coarse),
                    location.address
                )
            }
            explorationMessage?.text = location.address
            tts?.speakMe(msg)
        }

        // Cancellation and error leave the panel unchanged.
        override fun onLocationAcquisitionCancelled() {
        }

        override fun onLocationAcquisitionError() {}
    }

    /**
     * Forwards to the stored operation; the !! throws if no operation was created by a click or
     * restored from a bundle.
     */
    override fun onAcquiredLocation(location: LocationAcquisitionEntry) {
        currentLocationAcquisitionOperation!!.onAcquiredLocation(location)
    }

    override fun onLocationAcquisitionCancelled() {
        currentLocationAcquisitionOperation!!.onLocationAcquisitionCancelled()
    }

    override fun onLocationAcquisitionError() {
        currentLocationAcquisitionOperation!!.onLocationAcquisitionError()
    }

    /**
     * The operation writes its own state into the same bundle next to the flag that onCreateView
     * checks.
     */
    fun onSaveInstanceState(outState: Bundle) {
        val operation = currentLocationAcquisitionOperation
        if (operation != null) {
            outState.putBoolean("has_location_acquisition", true)
            operation.saveInstanceState(outState)
        }
        currentPlaceAnnouncement?.let {
            outState.putSerializable("current_announcement", it)
        }
    }

    /**
     * Both subscriptions are added to compositeDisposable so onStop releases them.
     */
    fun onStart() {
        ExplorationService
            .explorationStartedObservable
            .subscribeBy(
                onError = { err -> LzCountlyAnalytics.instance.recordThrowable(err); }
            ) { isStarted ->
                weakView?.let { view: View ->
                    if (isStarted) {
                        explorationButton?.setImageResource(R.drawable.ic_exploration_pause)
                        explorationButton?.contentDescription =
                            view.context.getString(R.string.pause_navigation)
                    } else {
                        explorationButton?.setImageResource(R.drawable.ic_exploration_play)
                        explorationButton?.contentDescription =
                            view.context.getString(R.string.resume_navigation)
                    }
                }
            }.addTo(compositeDisposable)

        // Waits for the first true from the connection stream before touching expService, which is
        // dereferenced with !! at that point.
        fragment.lzActivity?.let { lzActivity ->
            lzActivity
                .explorationConnectedStream?.filter { it }?.take(1)
                ?.subscribe {
                    lzActivity
                        .expService!!.apply {
                            val disposable: Disposable = this.getLastAnnouncementObs().subscribe { announcement ->
                                lzActivity.runOnUiThread {
                                    this@ExplorationComponent.onAnnouncement(announcement)
                                }
                            }
                            disposable.addTo(compositeDisposable)
                        }
                }
        }
    }

    fun onStop() {
        // clear() disposes the subscriptions but keeps the container usable, so the next onStart
        // can add to it again.
        compositeDisposable.clear()
        // Also cancels any pending one-shot distance fix started by loadPlace.
        disposableStreamLoc?.dispose()
    }
}
