/*
 * Shows the favourite places held in the activity's storage as a list, ordered by distance from
 * the user once a location fix is known. While the fragment is started, it subscribes to the
 * storage's favourites stream. Each emission is sorted, handed to the adapter, and then either the
 * list or the empty view is shown. While visible and resumed with location permission, it takes a
 * single fix from the activity's location stream and passes it to the adapter, and later emissions
 * are sorted by that fix. A shared counter reports to analytics when two instances are started at
 * once.
 */
package com.soldelio.ui

import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ProgressBar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soldelio.R
import com.soldelio.data.adapter.PlaceListAdapter
import com.soldelio.data.adapter.PlaceViewHolder
import com.soldelio.data.place.Place
import com.soldelio.data.routing.LzLocation
import com.soldelio.lib.SoldelioUtils
import com.soldelio.lib.LocationStreamListener
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.databasehelper.FavouritesHelper
import com.soldelio.lib.databasehelper.ObjectListListener
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Fragment that lists the user's favourite places, sorted by distance once a location is known.
 * The add button in the toolbar opens [ChooseFavouriteAddMethodFragment].
 */
class FavouritesFragment : BaseLzFragment(), ObjectListListener<Place>, PlaceViewHolder.PlaceListClickListener {

    private var mFavouritesHelper: FavouritesHelper? = null
    private lateinit var adapter: PlaceListAdapter
    /**
     * Set in onStart from the storage stream and disposed in onStop.
     */
    private var favouritesDisposable: Disposable? = null
    /**
     * Holds the one-fix location request; it is disposed in onStop and whenever the fragment
     * becomes invisible or paused.
     */
    private var mLocationSubscription: Disposable? = null
    /**
     * Last fix received from the location stream; while it is null, favourites keep the storage's
     * order.
     */
    private var userLocation: Location? = null
    private var mLastLocation: Location? = null

    /**
     * Looked up on every access through requireView, so reading it before onCreateView or after
     * the view is destroyed throws.
     */
    private val mRecyclerView: RecyclerView
        get() = requireView().findViewById(R.id.favourites_list) as RecyclerView

    private val mProgressBar: ProgressBar
        get() = requireView().findViewById(R.id.progress_bar) as ProgressBar

    private fun attachMenuButtonsListeners(menu: Menu) {
        // The add control is a button inside the item's action view, so the click listener goes on
        // that button rather than on the menu item.
        val btnAdd = menu.findItem(R.id.action_add_favourite).actionView
        if (btnAdd != null) {
            val addPlaceBtn = btnAdd.findViewById<View>(R.id.create_favourite_place) as ImageButton?
            addPlaceBtn?.setOnClickListener { openNewContentFragment(ChooseFavouriteAddMethodFragment.makeInstance()) }
        }
    }

    /**
     * Does not re-sort the current list; it only gives the adapter the fix and refreshes all
     * sections, and the next favourites emission is sorted by this fix.
     */
    internal fun onLocationAcquired(userLocation: Location) {
        this.userLocation = userLocation
        adapter.updateLocation(userLocation)
        adapter.notifyAllSectionsDataSetChanged()
    }

    private fun onPlacesLoaded() {
        mProgressBar.visibility = View.GONE
        // Checked after updatePlaces has filled the adapter, so an empty favourites list shows the
        // android.R.id.empty view in place of the list.
        if (adapter.itemCount == 0) {
            view?.findViewById<View>(android.R.id.empty)?.visibility = View.VISIBLE
            mRecyclerView.visibility = View.GONE
        } else {
            view?.findViewById<View>(android.R.id.empty)?.visibility = View.GONE
            mRecyclerView.visibility = View.VISIBLE
        }
    }

    override fun listClicked(v: View, place: Place, categoryId: Int) {
        openNewContentFragment(PlaceInfoFragment.makeInstance(place))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitle(R.string.favourites)

        setHasOptionsMenu(true)

        setExplorationFeatures(BaseLzActivity.EXPLORATION_FEATURE_ALL, false)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.activity_favourites, menu)
        attachMenuButtonsListeners(menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_favourites, container, false)
    }

    override fun onInvisibleOrPaused() {
        super.onInvisibleOrPaused()
        mLocationSubscription?.dispose()
    }

    override fun onResetView() {
        super.onResetView()
        mRecyclerView.scrollToPosition(0)
    }

    override fun onStart() {
        super.onStart()

        // The counter lives in the companion object and is shared by all instances; a value above
        // 1 means another instance is started and not yet stopped. That case is recorded as an
        // IllegalStateException, and this instance carries on.
        numberOfStartedInstances++
        if (numberOfStartedInstances > 1) {
            LzCountlyAnalytics.getInstance().recordThrowable(IllegalStateException("Another instance of FavouritesFragment was started"))
        }

        // onViewCreated runs before onStart, so the adapter exists before the first emission
        // reaches onObjectLoaded; stream errors are only recorded.
        favouritesDisposable = lzActivity
                ?.lzStorage?.favouritesObservable
                ?.subscribe(
                        {favourites -> onObjectLoaded(favourites)},
                        {err -> LzCountlyAnalytics.getInstance().recordThrowable(err)}
                )
    }

    override fun onStop() {
        mLocationSubscription?.dispose()
        favouritesDisposable?.dispose()
        // Balances the increment in onStart.
        numberOfStartedInstances--
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        context ?: return

        mRecyclerView.layoutManager = LinearLayoutManager(context)
        val divider = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        mRecyclerView.addItemDecoration(divider)
        mRecyclerView.setHasFixedSize(true)

        // Starts with an empty list; places arrive through updatePlaces when the favourites stream
        // emits.
        adapter = PlaceListAdapter(context!!, ArrayList(), this, userLocation, false)
        mRecyclerView.adapter = adapter

    }

    override fun onVisibleAndResumed() {
        super.onVisibleAndResumed()

        context ?: return
        val utils = SoldelioUtils(context!!)

        // Without location permission no fix is requested, and the list stays in storage order
        // unless a fix was already stored.
        if (utils.checkLocationPermission()) {
            mLastLocation?.let {
                // A stored fix that passes the recency check with argument 2 skips the new
                // request.
                if (utils.isLocationRecentEnough(it, 2)) {
                    return
                }
            }
            lzActivity?.requestLocationStream(object : LocationStreamListener {
                override fun onLocationStreamObtained(locationStream: Observable<LzLocation>) {
                    // take(1) completes after the first fix, so each resume asks for at most one
                    // location.
                    mLocationSubscription = locationStream.take(1)
                            .subscribe(
                                    {location -> onLocationAcquired(location) },
                                    {err -> LzCountlyAnalytics.getInstance().recordThrowable(err) }
                            )
                }
            })
        }


    }

    override fun onObjectLoaded(loadedObject: List<Place>?) {
        val places = loadedObject ?: emptyList()
        // A null list is treated as empty, and the distance comparator is built only when a fix is
        // stored.
        val sortedPlaces: List<Place> =
                if (userLocation == null) places
                else places.sortedWith(SoldelioUtils.getDistanceComparator(userLocation!!))
        adapter.updatePlaces(sortedPlaces.toMutableList())
        onPlacesLoaded()
    }

    companion object {
        private const val TAG = "FavouritesFragment"

        private var numberOfStartedInstances = 0
    }
}
