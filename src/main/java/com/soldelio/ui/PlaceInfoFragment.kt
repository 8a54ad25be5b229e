/*
 * onCreate reads the place, tour and link metadata from the arguments. Each time the fragment
 * starts, loadPlaceInfo builds the screen: it initializes every component, inserts property blocks
 * among the fixed sections, wires the direction buttons, and subscribes to the favourite,
 * sub-place and location streams. onStop undoes this through stopComponents, and a generation
 * counter discards readiness reports from earlier loads. A place shared by link is fetched by a
 * dialog that calls back into onPlaceLoaded, and changePlaceTo reuses the same loading path for
 * tour steps. The options menu shows the favourite and sub-place state the streams collect.
 */
package com.soldelio.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Toast
import androidx.recyclerview.widget.DividerItemDecoration
import com.soldelio.R
import com.soldelio.data.BranchPlaceSharingMetadata
import com.soldelio.data.LzProperty
import com.soldelio.data.place.Place
import com.soldelio.data.place.PlaceItem
import com.soldelio.data.routing.LzLocation
import com.soldelio.data.web.Tour
import com.soldelio.databinding.FragmentPlaceInfoBinding
import com.soldelio.lib.FavouriteEvent
import com.soldelio.lib.FirebaseLoggingHelper
import com.soldelio.lib.LocationStreamListener
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.MyConnectionCallback
import com.soldelio.lib.SoldelioUtils
import com.soldelio.lib.cache.LzCache
import com.soldelio.lib.databasehelper.FirebaseDatabaseHelper
import com.soldelio.ui.infocomponent.LoadableComponent
import com.soldelio.ui.infocomponent.OnComponentReadyListener
import com.soldelio.ui.infocomponent.PlaceInfoComponent
import com.soldelio.ui.infocomponent.PropertiesComponent
import com.soldelio.ui.locationsim.LocationSimComponent
import com.soldelio.ui.routing.RoutingFragment
import com.soldelio.ui.routing.RoutingHolderActivity
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.Branch
import io.branch.referral.BranchError
import io.branch.referral.SharingHelper
import io.branch.referral.util.ContentMetadata
import io.branch.referral.util.LinkProperties
import io.branch.referral.util.ShareSheetStyle
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import okhttp3.ResponseBody
import org.parceler.Parcels
import retrofit2.Call
import retrofit2.Response
import timber.log.Timber

/**
 * Shows the information of a place: name, category and distance on top, then its media,
 * description, address and hours, schedule and tour, tracking and entrances, remote assistance,
 * services, rating and related places, with the place's properties placed among them, and buttons
 * to get there. Inside a tour it also shows the tour controls and steps through the tour's places.
 */
