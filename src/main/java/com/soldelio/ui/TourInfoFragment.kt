/*
 * Shows the details of one tour, given the tour id and parent place passed in its arguments. In
 * onCreateView it subscribes to the Firebase node "tours/<id>". Each snapshot is converted into a
 * Tour that fills the name, description, duration and start button. TourLoader then resolves the
 * tour's steps into places, which feed the map button, the place list and the place count. While
 * the fragment is visible, one location fix updates the list's adapter. The start button launches
 * the tour in guided mode and a list row launches it in manual mode. onDestroy removes the
 * Firebase listener and clears the loader.
 */
package com.soldelio.ui

import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.fasterxml.jackson.core.type.TypeReference
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.soldelio.R
import com.soldelio.data.DynamicOrder
import com.soldelio.data.adapter.PlaceListAdapter
import com.soldelio.data.adapter.PlaceViewHolder
import com.soldelio.data.place.Place
import com.soldelio.data.routing.LzLocation
import com.soldelio.data.web.Tour
import com.soldelio.lib.SoldelioUtils
import com.soldelio.lib.LocationStreamListener
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.TourLoader
import com.soldelio.lib.TourMode
import com.soldelio.lib.parsing.LzObjectMapper
import com.nshmura.snappysmoothscroller.SnapType
import com.nshmura.snappysmoothscroller.SnappyLinearLayoutManager
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import java.util.ArrayList
import timber.log.Timber

class TourInfoFragment : BaseLzFragment(), PlaceViewHolder.PlaceListClickListener {
    /**
     * Query and listener are both kept so a recreated view can detach the old listener and
     * onDestroy can detach the current one.
     */
    private var query: DatabaseReference? = null
    private var listener: ValueEventListener? = null
    /**
     * One Location instance with no fix, handed to the adapter at construction and later
     * overwritten in place by onLocationAcquired, so the adapter and this fragment share it.
     */
    private val mLastLocation: Location = Location("")
    private val loader = TourLoader()
    private var adapter: PlaceListAdapter? = null
    /**
     * Non-null while a one-shot location request is pending; the null check before subscribing
     * relies on it to avoid stacking subscriptions.
     */
    private var mLocationSubscription: Disposable? = null
    /**
     * Null until the first snapshot converts successfully, so launchTourActivity does nothing
     * before then.
     */
    private var tour: Tour? = null

    private val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context = context ?: return

        val bundle = arguments
        // Both the tour id and the parent place are required; onCreateView also returns the bare
        // layout if either is missing or of the wrong type.
        if (bundle == null || !bundle.containsKey(ARG_TOUR) || !bundle.containsKey(ARG_PARENT_PLACE)) {
            // without both arguments there is nothing to show
            popThis()
            return
        }

        val title = context.getString(R.string.tour_details)
        setTitle(title)
        setExplorationFeatures(0xFFFF, false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_tour_info, container, false)
        val parentPlace: Place = arguments?.getSerializable(ARG_PARENT_PLACE) as? Place ?: return view

        val bundle = arguments
        val tourID = bundle?.getString(ARG_TOUR) ?: return view

        initRecyclerView(view)

        // load our tour:
        val database = FirebaseDatabase.getInstance()
        val query = database
            .getReference(String.format("tours/%s", tourID))

