/*
 * Lists events in a snapping RecyclerView, fed by a loader from FirebaseDatabaseHelper and by the
 * activity's current-country view model. Each onStart resets the progress, empty and list views,
 * builds a fresh adapter and starts the country and event streams. Each loaded list replaces the
 * adapter data, subscribes to a place lookup per event and rewires the click stream, which pushes
 * an EventInfoFragment onto the parent BackstackHostFragment. updateEventVisibility switches
 * between the empty state and the list using viewReady and areEventsVisible. onStop drops the Rx
 * subscriptions, and both the menu button and the empty-state contact view open a Remote Config
 * URL in WebViewActivity.
 */
package com.soldelio.ui

import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.soldelio.R
import com.soldelio.data.CurrentCountryViewModel
import com.soldelio.data.adapter.EventsByDateAdapter
import com.soldelio.data.place.Place
import com.soldelio.data.web.Event
import com.soldelio.lib.StyleUtils
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.cache.LzCache
import com.soldelio.lib.databasehelper.FirebaseDatabaseHelper
import com.soldelio.lib.databasehelper.ObjectListListener
import com.nshmura.snappysmoothscroller.SnapType
import com.nshmura.snappysmoothscroller.SnappyLinearLayoutManager
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

class EventsByDateFragment : BaseLzFragment() {
    /**
     * Click subscription for the current list; it is disposed before each reload and in onStop, so
     * only one is live at a time.
     */
    private var eventClickedDisposable: Disposable? = null
    /**
     * Whether the list rather than the empty state is shown; lets updateEventVisibility skip
     * toggles that would change nothing.
     */
    private var areEventsVisible = false
    /**
     * False from onStart until the first update with a ready adapter; while false, the progress
     * bar is still up.
     */
    private var viewReady = false
    /**
     * Holds the per-event place subscriptions; clear() disposes them but keeps the container
     * usable after each reload and restart.
     */
    private val disposables = CompositeDisposable()
    /**
     * Scoped to the host activity, so country changes made elsewhere in that activity reach this
     * list.
     */
    private val currentCountryViewModel: CurrentCountryViewModel by activityViewModels()

    private fun attachMenuButtonsListeners(menu: Menu) {
        val menuButton = menu.findItem(R.id.new_event)
        menuButton.actionView?.findViewById<TextView>(R.id.new_event_button)?.apply {
            setOnClickListener {
                openWebView(parentFragment)
            }
        }
    }

    /**
     * Starts WebViewActivity with request code 1 from the given fragment when there is one, so the
     * result goes to that fragment; otherwise it starts from the activity. Callers pass
     * parentFragment.
     */
    private fun openWebView(fragment: Fragment?) {
        val newEventUrl = FirebaseRemoteConfig.getInstance().getString("new_event_url")
        val intent = Intent(activity, WebViewActivity::class.java)
        intent.putExtra("EXTRA_URL", newEventUrl)
        intent.putExtra("EXTRA_FINISH_URL_PATTERN_MATCH", "")

        if (fragment != null) {
            fragment.startActivityForResult(intent, 1)
        } else {
            activity?.startActivityForResult(intent, 1)
        }
    }

    /**
     * Uses the view lifecycle owner, so the observer goes away with the view; each country change
     * passes its iso2Code to the adapter.
     */
    private fun startCountryUpdates(adapter: EventsByDateAdapter) {
        currentCountryViewModel.country.observe(viewLifecycleOwner) { country ->
            adapter.updateCountry(country.iso2Code)
        }
    }

    /**
     * Attaches a listener to a new loader, then hands the loader to registerItemLoader. Each
     * delivery is re-posted to the UI thread and ignored once the fragment is no longer added.
     */
    private fun startEventUpdates(adapter: EventsByDateAdapter) {
        FirebaseDatabaseHelper().eventsHelper.loader().also { loader ->
            loader.registerListener(object : ObjectListListener<Event> {
                override fun onObjectLoaded(loadedObject: List<Event>?) {
                    activity?.runOnUiThread {
                        if (!isAdded)
                            return@runOnUiThread
                        // The old subscriptions belong to the previous list; without dropping
                        // them, place results and click handlers would pile up with every reload.
                        eventClickedDisposable?.dispose()
                        disposables.clear()

                        // A null list counts as empty, which leads to the empty state.
                        adapter.setEventList(loadedObject ?: emptyList())
                        updateEventVisibility(adapter)

                        val placeCache = LzCache.placeCache
                        // Reads adapter.events after setEventList, so the lookups follow the
                        // adapter's own list. A present place is attached to its event, an absent
                        // one is ignored, and errors are recorded through LzCountlyAnalytics.
                        for (singleEvent in adapter.events) {
                            disposables.add(placeCache[singleEvent.placeId].subscribe({ placeOptional ->
                                if (placeOptional.isPresent) {
                                    adapter.setPlaceForEvent(singleEvent, placeOptional.get() as Place)
                                }
                            }) { err ->
                                LzCountlyAnalytics.getInstance().recordThrowable(err)
                            })
                        }

                        // A click opens the event's info screen inside the parent; nothing opens
                        // if the parent is not a BackstackHostFragment.
                        eventClickedDisposable = adapter.eventClicked.subscribe({ singleEvent ->
                            val frag: Fragment = EventInfoFragment.makeInstance(singleEvent.id!!)
                            val backstackHostFragment = parentFragment as? BackstackHostFragment
                            backstackHostFragment?.openNewContentFragment(frag)
                        }) { err ->
                            LzCountlyAnalytics.getInstance().recordThrowable(err)
                        }
                    }
                }
            })
            registerItemLoader(loader)
        }
    }