class PlaceInfoFragment : BaseLzFragment(), EventRelatedFragment,
    LoadingPlaceProgressDialog.OnPlaceLoadedListener, LocationSimComponent.LocationSimListener {

    /**
     * The place shown; null until a place shared by link has loaded.
     */
    var place: Place? = null
        /**
         * Changed only by onPlaceLoaded and changePlaceTo. Both also write the place back into the
         * arguments, so a recreated fragment starts from the latest place.
         */
        private set

    private var tour: Tour? = null
    private var isGuided = false
    /**
     * -1 outside a tour. Components then get -1 with a null tour.
     */
    private var stepIndex = -1
    private var placeSharingMetadata: BranchPlaceSharingMetadata? = null

    /**
     * Non-null only between onCreateView and onDestroyView. Every method that touches views reads
     * it first and returns when it is null.
     */
    private var binding: FragmentPlaceInfoBinding? = null
    private var menu: Menu? = null
    /**
     * Set from the favourites stream; non-null means the place is a favourite. It decides the star
     * icon, the edit entry, and whether the star removes the favourite or opens the edit screen.
     */
    private var favouritePlace: PlaceItem? = null
    private var hasSubPlaces = false
    /**
     * Built lazily by sharePlace and reused for repeated shares. loadPlaceInfo clears it so a
     * different place gets its own object.
     */
    private var branchUniversalObject: BranchUniversalObject? = null
    /**
     * The latest location fix, used by showHeader to show the distance. It is kept across loads.
     */
    private var lastLocation: LzLocation? = null
    /**
     * Kept in the saved state, so a place view is logged once per screen even across restarts and
     * recreation.
     */
    private var wasPlaceViewNotified = false

    /**
     * Bumped each time the components are (re)initialized, so readiness reported for an earlier
     * place is ignored.
     */
    private var loadGeneration = 0
    /**
     * Readiness reports are posted here, and stopComponents removes every pending post from it.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Holds the stream subscriptions of the current load. stopComponents clears it rather than
     * disposing it, so it stays usable for the next load.
     */
    private val disposables = CompositeDisposable()
    /**
     * The blocks insertProperties added to the container, tracked so removeProperties can stop and
     * remove exactly those views.
     */
    private val propertyComponents = mutableListOf<PropertiesComponent>()

    override val eventId: String?
        get() = arguments?.getString(ARG_EVENT_ID)

    /**
     * Built from the binding on every access, so it is empty once the view is gone and the
     * lifecycle forwarding below does nothing. The order here is the order in which components are
     * initialized.
     */
    private val placeComponents: List<PlaceInfoComponent>
        get() {
            val b = binding ?: return emptyList()
            return listOf(
                b.tourControls,
                b.placeVideo,
                b.placeAudio,
                b.description,
                b.map,
                b.address,
                b.openingHours,
                b.scheduleButton,
                b.tourButton,
                b.tracking,
                b.entrances,
                b.fragmentInfoLowVisionAssistance,
                b.fragmentInfoSignInterpreterAssistance,
                b.services,
                b.rating,
                b.relatedPlaces,
                b.skipFallback,
                b.locationSim
            )
        }

    /**
     * Components that hide until their data has loaded; the progress bar stays until all are
     * ready.
     */
    private val loadableComponents: List<LoadableComponent>
        get() {
            val b = binding ?: return emptyList()
            return listOf(
                b.address,
                b.openingHours,
                b.tourButton,
                b.fragmentInfoLowVisionAssistance,
                b.fragmentInfoSignInterpreterAssistance,
                b.services,
                b.rating
            )
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The title stays empty until showHeader sets the place name.
        setTitle("")

        val args = arguments
        place = args?.getSerializable(ARG_PLACE) as? Place
        placeSharingMetadata = args?.getSerializable(ARG_BRANCH_METADATA) as? BranchPlaceSharingMetadata
        tour = args?.getParcelable<Parcelable>(ARG_TOUR)?.let { Parcels.unwrap<Any>(it) as? Tour }
        isGuided = args?.getBoolean(ARG_IS_GUIDED) ?: false
        // -1 when the argument is absent.
        stepIndex = args?.getInt(ARG_STEP_INDEX, -1) ?: -1

        // With neither a place nor link metadata there is nothing to show, so the screen closes
        // and the rest of the setup is skipped.
        if (place == null && placeSharingMetadata == null) {
            popThis()
            return
        }

        // Restored so a recreated screen doesn't log the same place view again.
        wasPlaceViewNotified = savedInstanceState?.getBoolean(SAVE_STATE_PLACE_NOTIFIED) ?: false
        // Inside a tour the tour screen owns the toolbar.
        setHasOptionsMenu(tour == null)
        setExplorationFeatures(BaseLzActivity.EXPLORATION_FEATURE_ALL, false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val binding = FragmentPlaceInfoBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onDestroyView() {
        // Dropping the binding lets the views be freed, and all view code then turns into no-ops.
        binding = null
        super.onDestroyView()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.activity_place_info, menu)
        this.menu = menu
        // The buttons inside the action views take the clicks, so each one gets its own listener
        // here.
        menu.findItem(R.id.favourite)?.actionView
            ?.findViewById<ImageButton>(R.id.add_to_favourites_button)
            ?.setOnClickListener { onFavouriteClicked() }
        menu.findItem(R.id.share)?.actionView
            ?.findViewById<ImageButton>(R.id.share_place_button)
            ?.setOnClickListener { sharePlace() }
        menu.findItem(R.id.edit_place)?.actionView
            ?.findViewById<ImageButton>(R.id.edit_place_button)
            ?.setOnClickListener { editFavourite() }
        menu.findItem(R.id.search_in_place)?.actionView
            ?.findViewById<ImageButton>(R.id.place_info_searcher_button)
            ?.setOnClickListener {
                place?.id?.let { openNewContentFragment(SearchPlacesFragment.makeInstance(it)) }
            }
        // Applies favourite and sub-place state that may have arrived before the menu existed.
        updateMenu()
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onStart() {
        super.onStart()
        val place = place
        if (place != null) {
            // Runs on every start, because onStop tears the components down.
            loadPlaceInfo(place)
        } else if (placeSharingMetadata != null &&
            childFragmentManager.findFragmentByTag(LOADING_PLACE_DIALOG) == null) {
            // The tag check keeps a restarted fragment from stacking a second loading dialog on
            // one the child fragment manager still holds.
            LoadingPlaceProgressDialog.makeInstance(placeSharingMetadata!!)
                .show(childFragmentManager, LOADING_PLACE_DIALOG)
        }
    }

    override fun onResume() {
        super.onResume()
        placeComponents.forEach { it.onResume() }
    }

    override fun onPause() {
        super.onPause()
        placeComponents.forEach { it.onPause() }
    }

    override fun onStop() {
        super.onStop()
        stopComponents()
    }

    override fun onInvisibleOrPaused() {
        super.onInvisibleOrPaused()
        // Hidden while resumed counts the same as paused for the components.
        placeComponents.forEach { it.onPause() }
    }

    override fun onVisibleAndResumed() {
        super.onVisibleAndResumed()
        placeComponents.forEach { it.onResume() }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(SAVE_STATE_PLACE_NOTIFIED, wasPlaceViewNotified)
    }

    // Place loaded from a shared link

    override fun onPlaceLoaded(place: Place) {
        // Stored in the arguments so that after recreation onCreate finds the place and onStart
        // loads it directly, without the dialog.
        this.place = place
        (arguments ?: Bundle().also { arguments = it }).putSerializable(ARG_PLACE, place)
        activity?.runOnUiThread {
            // Without a view yet, nothing loads here; the next onStart finds the place set and
            // loads it.
            if (isAdded && view != null) loadPlaceInfo(place)
        }
    }

    override fun onPlaceLoadCancelled() {
        // Cancelling the load or failing to load leaves the screen, because there is no place to
        // show.
        popThis()
    }

    override fun onPlaceLoadError() {
        popThis()
    }

    override fun simulatePlace(place: Place) {
        // Hands the place to the activity's exploration service. Nothing happens when there is no
        // activity or service.
        lzActivity?.expService?.setSimulatePlace(place)
    }

    // Tour

    /**
     * Shows another place of the tour in this same screen.
     */
    fun changePlaceTo(place: Place, stepIndex: Int) {
        this.place = place
        this.stepIndex = stepIndex
        (arguments ?: Bundle().also { arguments = it }).apply {
            putSerializable(ARG_PLACE, place)
            putInt(ARG_STEP_INDEX, stepIndex)
        }
        // When the fragment isn't showing, the new place and step are only stored, and the next
        // onStart loads them.
        if (view != null && isAdded) {
            // The old place's subscriptions, property blocks and pending readiness posts go before
            // the new place loads.
            stopComponents()
            loadPlaceInfo(place)
            // The new step starts at the top of the scroll view.
            binding?.nestedScrollView?.scrollTo(0, 0)
        }
    }

    /**
     * Null outside a tour container, and the tour step methods below then do nothing.
     */
    private val tourContainer: TourContainerFragment?
        get() = parentFragment as? TourContainerFragment

    fun stepTourForwards() {
        tourContainer?.stepForwards()
    }

    fun stepTourBackwards() {
        tourContainer?.stepBackwards()
    }

    fun finishTour() {
        tourContainer?.exitTour()
    }

    // Content

    private fun loadPlaceInfo(place: Place) {
        val binding = binding ?: return
        val context = context ?: return
        // Both stopComponents and each new load bump loadGeneration, so a report captured with an
        // older number is dropped.
        val generation = ++loadGeneration
        // The share object belongs to the place, so it is built again on the next share.
        branchUniversalObject = null

        showHeader(place)
        // The Bluetooth notice shows only for places with beacons while Bluetooth is unavailable.
        binding.placeInfoBluetooth.visibility =
            if (place.hasBeacons && !SoldelioUtils(context).isBluetoothAvailable()) View.VISIBLE else View.GONE
        binding.placeInfoBluetooth.text = getString(R.string.bluetooth_enable_request_dialog_message, place.name)

        // Readiness is only acted on after every component was initialized, so a component that
        // reports at once does not end the wait for the others.
        val loadables = loadableComponents
        // A set, so a component that reports twice counts once.
        val ready = mutableSetOf<LoadableComponent>()
        binding.progressBarItems.visibility = if (loadables.isEmpty()) View.GONE else View.VISIBLE
        for (loadable in loadables) {
            loadable.listener = object : OnComponentReadyListener {
                override fun onComponentReady(component: LoadableComponent) {
                    // Posting to the main looper delays the check until this method has returned
                    // and every component has been initialized. With the seven loadables,
                    // onComponentsReady runs when the seventh distinct component reports.
                    handler.post {
                        if (generation != loadGeneration) return@post
                        ready.add(component)
                        if (ready.size == loadables.size) onComponentsReady()
                    }
                }
            }
        }

        val currentTour = tour
        for (component in placeComponents) {
            component.baseFragment = this
            if (currentTour != null) {
                component.initialize(place, currentTour, isGuided, stepIndex)
            } else {
                // Outside a tour, components always get no tour, unguided, step -1, even if the
                // arguments hold other values.
                component.initialize(place, null, false, -1)
            }
        }
        // Simulating a location is for staff only.
        if (lzPreferences?.hasDebug != true) {
            // Shown only when the preferences exist and hasDebug is true.
            binding.locationSim.visibility = View.GONE
        }

        // Missing properties count as an empty list, which still removes the blocks of the
        // previous place.
        insertProperties(place, place.properties.orEmpty())
        setUpDirections(place)
        watchFavourite(place)
        watchSubPlaces(place)
        startLocationUpdates(place)

        if (!wasPlaceViewNotified) {
            // Logged only for a place with an id. The flag is set either way, so no later load of
            // this screen logs a view.
            place.id?.let { FirebaseLoggingHelper(context).logPlaceView(place.parentInstitution ?: "", it) }
            wasPlaceViewNotified = true
        }
    }

    private fun onComponentsReady() {
        val binding = binding ?: return
        // The progress bar hides and each loadable shows itself if its data loaded.
        binding.progressBarItems.visibility = View.GONE
        loadableComponents.forEach { it.showIfSuccessful() }
        // Moves accessibility focus to the place name once the content is complete.
        binding.txtPlaceName.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
    }

    private fun stopComponents() {
        // Invalidates readiness posts already captured by running loads, before the pending posts
        // are removed.
        loadGeneration++
        handler.removeCallbacksAndMessages(null)
        disposables.clear()
        // Components stop before the property blocks are removed.
        placeComponents.forEach { it.onStop() }
        removeProperties()
    }

    private fun showHeader(place: Place) {
        val binding = binding ?: return
        // Hidden first; PlaceToCardAdapter is given the subtitle and may show it again.
        binding.fpiSubtitle.visibility = View.GONE
        PlaceToCardAdapter(
            binding.txtPlaceName,
            binding.txtCategory,
            binding.txtPlaceDistance,
            binding.smallIcon,
            place,
            PlaceToCardAdapter.CATEGORY_IS_FALLBACK_NAME,
            binding.fpiSubtitle
        ).display(lastLocation)
        setTitle(place.name)
    }

    private fun startLocationUpdates(place: Place) {
        lzActivity?.requestLocationStream(object : LocationStreamListener {
            override fun onLocationStreamObtained(stream: Observable<LzLocation>) {
                disposables.add(stream
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ location ->
                        lastLocation = location
                        // The header is redrawn only while the fragment still shows this same
                        // place object, so a fix that arrives after a tour step doesn't redraw the
                        // old header.
                        if (this@PlaceInfoFragment.place === place) showHeader(place)
                    }, { err -> LzCountlyAnalytics.getInstance().recordThrowable(err) }))
            }
        })
    }

    /**
     * Each property goes after the section its listIndex names (in the order below); properties
     * without a valid index go at the end.
     */
    private fun insertProperties(place: Place, properties: List<LzProperty>) {
        // Earlier blocks are removed first, so calling this again never duplicates them.
        removeProperties()
        val binding = binding ?: return
        val context = context ?: return
        val container = binding.placeInfoFragmentContainer
        // listIndex counts into this list, so its order sets where each index places a property.
        val sections = listOf<View>(
            binding.placeTopInfo,
            binding.placeMediaInfo,
            binding.placeAddressAndOpeningHours,
            binding.placeScheduleAndTour,
            binding.placeTrackingAndEntrances,
            binding.placeServicesLayout,
            binding.placeInfoFragmentServices,
            binding.rating,
            binding.relatedPlaces
        )
        // For example, listIndex 0 goes after placeTopInfo, while listIndex 9, -3 or null all go
        // to index 8, after relatedPlaces.
        val byIndex = properties.groupBy { property ->
            property.listIndex?.takeIf { it >= 0 && it < sections.size } ?: sections.size - 1
        }
        // Groups are placed from the highest index down. Each anchor is looked up again with
        // indexOfChild, so an inserted block never shifts where another goes.
        for ((index, group) in byIndex.toSortedMap().entries.reversed()) {
            val component = PropertiesComponent(context).apply {
                baseFragment = this@PlaceInfoFragment
                baseActivity = lzActivity
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                // Descendants of the block never take focus.
                descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            }
            component.place = place
            component.initialize(group)
            component.propertiesList.addItemDecoration(
                DividerItemDecoration(context, LinearLayout.VERTICAL))
            // +1 puts the block right after its section, with one block per index.
            container.addView(component, container.indexOfChild(sections[index]) + 1)
            propertyComponents.add(component)
        }
    }

    private fun removeProperties() {
        val container = binding?.placeInfoFragmentContainer
        for (component in propertyComponents) {
            // Each block is stopped before it leaves the container.
            component.onStop()
            container?.removeView(component)
        }
        propertyComponents.clear()
    }

    private fun setUpDirections(place: Place) {
        val binding = binding ?: return
        // A tour guides the way itself.
        if (tour != null) {
            binding.bottomBar.visibility = View.GONE
            return
        }
        binding.bottomBar.visibility = View.VISIBLE
        // Driving, transit and rides lead to the street; a place inside another place is reached
        // on foot.
        val outdoor = place.parentType != "Place"
        binding.directionsWalk.setOnClickListener { openRouting(place, false) }
        // The accessible walking route is offered only when the place says it has accessible
        // routes.
        binding.directionsWalkAccesibility.visibility = if (place.accessibleRoutes) View.VISIBLE else View.GONE
        binding.directionsWalkAccesibility.setOnClickListener { openRouting(place, true) }
        binding.directionsCar.visibility = if (outdoor) View.VISIBLE else View.GONE
        binding.directionsPublicTransport.visibility = if (outdoor) View.VISIBLE else View.GONE
        binding.directionsUber.visibility = if (outdoor) View.VISIBLE else View.GONE
        binding.directionsCar.setOnClickListener {
            activity?.let { PlaceActivityBottomSheetBuilder(it, place).displayCar() }
        }
        binding.directionsPublicTransport.setOnClickListener {
            activity?.let { PlaceActivityBottomSheetBuilder(it, place).displayPublicTransport() }
        }
        binding.directionsUber.setOnClickListener {
            // The rides list opens over the place's screen, at its place and size.
            val screen = requireView()
            val location = IntArray(2)
            // Fills location with the view's x and y on screen, which the dialog gets along with
            // the view's size.
            screen.getLocationOnScreen(location)
            UberRideSelectionDialog.makeInstance(location[0], location[1], screen.width,
                screen.height, place.location, place.name)
                .show(childFragmentManager, UBER_DIALOG)
        }
    }

    private fun openRouting(place: Place, accessible: Boolean) {
        val context = context ?: return
        val arguments = RoutingFragment.makeArguments(place)
        if (accessible) {
            // The accessible route adds an accessibility level of 1.0 to the routing arguments;
            // plain walking leaves it unset.
            arguments.putDouble("INTENT_ACCESSIBILITY_LEVEL", 1.0)
        }
        // The routing screen runs in its own activity, which reads the fragment class and
        // arguments from these extras.
        val extras = SingleBackstackFragmentActivity.makeIntent(context, RoutingFragment::class.java, arguments).extras
        val intent = Intent(context, RoutingHolderActivity::class.java)
        if (extras != null) {
            // When makeIntent gives no extras, the routing activity starts without them.
            intent.putExtras(extras)
        }
        startActivity(intent)
    }

    // Menu

    private fun watchFavourite(place: Place) {
        val placeId = place.id
        val storage = lzActivity?.lzStorage
        // A place with no id, or an activity without storage, is shown as not a favourite, and the
        // menu is updated at once.
        if (placeId == null || storage == null) {
            favouritePlace = null
            updateMenu()
            return
        }
        disposables.add(storage.getFavouritesObservableForSinglePlace(placeId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ event ->
                favouritePlace = (event as? FavouriteEvent.ADDED)?.place
                updateMenu()
            }, { err -> LzCountlyAnalytics.getInstance().recordThrowable(err) }))
    }

    private fun watchSubPlaces(place: Place) {
        val placeId = place.id
        if (placeId == null) {
            hasSubPlaces = false
            updateMenu()
            return
        }
        disposables.add(LzCache.placesFromParentCache[placeId]
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ places ->
                hasSubPlaces = places.isNotEmpty()
                updateMenu()
            }, { err -> LzCountlyAnalytics.getInstance().recordThrowable(err) }))
    }

    private fun updateMenu() {
        // The menu stays null until onCreateOptionsMenu runs, which never happens inside a tour
        // because the options menu is turned off there. Earlier calls only leave the state for
        // that later call.
        val menu = menu ?: return
        val isFavourite = favouritePlace != null
        menu.findItem(R.id.favourite)?.actionView
            ?.findViewById<ImageButton>(R.id.add_to_favourites_button)?.apply {
                setImageResource(if (isFavourite) R.drawable.ic_star_black_36dp else R.drawable.ic_star_border_black_36dp)
                contentDescription = getString(
                    if (isFavourite) R.string.label_remove_from_favourites else R.string.label_add_to_favourites)
            }
        // Editing is offered only for favourites, and searching only when there are sub-places.
        menu.findItem(R.id.edit_place)?.isVisible = isFavourite
        menu.findItem(R.id.search_in_place)?.isVisible = hasSubPlaces
    }

    private fun onFavouriteClicked() {
        val context = context ?: return
        val favourite = favouritePlace
        if (favourite != null) {
            FirebaseDatabaseHelper().favouritesHelper.removeFavourite(favourite)
            FirebaseLoggingHelper(context).logFavouriteRemove()
            Toast.makeText(context, R.string.message_favourite_removed, Toast.LENGTH_SHORT).show()
        } else {
            // The favourite is named and categorized before it is saved.
            place?.let { openNewContentFragment(PlaceEditionFragment.makeInstance(it)) }
        }
    }

    private fun editFavourite() {
        favouritePlace?.let { openNewContentFragment(PlaceEditionFragment.makeInstance(it)) }
    }

    // Sharing

    private fun buildBranchObject(place: Place, placeId: String): BranchUniversalObject {
        // The metadata carries the place id both on its own and inside a places/ path.
        val contentMetadata = ContentMetadata()
            .addCustomMetadata("action", "placeShare")
            .addCustomMetadata("place_id", placeId)
            .addCustomMetadata("path", "places/$placeId")
        return BranchUniversalObject()
            .setCanonicalIdentifier("place_id_$placeId")
            .setTitle(place.name)
            .setContentDescription(getString(R.string.share_branch_message_body))
            .setContentMetadata(contentMetadata)
            .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
            .also { it.registerView() }
    }

    private fun sharePlace() {
        val context = context ?: return
        val place = place ?: return
        val placeId = place.id
        if (placeId == null) {
            Toast.makeText(context, R.string.error_unknown, Toast.LENGTH_SHORT).show()
            return
        }
        FirebaseLoggingHelper(context).logPlaceShare(placeId)

        // Places from outside Soldelio are stored on the server first, so the link can be opened.
        if (place.source != "Soldelio") {
            lzActivity?.api?.sharePlace(placeId)?.let { call ->
                connectionsManager.enqueue(call, object : MyConnectionCallback<ResponseBody>() {
                    override fun onSuccess(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        super.onSuccess(call, response)
                        Timber.d("Place $placeId stored for sharing")
                    }
                })
            }
        }

        // Reused across shares of the same load; loadPlaceInfo resets it.
        val branchObject = branchUniversalObject ?: buildBranchObject(place, placeId)
        branchUniversalObject = branchObject

        // An empty name gives the default title. A name longer than 25 characters keeps its first
        // 24 plus an ellipsis, so a 30-character name becomes a 25-character title.
        var shareTitle = place.name
        if (shareTitle.isEmpty()) {
            shareTitle = getString(R.string.share_branch_title_default)
        } else if (shareTitle.length > 25) {
            shareTitle = shareTitle.substring(0, 24) + "\u2026"
        }
        val style = ShareSheetStyle(context, shareTitle, getString(R.string.share_branch_message_body))
            .setCopyUrlStyle(android.R.drawable.ic_menu_send,
                R.string.share_branch_copy_link, R.string.share_branch_link_added_to_clipboard)
            .setMoreOptionStyle(android.R.drawable.ic_menu_search, R.string.share_branch_show_more)
            .addPreferredSharingOption(SharingHelper.SHARE_WITH.WHATS_APP)
            .addPreferredSharingOption(SharingHelper.SHARE_WITH.FACEBOOK)
            .addPreferredSharingOption(SharingHelper.SHARE_WITH.EMAIL)
            .addPreferredSharingOption(SharingHelper.SHARE_WITH.MESSAGE)
            .addPreferredSharingOption(SharingHelper.SHARE_WITH.TWITTER)

        // Without an activity the sheet isn't shown, though the share has already been logged and
        // any server request sent.
        val activity = activity ?: return
        branchObject.showShareSheet(activity, LinkProperties().setFeature("sharing"), style,
            object : Branch.BranchLinkShareListener {
                override fun onShareLinkDialogLaunched() {}

                override fun onShareLinkDialogDismissed() {}

                override fun onLinkShareResponse(sharedLink: String?, sharedChannel: String?,
                                                 error: BranchError?) {
                    // Share errors are only logged; the other callbacks do nothing.
                    error?.let { Timber.e("Error sharing place: ${it.message}") }
                }

                override fun onChannelSelected(channelName: String) {}
            })
    }

    companion object {
        const val ARG_PLACE = "place"
        private const val ARG_EVENT_ID = "event_id"
        private const val ARG_TOUR = "tour"
        private const val ARG_IS_GUIDED = "is_guided"
        private const val ARG_STEP_INDEX = "step_index"
        private const val ARG_BRANCH_METADATA = "branch_metadata"
        private const val SAVE_STATE_PLACE_NOTIFIED = "place_notified"
        private const val LOADING_PLACE_DIALOG = "LOADING_PLACE"
        private const val UBER_DIALOG = "UberRideSelectionDialog"

        fun makeInstanceArguments(place: Place): Bundle {
            // Used for a plain place, with no tour or event.
            return Bundle().apply { putSerializable(ARG_PLACE, place) }
        }

        /**
         * For a place shared by link: the place is fetched from the metadata when the screen
         * starts.
         */
        fun makeInstanceArguments(placeSharingMetadata: BranchPlaceSharingMetadata): Bundle {
            return Bundle().apply { putSerializable(ARG_BRANCH_METADATA, placeSharingMetadata) }
        }

        fun makeInstance(place: Place): PlaceInfoFragment {
            val fragment = PlaceInfoFragment()
            fragment.arguments = makeInstanceArguments(place)
            return fragment
        }

        /**
         * The place as seen from an event; the event id is handed on to what the place opens.
         */
        fun makeInstance(place: Place, eventId: String?): PlaceInfoFragment {
            val fragment = PlaceInfoFragment()
            fragment.arguments = makeInstanceArguments(place).apply {
                // The event id is stored only when present, and eventId reads it back.
                eventId?.let { putString(ARG_EVENT_ID, it) }
            }
            return fragment
        }

        /**
         * A place as a step of a tour; isGuided tells a guided tour from a manual one.
         */
        fun makeInstance(place: Place, tour: Tour, isGuided: Boolean, stepIndex: Int): PlaceInfoFragment {
            val fragment = PlaceInfoFragment()
            fragment.arguments = makeInstanceArguments(place).apply {
                // The tour is wrapped with Parceler here and unwrapped in onCreate.
                putParcelable(ARG_TOUR, Parcels.wrap(tour))
                putBoolean(ARG_IS_GUIDED, isGuided)
                putInt(ARG_STEP_INDEX, stepIndex)
            }
            return fragment
        }
    }
}