        // A value listener fires on attach and again on every change to the node, so all fields
        // below are rewritten on each update.
        val listener: ValueEventListener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // A missing node or a non-map value closes the fragment.
                val tourMap = dataSnapshot.value as? MutableMap<String, Any?>
                    ?: run { popThis(); return }
                try {
                    // Two separate conversions from the same map: `tour` has its arcs emptied and
                    // goes to the loader, while `myTour` is stored untouched for launching the
                    // tour.
                    val tour: Tour = LzObjectMapper.getInstance()
                        .convertValue(tourMap, object : TypeReference<Tour>() {})
                    // now a second copy for our global access
                    val myTour: Tour = LzObjectMapper.getInstance()
                        .convertValue(tourMap, object : TypeReference<Tour>() {})

                    this@TourInfoFragment.tour = myTour

                    tour.id = dataSnapshot.key
                    myTour.id = dataSnapshot.key

                    loadName(tour, parentPlace)
                    loadStartButton()
                    loadDescription(tour)
                    loadDuration(tour)
                    tour.arcs = emptyList()
                    // The callback receives an Optional; when it is empty, the map button, list
                    // and count keep their layout defaults.
                    loader.loadTour(tour) { optionalTour ->
                        if (optionalTour.isPresent) {
                            val loadedTour = optionalTour.get()
                            val validPlaces = loadedTour.stepsWithValidPlaces
                            val places = ArrayList<Place>(validPlaces.size)
                            for (step in validPlaces) {
                                // The `!!` throws on a step without a place, so this depends on
                                // stepsWithValidPlaces holding only steps whose place is set.
                                places.add(step.messagePoint.place!!)
                            }
                            loadMapButton(places, parentPlace)
                            loadPlacesList(places)
                            loadPlaceCount(places)
                        }
                    }
                } catch (e: IllegalArgumentException) {
                    Timber.e(e)
                }
            }

            override fun onCancelled(error: DatabaseError) {
                // A cancelled read is only reported to analytics and the screen is left as it is.
                LzCountlyAnalytics.getInstance().recordThrowable(error.toException())
            }
        }
        // Detaches the listener from an earlier view before the new one is stored, so at most one
        // listener stays attached to the query.
        this.listener?.let { this.query?.removeEventListener(it) }
        query.addValueEventListener(listener)
        this.query = query
        this.listener = listener
        return view
    }

    private fun initRecyclerView(view: View) {
        val context: Context = context ?: return
        val recyclerView = view.findViewById<View?>(R.id.places_recycler_view) as RecyclerView

        // hidden until the adapter is set
        recyclerView.visibility = View.INVISIBLE

        // Scrolling snaps the item to the centre over 1000 ms, slowing down at the end.
        val layoutManager = SnappyLinearLayoutManager(context)

        layoutManager.setSnapType(SnapType.CENTER)
        layoutManager.setSnapDuration(1000)
        // snapping scroller's speed curve
        layoutManager.setSnapInterpolator(DecelerateInterpolator())

        recyclerView.layoutManager = layoutManager
        val dividerItemDecoration = DividerItemDecoration(
            context,
            DividerItemDecoration.VERTICAL
        )
        recyclerView.addItemDecoration(dividerItemDecoration)
        // The adapter starts empty and shows no distances; rows arrive later through
        // loadPlacesList and location changes through updateLocation.
        val adapter = PlaceListAdapter(
            context,
            ArrayList(),
            this,
            mLastLocation,
            false
        )
        adapter.sortBy = DynamicOrder.other
        adapter.showDistance = false

        recyclerView.setAdapter(adapter)
        recyclerView.visibility = View.VISIBLE
        this.adapter = adapter
    }

    /**
     * Three outcomes: without location permission the fragment closes with a toast; with a stale
     * fix it requests a fresh one; otherwise it reapplies the stored fix.
     */
    override fun onVisibleAndResumed() {
        super.onVisibleAndResumed()
        val context: Context = context ?: return

        val lazUtils = SoldelioUtils(context)
        if (!lazUtils.checkLocationPermission()) {
            popThis()
            Toast.makeText(context, R.string.error_location_permission_not_granted,
                Toast.LENGTH_LONG).show()
            return
        } else if (!lazUtils.isLocationRecentEnough(mLastLocation, 0)) {
            val lzActivity = lzActivity
            if (lzActivity != null) {
                lzActivity.requestLocationStream(object : LocationStreamListener {
                    override fun onLocationStreamObtained(obs: Observable<LzLocation>) {
                        if (mLocationSubscription == null) {
                            // take(1) ends the stream after the first fix, and errors go to
                            // analytics instead of crashing.
                            mLocationSubscription = obs.take(1)
                                .subscribe(
                                    { location -> onLocationAcquired(location) },
                                    { err ->
                                        LzCountlyAnalytics.getInstance().recordThrowable(err)
                                    })
                        }
                    }
                })
            }
        } else {
            onLocationAcquired(mLastLocation)
        }
    }

    override fun onInvisibleOrPaused() {
        super.onInvisibleOrPaused()
        if (mLocationSubscription != null) {
            // Disposing a pending request and nulling the field lets the next resume subscribe
            // again.
            mLocationSubscription!!.dispose()
        }
        mLocationSubscription = null
    }

    override fun onStop() {
        compositeDisposable.clear()
        super.onStop()
    }

    /**
     * startIndex stays null for guided mode and carries the clicked row's index for manual mode.
     */
    private fun launchTourActivity(mode: TourMode, startIndex: Int? = null) {
        val tour = this.tour ?: return
        val arguments = TourContainerFragment.makeInstanceArguments(tour, mode, startIndex)

        // the extras built for the single backstack activity are handed to the tour holder
        val launchingActivity = parentFragment?.context ?: return
        // The intent is built for SingleBackstackFragmentActivity only to reuse its extras, which
        // are then sent to TourHolderActivity. Without a parent fragment, nothing is launched.
        val tourHolderIntent = SingleBackstackFragmentActivity
            .makeIntent(launchingActivity, TourContainerFragment::class.java, arguments)
            .extras
        val i = Intent(
            launchingActivity,
            TourHolderActivity::class.java
        )
        if (tourHolderIntent != null) {
            i.putExtras(tourHolderIntent)
        }
        startActivity(i)
    }

    private fun loadName(tour: Tour, parentPlace: Place) {
        val context: Context = context ?: return
        val name = view?.findViewById<TextView?>(R.id.tour_name) ?: return
        // A null title falls back to a default string formatted with the parent place's name.
        name.text = tour.title?.toString()
            ?: context.getString(R.string.tour_default_title, parentPlace.name)
    }

    private fun loadDescription(tour: Tour) {
        if (tour.description != null) {
            val desc = view?.findViewById<TextView?>(R.id.tour_description)
            desc?.text = tour.description.toString()
        } else {
            view?.findViewById<TextView?>(R.id.tour_description)?.visibility = View.GONE
        }
    }

    private fun loadStartButton() {
        val button = view?.findViewById<Button?>(R.id.button_start)
        button?.setOnClickListener {
            launchTourActivity(TourMode.GUIDED)
        }
    }

    private fun loadDuration(tour: Tour) {
        val context: Context = context ?: return
        // Missing fields hide their views instead of leaving the layout placeholder text.
        if (tour.duration != null) {
            val duration = view?.findViewById<TextView?>(R.id.tour_duration)
            duration?.text = context.getString(R.string.tour_duration, tour.duration)
        } else {
            view?.findViewById<TextView?>(R.id.tour_duration)?.visibility = View.GONE
        }
    }

    internal fun loadMapButton(allPlaces: List<Place>, parentPlace: Place) {
        val view = view ?: return
        val context: Context = context ?: return
        if (SoldelioUtils.isScreenReaderEnabled(context) || allPlaces.isEmpty()) {
            // hidden while a screen reader is on or when there are no places
            view.findViewById<Button>(R.id.button_map).visibility = View.GONE
            return
        }

        // The click opens a place list fragment with the loaded places and the parent place; the
        // click handler captures the list from this load.
        view.findViewById<Button>(R.id.button_map).setOnClickListener {
            openNewContentFragment(SimplePlaceListFragment.makeInstance(
                allPlaces,
                R.string.loading,
                R.string.tour_places,
                false,
                true,
                false,
                false,
                parentPlace))
        }
    }

    internal fun loadPlacesList(allPlaces: List<Place>) {
        // The adapter is null if initRecyclerView returned early because there was no context.
        val adapter = this.adapter ?: return
        adapter.updatePlaces(allPlaces)
    }

    internal fun loadPlaceCount(allPlaces: List<Place>) {
        val context: Context = context ?: return
        val nPlaces = context.getString(R.string.tour_n_places, allPlaces.size)
        view?.findViewById<TextView?>(R.id.tour_n_places)?.text = nPlaces
    }

    override fun onDestroy() {
        super.onDestroy()

        // Removes the Firebase listener so snapshots stop arriving after destruction, then clears
        // the loader.
        if (listener != null && query != null) {
            query!!.removeEventListener(listener!!)
        }

        loader.clear()
    }

    /* LOCATION CHANGED */
    private fun onLocationAcquired(location: Location) {
        // set copies the fields into the instance the adapter already holds, instead of replacing
        // the reference.
        this.mLastLocation.set(location)
        val adapter = this.adapter
        if (adapter != null) {
            adapter.updateLocation(location)
        }
    }

    override fun listClicked(view: View, place: Place, index: Int) {
        // The row index is used as the tour's start index, which assumes the list keeps the order
        // the loader returned.
        launchTourActivity(TourMode.MANUAL, index)
    }

    companion object {
        const val ARG_TOUR: String = "ARGS_TOUR"
        const val ARG_PARENT_PLACE: String = "ARG_PARENT_PLACE"
        private fun makeArguments(tourID: String, parentPlace: Place): Bundle {
            val out = Bundle()
            out.putString(ARG_TOUR, tourID)
            out.putSerializable(ARG_PARENT_PLACE, parentPlace)
            return out
        }

        /**
         * The tour id and parent place are both put into the arguments, so the check in onCreate
         * passes.
         */
        fun makeInstance(tourID: String, parentPlace: Place): TourInfoFragment {
            val out = TourInfoFragment()
            val arguments = makeArguments(tourID, parentPlace)
            out.arguments = arguments
            return out
        }
    }
}