    /**
     * Does nothing until adapter.ready, so the progress bar stays up until then. Example: the
     * first ready call after onStart with 0 events has viewReady false, so the progress bar hides,
     * the empty view and contact view show, and the list hides. A later call with 3 events and
     * areEventsVisible false shows the list. Repeating it with 3 events changes nothing.
     */
    private fun updateEventVisibility(adapter: EventsByDateAdapter) {
        if (!adapter.ready) {
            return
        }

        val shouldRePlaySlideAnimationOnRecylerView = !viewReady
        if (shouldRePlaySlideAnimationOnRecylerView) {
            // Hide progress bar
            view?.findViewById<View>(R.id.progress_bar)?.visibility = View.GONE
            viewReady = true
        }

        // Stops after the progress handling if the view is gone.
        val recyclerView = view?.findViewById<RecyclerView>(R.id.events_recycler_view) ?: return

        // Each branch runs only on a real change, or on the first ready update after onStart.
        if (adapter.itemCount == 0 && (areEventsVisible || shouldRePlaySlideAnimationOnRecylerView)) {
            view?.findViewById<View>(android.R.id.empty)?.visibility = View.VISIBLE
            view?.findViewById<View>(R.id.social_contact)?.visibility = View.VISIBLE

            // Tints every compound drawable of the contact text with highContrastGrayOrYellow from
            // StyleUtils.
            view?.findViewById<TextView>(R.id.social_contact)?.compoundDrawables?.forEach {
                it?.setColorFilter(StyleUtils(requireContext()).highContrastGrayOrYellow(), PorterDuff.Mode.SRC_ATOP)
            }

            recyclerView.visibility = View.GONE
            areEventsVisible = false

        } else if (adapter.itemCount > 0 && (!areEventsVisible || shouldRePlaySlideAnimationOnRecylerView)) {
            view?.findViewById<View>(android.R.id.empty)?.visibility = View.GONE
            view?.findViewById<View>(R.id.social_contact)?.visibility = View.GONE

            recyclerView.visibility = View.VISIBLE
            areEventsVisible = true
        }
    }

    /**
     * Both the base hint and the parent's userVisibleHint must be true; with no parent, the base
     * hint alone decides.
     */
    override val visibleHint: Boolean get() {
        val visibleHint = super.visibleHint
        if (!visibleHint) {
            return false
        }
        return parentFragment?.userVisibleHint ?: true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call onCreateOptionsMenu never runs, and the new-event button would not
        // appear.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.fragment_events, menu)
        attachMenuButtonsListeners(menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setTitle(R.string.events)
        val inflate = inflater.inflate(R.layout.fragment_events_list, container, false)
        // The empty-state contact view opens the same web page as the menu button.
        val textView = inflate.findViewById<View>(R.id.social_contact)
        textView?.setOnClickListener {
            openWebView(parentFragment)
        }
        return inflate
    }

    /**
     * Runs on every start: the views return to the loading state, and a new layout manager and
     * adapter replace the old ones.
     */
    override fun onStart() {
        super.onStart()
        // Without a context or view it returns early, and no streams start.
        val context = this.context ?: return
        // Reset so that the next ready update hides the progress bar and forces the visibility
        // switch.
        viewReady = false

        val view = this.view ?: return
        view.findViewById<View>(R.id.progress_bar)?.visibility = View.VISIBLE
        view.findViewById<View>(android.R.id.empty)?.visibility = View.GONE
        view.findViewById<View>(R.id.social_contact)?.visibility = View.GONE

        val recyclerView = view.findViewById<RecyclerView>(R.id.events_recycler_view)
        recyclerView.visibility = View.GONE

        // Snaps the centred item, using a snap duration of 1000 and a decelerating curve.
        SnappyLinearLayoutManager(context).apply {
            setSnapType(SnapType.CENTER)
            setSnapDuration(1000)
            setSnapInterpolator(DecelerateInterpolator())
        }.also {
            recyclerView.layoutManager = it
        }

        // Both streams feed the same adapter instance that the list shows.
        EventsByDateAdapter(context).also {
            recyclerView.adapter = it
            startCountryUpdates(it)
            startEventUpdates(it)
        }
    }

    override fun onStop() {
        // Stops the place lookups and click handling while the fragment is stopped; the loader
        // listener still checks isAdded on its own.
        disposables.clear()
        eventClickedDisposable?.dispose()
        super.onStop()
    }

    companion object {
        const val UPDATE_INTERVAL = 3000L
        const val TAG = "EventsByDateFragment"

        /**
         * The arguments are an empty Bundle rather than null.
         */
        fun makeInstance() = EventsByDateFragment().also { it.arguments = Bundle() }
    }
}
