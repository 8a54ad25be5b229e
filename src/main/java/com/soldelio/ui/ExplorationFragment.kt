/*
 * Drives the main exploration screen: a top card for the latest announcement, a category list,
 * status banners for Bluetooth, Wi-Fi and network, and optional debug readouts. Announcements
 * reach onAnnouncement from onResume, restored state or outside callers; it picks the card layout
 * by announcement type and starts async lookups for a parent event, a parent place, a location
 * stream and the compass switch. Each async result is kept as a disposable and is disposed on the
 * next announcement or in onPause, so results for an old place cannot write to the card. onResume
 * and onPause register and unregister the bus, broadcast receivers and the network callback, and
 * the country-driven pipelines refill the category list. The toolbar menu is installed on each
 * onVisibleAndResumed and removed in onInvisibleOrPaused.
 */
package com.soldelio.ui

import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanFilter
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.LayerDrawable
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import android.provider.Settings
import android.speech.tts.TextToSpeech
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.view.MenuProvider
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.DividerItemDecoration

import com.google.android.material.snackbar.Snackbar
import com.google.common.base.Optional
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.reflect.TypeToken
import com.soldelio.R
import com.soldelio.data.CurrentCountryViewModel
import com.soldelio.data.LocationAcquiredFromGeocoding
import com.soldelio.data.LocationAcquiredFromIndoorPlace
import com.soldelio.data.LocationAcquisitionEntry
import com.soldelio.data.adapter.ExplorationCategoriesAdapter
import com.soldelio.data.place.CustomCategory
import com.soldelio.data.place.DynamicCategory
import com.soldelio.data.place.DynamicCategoryType
import com.soldelio.data.place.Place
import com.soldelio.data.place.PlaceCategory
import com.soldelio.data.place.PlaceItem
import com.soldelio.data.place.SpecialCategory
import com.soldelio.data.place.StaticCategory
import com.soldelio.data.routing.LzLocation
import com.soldelio.data.web.Beacon
import com.soldelio.data.web.Event
import com.soldelio.data.web.MessagePoint
import com.soldelio.lib.BusSingleton
import com.soldelio.lib.FirebaseLoggingHelper
import com.soldelio.lib.SoldelioApp
import com.soldelio.lib.SoldelioUtils
import com.soldelio.lib.LocationStreamListener
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.LzPreferences
import com.soldelio.lib.safeLet
import com.soldelio.lib.beacons.BeaconLocationProvider
import com.soldelio.lib.beacons.BeaconSimService
import com.soldelio.lib.beacons.IndoorLoggingHelper
import com.soldelio.lib.cache.LzCache
import com.soldelio.lib.exploration.Announcement
import com.soldelio.lib.exploration.BeaconHelper
import com.soldelio.lib.exploration.ExplorationScopeListener
import com.soldelio.lib.exploration.ExplorationService
import com.soldelio.lib.exploration.GenericAnnouncement
import com.soldelio.lib.exploration.LocationAcquisitionOperation
import com.soldelio.lib.exploration.MessagePointAnnouncement
import com.soldelio.lib.exploration.PlaceAnnouncement
import com.soldelio.lib.exploration.TTSLibraryBuilder
import com.soldelio.lib.exploration.VehicleAnnouncement
import com.soldelio.lib.exploration.scope.ExplorationScope
import com.soldelio.lib.tts.TTSLibrary

import timber.log.Timber

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.ReplaySubject

import java.util.ArrayList
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import com.squareup.otto.Subscribe

/**
 * Main exploration screen: shows the current announcement, the category list and debug info.
 */
class ExplorationFragment : BaseLzFragment(),
    ExplorationCategoriesAdapter.IListClickListener,
    MyLocationLoadingDialog.OnNewLocationListener,
    SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Posts to the looper of the thread that builds the fragment, or to the main looper when that
     * thread has none; innerListener uses it to clear and then restore the title.
     */
    private val mHandler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
    /**
     * Remote-config switch read in onCreate; when true, the accessible-places category stays
     * hidden even if the cache reports accessible places.
     */
    private var removeAccessiblePlaces = false

    /**
     * Last announcement shown on the card; kept so onResume and onViewStateRestored can redraw it,
     * and saved in onSaveInstanceState so it survives recreation.
     */
    private var currentAnnouncement: Announcement? = null

    /**
     * Read when the Bluetooth alert is tapped; if it is null the tap opens no dialog.
     */
    var cachedPlace: Place? = null

    /**
     * Rebuilt by setupCategoryList whenever the list switches between grid and list layout, so the
     * other pipelines reach it through a nullable reference.
     */
    private var categoriesAdapter: ExplorationCategoriesAdapter? = null

    /**
     * Indefinite snackbar shown on TTS init failure, held so onTtsInitReady can dismiss it.
     */
    private var mSnackbar: Snackbar? = null

    /**
     * Holds both subscriptions to the location stream that loadClosePlace opens; disposed on each
     * new announcement and in onPause.
     */
    private var mLocationSubscription: Disposable? = null
    /**
     * Pending parent-place cache lookup, disposed before a new announcement is drawn so a late
     * result cannot relabel the card.
     */
    private var parentPlaceDisposable: Disposable? = null

    /**
     * Guards the Wi-Fi receiver so it is registered at most once per onResume and unregistered
     * only if registered.
     */
    private var registeredForWiFi = false
    /**
     * Events for the current country; tryLoadParentEvent searches this list, and a non-empty list
     * enables the events category.
     */
    private var events: List<Event> = emptyList()
    /**
     * Replays only the latest country, so the pipelines that onResume subscribes after the view
     * model has emitted still get that country.
     */
    private var countrySubject = ReplaySubject.create<MainActivity.CurrentCountry>(1)

    /**
     * Subscriptions made in onResume; cleared rather than disposed in onPause so the same
     * container can take new subscriptions on the next resume.
     */
    var otherDisposables: CompositeDisposable = CompositeDisposable()
    /**
     * Location acquisition in progress; created by myLocation or rebuilt from saved state, and the
     * target of the three acquisition callbacks.
     */
    private var currentLocationAcquisitionOperation : LocationAcquisitionOperation? = null

    /**
     * Id of the event matched by tryLoadParentEvent, passed to PlaceInfoFragment when the top card
     * is tapped; reset to null on every lookup.
     */
    private var eventId: String? = null
    /**
     * Remote-config flag that forces the events category on even when there are no events.
     */
    private var showEventsRemoteConfig: Boolean = false
    /**
     * Last answer from the accessible-places check, kept so a rebuilt adapter can be set to the
     * same state.
     */
    private var showAccessiblePlacesItem: Boolean = false

    /**
     * Subscription that keeps the pause button icon in step with exploration status; disposed
     * before a new menu is built and in onInvisibleOrPaused.
     */
    private var menuDisposable: Disposable? = null

    /**
     * Added in onVisibleAndResumed and removed in onInvisibleOrPaused, so the menu exists only
     * while the fragment is shown.
     */
    private val menuProvider = object : MenuProvider {

        override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
            menuInflater.inflate(R.menu.fragment_exploration, menu)
            val item = menu.findItem(R.id.action_pause)
            attachMenuButtonsListeners(menu)

            lzActivity?.let { activity ->
                menuDisposable?.dispose()
                // Waits for the first true from explorationConnectedStream; if the stream
                // completes without one, switchIfEmpty falls back to its first value of any kind,
                // and every emission of the mapped stream then redraws the pause button.
                menuDisposable = activity.explorationConnectedStream
                    .filter { it }
                    .take(1)
                    .switchIfEmpty(ObservableSource<Boolean> { observer ->
                        activity.explorationConnectedStream
                            .take(1)
                            .subscribe(observer)
                    }).switchMap(ExplorationStatusMapper(activity)).subscribe({
                        updatePauseMenuItem(item)
                    }, {
                        Timber.d(it, "Failed to wait for exploration status")
                    })
            }
        }

        override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
            // The menu items use custom action views with their own click listeners, so no
            // selection is consumed here.
            return false;
        }
    }

    /**
     * Subscriptions made for the debug panel; updateDebugVisibility disposes them before making
     * new ones, so toggling debug does not stack them.
     */
    internal var debugDisposables: MutableList<Disposable> = ArrayList()
    /**
     * TTS event subscriptions from onCreate and onVisibleAndResumed; cleared only in onDestroy, so
     * they outlive the view.
     */
    private val ttsDisposable = CompositeDisposable()

    /**
     * Set by the pause button; loadClosePlace reads it to pick the grey thumbnail and the inactive
     * background.
     */
    var explorationStopped = false

    /**
     * Starts true and is set false the first time the vehicle warning runs, so it plays at most
     * once per fragment instance.
     */
    private var showVehicleWarning = true

    /**
     * Whether the app was recently started from the splash screen.
     */
    private fun comingFromSplash(): Boolean {
        return SplashActivity.checkRecentlyStarted()
    }

    /**
     * Emit a message to the accessibility service. This is used for talkback users, to
     * announce additional information.
     *
     * @param message The message to speak
     */
    private fun emitAccessibilityEventMessage(message: String) {
        // When the view is gone the message is dropped and nothing is announced.
        val emitterView = accessibilityEventEmitterView
        if (emitterView != null) {
            @Suppress("DEPRECATION")
            emitterView.announceForAccessibility(message)
        }
    }

    /**
     * Wires the custom action views of the four menu items; each lookup goes through actionView
     * and findViewById, so a missing view leaves that item without a listener.
     */
    private fun attachMenuButtonsListeners(menu: Menu) {
        val pauseItem = menu.findItem(R.id.action_pause)

        pauseItem.actionView?.let { actionView ->
            val button = actionView.findViewById<ImageButton>(R.id.my_pause_button)
            button?.setOnClickListener {
                val ttsLibrary = lzActivity?.lzApplication?.appTTS
                // The button toggles: when exploration is not running it resumes and says so,
                // otherwise it pauses and speaks the stop message only once the pause call's then
                // block runs.
                if (!ExplorationService.isExplorationRunning()) {
                    lzActivity?.resumeAnnouncements()
                    context?.let {
                        val logger = FirebaseLoggingHelper(it)
                        logger.logExplorationStarted(true)
                    }
                    ttsLibrary?.speakMe(
                        getString(com.soldelio.R.string.exploration_resumed)
                    )
                    explorationStopped = false
                } else {
                    // Here the spoken message waits on the pause result, while explorationStopped
                    // is set at once.
                    lzActivity?.pauseAnnouncements()
                        ?.then {
                            ttsLibrary?.speakMe(
                                getString(com.soldelio.R.string.exploration_stopped)
                            )
                        }
                    explorationStopped = true
                    context?.let {
                        val logger = FirebaseLoggingHelper(it)
                        logger.logExplorationStopped(true)
                        // Pausing also asks BeaconHelper to turn Bluetooth off; resuming does not
                        // turn it back on here.
                        BeaconHelper.getInstance()?.turnOffBluetooth()
                    }
                }
            }
        }

        val locationItem = menu.findItem(R.id.where_i_am)
        locationItem.actionView?.let { actionView ->
            val button = actionView.findViewById<ImageButton>(R.id.where_i_am_button)
            button?.setOnClickListener {
                // Reading myLocation starts a location acquisition; the getter has side effects
                // and no value.
                myLocation
            }
        }

        val searchItem = menu.findItem(R.id.search)
        searchItem.actionView?.let { actionView ->
            val button = actionView.findViewById<ImageButton>(R.id.menu_search_item_button)
            button?.setOnClickListener {
                context?.let {
                    val logger = FirebaseLoggingHelper(it)
                    logger.logAppSectionContent("search")
                }
                openNewContentFragment(SearchFragment.makeInstance(
                    PlaceInfoFragment::class.java,
                    "place",
                    null))
            }
        }

        val filterItem = menu.findItem(R.id.action_filter)
        filterItem.actionView?.let { actionView ->
            val button = actionView.findViewById<ImageButton>(R.id.menu_action_filter_button)
            button?.setOnClickListener {
                openNewContentFragment(CategoryFilterFragment.makeInstance())
            }
        }
    }

    /**
     * The click is handled only once the activity supplies an exploration scope; a fragment
     * detached by then ignores it.
     */
    override fun listClicked(v: View, index: Int) {
        val activity = activity as BaseLzActivity
        activity.requestExplorationScope(object : ExplorationScopeListener {
            override fun onExplorationScope(explorationScope: ExplorationScope) {
                if (!isAdded) {
                    return
                }

                val locationEnabled = explorationScope.isLocationDeviceEnabled()
                val hasInternet = SoldelioUtils(v.context).isConnectedToInternet()
                val context = requireContext()
                val logger = FirebaseLoggingHelper(context)

                // Location on and internet up opens the category. Location off shows the location
                // dialog if needed and opens the category only when that returns true. Location on
                // but no internet shows a toast.
                if (locationEnabled && hasInternet) {
                    logger.logPropertyClick("open_places", null)
                    openCategory(index)
                } else if (!locationEnabled) {
                    // Hosted by the activity: opening the category replaces this fragment.
                    val requested = explorationScope.requestLocationDialogIfNeeded(
                        requireActivity().supportFragmentManager, false)

                    if (requested) {
                        logger.logPropertyClick("open_places", null)
                        openCategory(index)
                    }
                } else {
                    Toast.makeText(this@ExplorationFragment.context,
                        R.string.error_no_internet,
                        Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    private fun openCategory(position: Int) {
        // position indexes the adapter's current list, which can differ from the initial list
        // after dynamic categories are added.
        val category = categoriesAdapter!!.getCurrentCategories()[position]
        val nextOrFallbackFragment =
            if (category is SpecialCategory) {
                // The when over SpecialCategory names every value, so a new value must get a
                // fragment here.
                when(category) {
                    SpecialCategory.RecentlyAnnounced ->
                        RecentPlacesFragment.makeInstance()
                    SpecialCategory.Event ->
                        EventsByDateFragment.makeInstance()
                    SpecialCategory.AccessiblePlace ->
                        InstitutionsFragment.makeInstance()
                }
            } else if (category is DynamicCategory) {
                // Dynamic categories of the institution type open an institution list; every other
                // dynamic type opens a place list sorted by the category's sortBy.
                if (category.type == DynamicCategoryType.institution) {
                    CategoryInstitutionsFragment.makeInstance(category.id,
                        category.title.toString())
                } else {
                    PlacesFragment.makeCustomInstance(
                        category.id,
                        category.title.toString(),
                        category.sortBy
                    )
                }
            } else {
                // Any category that is neither special nor dynamic is taken to be a
                // StaticCategory; another subtype would fail this cast.
                PlacesFragment.makeInstance(category.id, (category as StaticCategory).nameResId)
            }

        // The fragment must live inside a BackstackHostFragment, because the cast fails for any
        // other parent.
        val backstackFragment = parentFragment as BackstackHostFragment
        backstackFragment.openNewContentFragment(nextOrFallbackFragment)
        // Logging runs only when the adapter has an event name for the position and a context is
        // attached.
        safeLet(categoriesAdapter?.getEventNameFor(position), context) { name, context ->
            FirebaseLoggingHelper(context).logCategorySelection(name)
        }
    }

    /**
     * Load attributes and properties of the current playing location object.
     *
     * @param closePlace the current location object
     */
    private fun loadClosePlace(closePlace: Place) {
        // Returns before touching views when detached or when the view is gone, since every view
        // getter reads view.
        val context = context ?: return

        if (view == null) {
            return
        }

        // Matches the place's generalCategory with a PlaceCategory id; an unknown id leaves only
        // the plain logo thumbnail set just below.
        val category = PlaceCategory.values()
            .firstOrNull { it.id == closePlace.generalCategory }

        thumbnail?.setImageResource(
            if (explorationStopped) {
                R.drawable.isotipo_gris
            } else {
                R.drawable.isotipo
            }
        )

        if (category != null) {
            val backgroundDrawableResId =
                if (explorationStopped) {
                    com.soldelio.R.drawable.exploration_fragment_item_inactive
                } else {
                    com.soldelio.R.drawable.exploration_fragment_item_active
                }

            // Both drawables are mutated so the white tint and the swapped layer affect only this
            // copy, not other users of the same resource.
            val drawable = AppCompatResources.getDrawable(context, backgroundDrawableResId)
                ?.mutate() as LayerDrawable?

            val categoryDrawable = AppCompatResources.getDrawable(context, category.imageResource)
                ?.mutate()

            // The category icon, tinted white, replaces the main_drawable layer of the active or
            // inactive background, and the result becomes the thumbnail.
            if (drawable != null && categoryDrawable != null) {
                categoryDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
                drawable.setDrawableByLayerId(R.id.main_drawable, categoryDrawable)
                thumbnail?.setImageDrawable(drawable)
            }
        }

        // Parent lookup order: a current event wins, then a parent place, and only if both fail is
        // the parent row hidden.
        if (!tryLoadParentEvent(closePlace)) {
            if (!tryLoadParentPlace(closePlace)) {
                hideParentPlace()
            }
        }

        val utils = SoldelioUtils(context)
        // Without location permission no stream is requested, so the card gets no distance updates
        // and the compass switch is not loaded here.
        if (utils.checkLocationPermission()) {
            lzActivity?.requestLocationStream(object : LocationStreamListener {
                override fun onLocationStreamObtained(stream: Observable<LzLocation>) {
                    // Two subscriptions share one disposable: PlaceCardLocationListener follows
                    // every fix, while take(1) loads the compass switch once after the first fix.
                    mLocationSubscription = CompositeDisposable(stream.subscribe(PlaceCardLocationListener(this@ExplorationFragment, closePlace)), stream
                        .take(1)
                        .subscribe({
                            tryLoadCompassFeature(closePlace)
                        }, { errorText ->
                            Timber.d(errorText, "Got error while getting location stream")
                        }))
                }
            })
        }
    }

    /**
     * Returns true and fills the parent row when a current event matches the place; the UI work is
     * posted to the UI thread while the result is returned at once.
     */
    private fun tryLoadParentEvent(
        place: Place
    ): Boolean {
        // Cleared first so a place with no event never keeps the event id of the previous place.
        eventId = null
        val parentId = place.parentId
        val parentEventContainer = view?.findViewById<View>(R.id.parent_place_container)
        val parentEventName = view?.findViewById<TextView>(R.id.parent_place)

        // The first event that is happening now and matches by event id equal to parentId, by
        // event placeId equal to the place id, or by a service place listing the place id wins.
        // For example, an event whose servicePlaces include the place's id matches even with a
        // different parentId.
        val event = events.find { item ->
            if (!item.isHappening()) {
                return@find false
            }

            // Attempt by ID
            if (item.id != null && item.id == parentId) {
                return@find true
            }

            // Attempt by place ID
            if (item.placeId == place.id && place.id != null) {
                return@find true
            }

            // Attempt by service places
            val servicePlaces = item.servicePlaces
            if (servicePlaces?.isNotEmpty() == true) {
                for (servPlace in servicePlaces) {
                    val places = servPlace.places

                    if (places?.contains(place.id) == true) {
                        return@find true
                    }
                }
            }

            return@find false
        }

        // No matching event leaves eventId null and lets the caller try a parent place instead.
        event ?: return false

        activity?.runOnUiThread {
            val context = context ?: return@runOnUiThread
            parentEventContainer?.visibility = View.VISIBLE
            parentEventName?.text = event.title.toString()
            parentEventName?.contentDescription =
                context.getString(R.string.you_are_on_event, event.title.toString())

            // An event without an id is still shown as the parent but gets no click action.
            event.id?.let { id ->
                parentEventContainer?.setOnClickListener {
                    FirebaseLoggingHelper(context).logAppSectionContent("sub_card")
                    openNewContentFragment(EventInfoFragment.makeInstance(id))
                }
            }
        }
        // Set at once, before the posted UI block runs, so a tap on the top card can already pass
        // this event id.
        eventId = event.id
        return true
    }

    /**
     * Loads the parent item of the current playing location, if there is one.
     *
     * @param locationPoint the current playing location object
     */
    private fun tryLoadParentPlace(
        locationPoint: MessagePoint
    ): Boolean {
        // Message points delegate to their parentPlace.
        return tryLoadParentPlace(locationPoint.parentPlace)
    }

    private fun tryLoadParentPlace(place: Place): Boolean {
        val parentType = place.parentType?.lowercase(Locale.US)
        // parentType is compared case-insensitively with "place", so "Place" and "PLACE" both
        // pass, while a null or other type returns false and lets the caller hide the row.
        if (parentType != "Place".lowercase(Locale.US)) {
            // cannot load parent
            return false
        }

        val placeId = place.parentId ?: return false
        // Returns true whenever a parent id is present; whether a place is found is decided later
        // by the cache lookup.
        return tryLoadParentPlace(placeId)
    }

    private fun tryLoadCompassFeature(place: Place) {
        // Only places marked accessibleWithCompass show the switch; otherwise its earlier
        // visibility is left as it was.
        if (!place.accessibleWithCompass) {
            return
        }

        compassContainer?.visibility = View.VISIBLE
        compassButton?.visibility = View.VISIBLE
        // The listener is removed before the switch is set from the service state, so that
        // programmatic change does not call toggleCompassNavigation.
        compassButton?.setOnCheckedChangeListener(null)
        setCompassNavigationSwitch()

        compassButton?.setOnCheckedChangeListener { _: CompoundButton, isChecked: Boolean ->
            Timber.d("Switch checked changed to " + isChecked)
            lzActivity?.toggleCompassNavigation(place)
        }
    }

    private fun setCompassNavigationSwitch() {
        val activity = lzActivity
        val expService = activity?.expService
        // Reads as off when there is no activity or exploration service.
        val isEnabled = expService?.isCompassActive() ?: false
        compassButton?.isChecked = isEnabled
    }

    /**
     * Hides the row and drops its old click action, then fills it when the cached place arrives;
     * it always returns true because the result is async.
     */
    private fun tryLoadParentPlace(parentId: String): Boolean {
        val parentNameContainer = view?.findViewById<View>(R.id.parent_place_container)
        val parentName = view?.findViewById<TextView>(R.id.parent_place)

        activity?.runOnUiThread {
            parentNameContainer?.visibility = View.GONE
            parentNameContainer?.setOnClickListener(null)
        }

        // Stored so onAnnouncement and onPause can dispose the lookup before a stale result
        // reaches the views.
        parentPlaceDisposable = LzCache.placeCache.get(
            parentId
        ).subscribe({ optional: Optional<Place> ->
            if (optional.isPresent) {
                val placePrime = optional.get()
                activity?.runOnUiThread {
                    val context = context ?: return@runOnUiThread
                    parentName?.text = placePrime.name
                    parentName?.contentDescription =
                        context.getString(R.string.you_are_in_place, placePrime.name)
                    parentNameContainer?.setOnClickListener {
                        FirebaseLoggingHelper(context).logAppSectionContent("sub_card")
                        openNewContentFragment(PlaceInfoFragment.makeInstance(placePrime))
                    }
                    parentNameContainer?.visibility = View.VISIBLE
                    Timber.d("Try to load the compass feature. From tryLoadParentPlace")
                    // Once the parent place is known, the compass switch is also checked against
                    // the parent, so a parent with compass support shows it even when the child
                    // does not.
                    tryLoadCompassFeature(placePrime)
                }
            } else {
                activity?.runOnUiThread {
                    parentNameContainer?.visibility = View.GONE
                }
            }
        }) { error -> Timber.d(error, "Failed while getting parent place") }
        return true
    }

    /**
     * Hides the view showing the parent item of the current playing location object.
     */
    private fun hideParentPlace(): Boolean {
        // Returns true so it can end the parent-lookup chain like the other lookups.
        val parentNameContainer = view?.findViewById<View>(R.id.parent_place_container)
        parentNameContainer?.visibility = View.GONE
        return true
    }

    /**
     * Draws the card for one announcement after dropping the lookups and location stream of the
     * last one; it returns at once when the fragment is detached.
     */
    fun onAnnouncement(currentAnnouncement: Announcement) {
        val context = context ?: return
        parentPlaceDisposable?.dispose()
        parentPlaceDisposable = null
        mLocationSubscription?.dispose()

        if (currentAnnouncement is PlaceAnnouncement) {
            loadClosePlace(((currentAnnouncement as PlaceAnnouncement)).place)
        } else if (currentAnnouncement is MessagePointAnnouncement) {
            // A message point tied to a place is drawn as that place; one without a place shows
            // only its title and its parent place, with category and distance hidden.
            if (((currentAnnouncement as MessagePointAnnouncement)).messagePoint.place != null) {
                loadClosePlace(((currentAnnouncement as MessagePointAnnouncement)).messagePoint.place!!)
            } else {
                tryLoadParentPlace(((currentAnnouncement as MessagePointAnnouncement)).messagePoint)
                explorationName?.text = currentAnnouncement.getTitle(context)
                explorationCategory?.text = ""
                explorationDistance?.text = ""
                explorationDistance?.contentDescription = ""
                explorationCategory?.visibility = View.GONE
                explorationDistance?.visibility = View.GONE
            }
        } else if (currentAnnouncement is VehicleAnnouncement) {
            explorationName?.text = currentAnnouncement.getTitle(context)
            explorationCategory?.text = ""

            // Vehicle cards show the vehicle distance, formatted into a display text and a
            // separate spoken description.
            val distance = currentAnnouncement.vehicle.distance
            val utils = SoldelioUtils

            val formattedDistance = utils.getFormattedDistance(requireContext(), distance)
            explorationDistance?.text = formattedDistance.first
            explorationDistance?.contentDescription = formattedDistance.second

            explorationCategory?.visibility = View.GONE
            explorationDistance?.visibility = View.VISIBLE

            // A drawable of 0 means no image, so the thumbnail is cleared to transparent.
            if (currentAnnouncement.drawable != 0) {
                thumbnail?.setImageResource(currentAnnouncement.drawable)
            } else {
                thumbnail?.setImageResource(android.R.color.transparent)
            }
        } else if (currentAnnouncement is GenericAnnouncement) {
            explorationName?.text = currentAnnouncement.getTitle(context)

            // A generic announcement fully replaces the card only when nothing was shown before;
            // its title always replaces the card title.
            if (this.currentAnnouncement == null) {
                hideParentPlace()
                explorationCategory?.text = ""
                explorationDistance?.text = ""
                explorationDistance?.contentDescription = ""
                explorationCategory?.visibility = View.GONE
                explorationDistance?.visibility = View.GONE

                if (currentAnnouncement.drawable != 0) {
                    thumbnail?.setImageResource(currentAnnouncement.drawable)
                } else {
                    thumbnail?.setImageResource(android.R.color.transparent)
                }
            } else if (this.currentAnnouncement !is GenericAnnouncement) {
                onAnnouncement(this.currentAnnouncement!!)
            }
        }

        // Stored last, so the GenericAnnouncement branch above can still compare with the previous
        // announcement.
        this.currentAnnouncement = currentAnnouncement
    }

    /**
     * Shows the last message point in the debug view.
     */
    fun onMessagePoint(mp: MessagePoint) {
        context?.let { context ->
            val prefs = LzPreferences(context)
            // Debug readouts update only while the debug preference is on.
            if (!prefs.hasDebug) {
                return@let
            }

            activity?.runOnUiThread {
                view?.findViewById<TextView>(R.id.beacon)?.let { beaconView ->
                    beaconView.text = String.format("(%s - %.2f) %s ",
                        mp.id!!,
                        mp.detectionRadius,
                        mp.place?.name ?: "")
                }
            }
        }
    }

    /**
     * Shows the given location in the debug view.
     */
    fun showLocation(loc: LzLocation) {
        activity?.runOnUiThread {
            view?.findViewById<TextView>(R.id.location_source)?.text =
                context?.getString(R.string.beacon_and_lz_location,
                    loc.latitude, loc.longitude, loc.building,
                    loc.floor, loc.provider)
        }
    }

    /**
     * Fills the debug beacon list, sorted by beacon id, with at most seven lines; a beacon with no
     * message point shows a detection radius of 1.5.
     */
    fun onBeaconList(beaconList: List<Beacon>) {
        context?.let { context ->
            val prefs = LzPreferences(context)
            if (!prefs.hasDebug) {
                // let is inline, so this return leaves onBeaconList itself.
                return
            }

            val results = beaconList
                .sortedBy { it.id }
                .map { beacon ->
                    String.format("(%s - %s) D %.2f %s",
                        beacon.id!!, beacon.messagePoint?.detectionRadius ?: 1.5, beacon.distance,
                        beacon.messagePoint?.place?.name
                            ?: beacon.messagePoint?.getAnnouncementString() ?: ""
                    )
                }

            val chopped = results.take(7)

            activity?.runOnUiThread {
                view?.findViewById<TextView>(R.id.beacon_list)?.text = chopped.joinToString("\n")

                // The last beacon seen by BeaconLocationProvider goes to its own debug line with
                // its parent place and floor.
                BeaconLocationProvider
                    .instance
                    .lastBeacon
                    ?.let { beacon ->
                        activity?.runOnUiThread {
                            val lastReadBeacon = view?.findViewById<TextView>(R.id.last_read_beacon)
                            lastReadBeacon?.text =
                                this@ExplorationFragment.context?.getString(
                                    R.string.last_read_beacon, beacon.id,
                                    beacon.parentPlace, beacon.floor)
                        }
                    }
            }
        }
    }

    /**
     * Undoes what onResume set up, in the same lifecycle pair, so that the next resume can
     * register each piece again.
     */
    override fun onPause() {
        super.onPause()

        BusSingleton.getInstance().unregister(this)

        if (registeredForWiFi) {
            activity?.unregisterReceiver(mWifiStateChangedReceiver)
            registeredForWiFi = false
        }

        mBluetoothChangeReceiver?.let {
            activity?.unregisterReceiver(it)
        }

        mLocationSubscription?.dispose()
        mLocationSubscription = null
        parentPlaceDisposable?.dispose()
        parentPlaceDisposable = null
        // clear keeps the container usable for the subscriptions made on the next onResume.
        otherDisposables.clear()

        val connectivityManager = ContextCompat.getSystemService(
            requireContext(), ConnectivityManager::class.java) as ConnectivityManager
        // The callback was registered with requestNetwork in onResume and must be unregistered
        // before it can be requested again.
        connectivityManager.unregisterNetworkCallback(networkCallback)
    }

    override fun onResume() {
        super.onResume()

        // The bus delivers onTracking only between this register and the unregister in onPause.
        BusSingleton.getInstance().register(this)

        val connectivityManager = ContextCompat.getSystemService(
            requireContext(), ConnectivityManager::class.java)
        // Network changes reach the subject from networkCallback; the subscription below turns
        // each value into the connection banner on the main thread.
        connectivityManager?.requestNetwork(networkRequest, networkCallback)

        networkStatusObservable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ connectivityStatus ->
                showConnectionWarning(connectivityStatus)
            }, {
                Timber.d(it, "While running networkStatusObservable")
            }).addTo(otherDisposables)

        if (!registeredForWiFi) {
            // From Android 13 on, a runtime receiver must say whether it is exported; both
            // receivers are registered as not exported there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity?.registerReceiver(mWifiStateChangedReceiver,
                    IntentFilter("android.net.wifi.WIFI_STATE_CHANGED"),
                    Context.RECEIVER_NOT_EXPORTED)
            } else {
                activity?.registerReceiver(mWifiStateChangedReceiver,
                    IntentFilter("android.net.wifi.WIFI_STATE_CHANGED"))
            }
            registeredForWiFi = true
        }

        mBluetoothChangeReceiver?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity?.registerReceiver(it,
                    IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED),
                    Context.RECEIVER_NOT_EXPORTED)
            } else {
                activity?.registerReceiver(
                    it,
                    IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
                )
            }
        }

        // Stamps the resume time that recentlyStarted reads in onCreate on a later start.
        lzPreferences?.lastTimeExplorationFragmentStarted = System.currentTimeMillis()

        // Redraws the saved announcement when the view comes back.
        if (currentAnnouncement != null) {
            onAnnouncement(currentAnnouncement!!)
        }
        // New announcements are fed in only after the exploration service connects, and take(1)
        // attaches the subscriber once per resume.
        lzActivity?.let { activity ->
            activity.explorationConnectedStream.filter { it }.take(1)
                .subscribe(AnnouncementSubscriber(activity, this)).addTo(otherDisposables)
        }

        // Each new country reloads the cached events; an error ends with an empty list instead of
        // stopping the pipeline. LATEST keeps only the newest country if the flatMap falls behind.
        otherDisposables.add(countrySubject
            .toFlowable(BackpressureStrategy.LATEST)
            .flatMap { country ->
                val type = object : TypeToken<List<Event>?>() {}.type
                LzCache.cachedEvents.get(type).toFlowable()
            }
            .onErrorReturn { emptyList() }
            .subscribe({
                events = it

                // The events category is shown when remote config asks for it or when at least one
                // event exists.
                categoriesAdapter?.setEventsEnabled(showEventsRemoteConfig || events.isNotEmpty())
                if (isAdded) {
                    // Re-checks the current card so a newly loaded event can become its parent.
                    getPlaceFromAnnouncement(currentAnnouncement)?.let {
                        tryLoadParentEvent(it)
                    }
                }
            }, {
                Timber.d(it, "Failed to get events for current country")
            }))

        otherDisposables.add(countrySubject
            .toFlowable(BackpressureStrategy.LATEST)
            .flatMap { country ->
                LzCache.hasAccessiblePlaces().toFlowable()
            }
            .onErrorReturn { false }
            .subscribe({
                showAccessiblePlacesItem = it

                // The item shows only when the cache has accessible places and remote config does
                // not remove it.
                categoriesAdapter?.setAccessiblePlacesEnabled(
                    showAccessiblePlacesItem && !removeAccessiblePlaces)
            }, {
                Timber.d(it, "Failed to get accessible places for current country")
            }))

        // Each new country reloads custom categories and keeps only those that apply to the chosen
        // region and city.
        otherDisposables.add(countrySubject
            .toFlowable(BackpressureStrategy.LATEST)
            .flatMap { country ->
                val type = object : TypeToken<List<CustomCategory>?>() {}.type
                LzCache.cachedCustomCategories.get(type).toFlowable()
            }
            .onErrorReturn { emptyList() }
            .subscribe({ categories ->
                val context = requireContext()
                val preferences = LzPreferences(context)
                // A category is shown when it has neither region nor city, when its region matches
                // and it has no city, or when both match. A category with a city but no region is
                // never shown.
                val filteredCategories =
                    categories
                        .filterIsInstance<CustomCategory>()
                        .filter { category ->
                            // Show categories that are global
                            ((category.region == null && category.city == null) ||

                                    // Category for the selected region
                                    (category.region == preferences.currentRegion &&
                                            category.city == null) ||

                                    // Category for the selected region and city
                                    (category.region == preferences.currentRegion &&
                                            category.city == preferences.getCurrentCity()))
                        }

                categoriesAdapter?.addDynamicCategories(filteredCategories)
            }, {
                Timber.d(it, "Failed to get custom categories for current country")
            }))

        // The TTS setup waits for the first time the exploration service is connected.
        lzActivity?.let { activity ->
            activity.explorationConnectedStream
                .filter { it }
                .take(1)
                .subscribe(activity::setupTts)
        }

        // Every country change is pushed into countrySubject, which feeds the three pipelines
        // above.
        currentCountryViewModel
            .country
            .observe(viewLifecycleOwner, object: Observer<MainActivity.CurrentCountry> {
                override fun onChanged(country: MainActivity.CurrentCountry) {
                    countrySubject.onNext(country)
                }
            })
    }

    private var isBluetoothConnected: Boolean? = false

    /**
     * Shows the Bluetooth banner only for places with beacons while the adapter is off; a device
     * with no adapter shows nothing for such places.
     */
    fun checkBluetoothAvailability(place: Place) {
        if (place.hasBeacons) {
            bluetoothAdapter?.let {
                if (!it.isEnabled) {
                    isBluetoothConnected = false
                    showBluetoothWarning(true)
                }
                else {
                    isBluetoothConnected = true
                    showBluetoothWarning(false)
                }
            }
        }
        else {
            showBluetoothWarning(false)
        }
    }

    /**
     * Shows the Wi-Fi dialog when Wi-Fi is turned off or turning off; other states, and broadcasts
     * that arrive once the fragment is detached, are ignored.
     */
    private val mWifiStateChangedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent != null && isAdded) {
                when (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                    WifiManager.WIFI_STATE_UNKNOWN)) {
                    WifiManager.WIFI_STATE_ENABLED -> {
                    }
                    WifiManager.WIFI_STATE_ENABLING -> {
                    }
                    WifiManager.WIFI_STATE_DISABLED -> {
                        ActivateWifiDialogFragment.show(childFragmentManager, false)
                    }
                    WifiManager.WIFI_STATE_DISABLING -> {
                        ActivateWifiDialogFragment.show(childFragmentManager, false)
                    }
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * These getters search the current view on every read and give null once the view is gone, so
     * callers never hold stale views.
     */
    private val recyclerView: RecyclerView?
        get() {
            val recyclerView =
                view?.findViewById<RecyclerView>(R.id.exploration_categories_recycler_view)

            return recyclerView
        }

    private val compassButton: SwitchCompat?
        get() = view?.findViewById(R.id.fe_switch_compass)

    private val compassContainer: LinearLayout?
        get() = view?.findViewById(R.id.fe_compass_container)

    val explorationCategory: TextView?
        get() = view?.findViewById(R.id.exploration_category)

    val explorationDistance: TextView?
        get() = view?.findViewById(R.id.exploration_distance)

    val explorationName: TextView?
        get() = view?.findViewById(R.id.exploration_title)

    private val thumbnail: ImageView?
        get() = view?.findViewById(R.id.thumbnail)

    private val trackingIndicator: View?
        get() = view?.findViewById(R.id.tracking_text)

    /**
     * Decides whether to resume announcements, sets exploration features and the title, and wires
     * preferences, the beacon simulator and TTS events for the fragment's whole life.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context = context ?: return
        val application = lzActivity?.lzApplication

        // Announcements are left alone when the app did not just come from the splash and either
        // this fragment started less than two minutes ago or the last started activity was neither
        // the splash nor this class; otherwise exploration resumes and is logged.
        if (!comingFromSplash() && lzPreferences != null &&
            (recentlyStarted(lzPreferences!!) ||
                    application != null && comingFromNonSplashActivity(application))) {
            // do not resume announcements
        } else {
            lzActivity?.resumeAnnouncements()
            val logger = FirebaseLoggingHelper(context)
            logger.logExplorationStarted(false)
        }

        setExplorationFeatures(BaseLzActivity.EXPLORATION_FEATURE_ALL, false)

        setTitle(R.string.exploration)

        // Paired with the unregister in onDestroy; the listener redraws the debug panel when the
        // debug preference changes.
        LzPreferences(context).userPreferences.registerOnSharedPreferenceChangeListener(this)

        // A non-blank raw beacon set in preferences starts BeaconSimService.
        if (LzPreferences(context).beaconsRawSet?.trim()?.isNotEmpty() == true) {
            context.startService(Intent(context, BeaconSimService::class.java))
        }

        showEventsRemoteConfig = FirebaseRemoteConfig.getInstance().getBoolean("event_view_visible")
        removeAccessiblePlaces = FirebaseRemoteConfig.getInstance().getBoolean("remove_native_accesible_places")

        // When an app TTS library exists, its ready and failed events drive the snackbar; errors
        // on those event streams are ignored.
        lzActivity?.lzApplication?.ttsLibrarySubject?.subscribe({ ttsLibOpt: Optional<TTSLibrary> ->
            if (!ttsLibOpt.isPresent) {
                return@subscribe
            }

            ttsLibOpt.get().ttsInitReadyEvent
                .subscribeBy(
                    onError = {},
                    onNext = { onTtsInitReady() }
                )
                .addTo(ttsDisposable)

            ttsLibOpt.get().ttsInitFailedEvent
                .subscribeBy(
                    onError = {},
                    onNext = { onTtsInitFailed(it) }
                )
                .addTo(ttsDisposable)
        }) {
            e: Throwable -> Timber.d(e, "Failure while getting TTS library")
        }?.addTo(ttsDisposable)

    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_exploration, container, false)

        // Debug visibility and its subscriptions are set on the freshly inflated view, before it
        // is attached as the fragment's view.
        updateDebugVisibility(view)

        val locationUuid = ParcelUuid.fromString("0000feaa-0000-1000-8000-00805f9b34fb")

        val scanFilters = ArrayList<ScanFilter>()
        val genericAdvertisingFilter = ScanFilter.Builder().setServiceUuid(locationUuid).build()
        scanFilters.add(genericAdvertisingFilter)

        context?.let { context1 ->
            val bluetoothAlert = view.findViewById<View>(R.id.bluetooth_message)

            // The Bluetooth receiver is built here around the alert view and registered in
            // onResume.
            mBluetoothChangeReceiver = SoldelioUtils(context1)
                .createBluetoothListener(bluetoothAlert)

            bluetoothAlert.setOnClickListener {
                val logger = FirebaseLoggingHelper(requireContext())
                logger.logPropertyClick("alert_bluetooth", null)
                cachedPlace?.let { place ->
                    ActivateBluetoothDialogFragment.show(
                        childFragmentManager, true, place.name)
                }
            }
        }

        // Tapping the top card opens the current place, with the matched event id if any; vehicle
        // and generic announcements open nothing.
        view.findViewById<View>(R.id.exploration_top_item)
            .setOnClickListener {
                getPlaceFromAnnouncement(currentAnnouncement)?.let { place ->
                    context?.let { context ->
                        FirebaseLoggingHelper(context).logAppSectionContent("main_card")
                    }
                    openNewContentFragment(PlaceInfoFragment.makeInstance(place, eventId))
                }
            }

        // The flag written in onSaveInstanceState restores an acquisition still in progress.
        if (savedInstanceState?.getBoolean("has_location_acquisition", false) == true) {
            currentLocationAcquisitionOperation =
                LocationAcquisitionOperation(this, innerListener, savedInstanceState)
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The list is built once the view exists, because setupCategoryList reads the RecyclerView
        // through view.
        setupCategoryList()
    }

    /**
     * Releases what lives for the whole fragment: the preference listener, debug subscriptions and
     * TTS event subscriptions.
     */
    override fun onDestroy() {
        super.onDestroy()
        LzPreferences(
            requireContext()
        ).userPreferences.unregisterOnSharedPreferenceChangeListener(this)

        for (d in debugDisposables) {
            d.dispose()
        }
        debugDisposables.clear()

        ttsDisposable.clear()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if (savedInstanceState != null && savedInstanceState.containsKey(
                SAVE_STATE_CURRENT_ANNOUNCEMENT)) {
            // The saved announcement replaces the one in memory, and the card is redrawn either
            // way.
            currentAnnouncement = savedInstanceState.getSerializable(
                SAVE_STATE_CURRENT_ANNOUNCEMENT) as Announcement
        }
        if (currentAnnouncement != null) {
            onAnnouncement(currentAnnouncement!!)
        }
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        // Only the debug switch matters here; the redraw is posted to the UI thread and skipped
        // when the fragment is detached.
        if (key == "PREF_DEBUG_ENABLED") {
            activity?.runOnUiThread {
                if (this.isAdded) {
                    view?.let { updateDebugVisibility(it) }
                }
            }
        }
    }

    override fun onResetView() {
        super.onResetView()
        this.recyclerView?.scrollToPosition(0)
    }

    /**
     * Checks Wi-Fi, refreshes the category list layout, installs the menu and shows the
     * nearby vehicle warning when enabled.
     */
    override fun onVisibleAndResumed() {
        super.onVisibleAndResumed()
        val context = context ?: return
        // Wi-Fi state is read from the application context; a missing manager shows no dialog.
        val wm = activity?.applicationContext?.getSystemService(
            Context.WIFI_SERVICE
        ) as? WifiManager

        if (wm?.isWifiEnabled == false && isAdded) {
            ActivateWifiDialogFragment.show(childFragmentManager, false)
        }

        val showGrid = LzPreferences(context).categoryListLayout == "grid"

        // Rebuilds the list only when the saved layout differs from the adapter's. With no adapter
        // the right side is the opposite of showGrid, so the xor is true and the list is built.
        if (showGrid xor (categoriesAdapter?.isShownAsGrid ?: !showGrid)) {
            setupCategoryList()
        }

        // Tied to the view lifecycle at RESUMED, so the menu also goes away when the view drops
        // below resumed.
        requireActivity().addMenuProvider(
            menuProvider, viewLifecycleOwner, Lifecycle.State.RESUMED
        )

        // The vehicle warning needs the send-location-and-alert preference, the scooter feature,
        // and the warning not yet shown by this instance.
        if (LzPreferences(requireContext()).getSendLocationAndAlert() &&
                lzActivity != null &&
                lzActivity?.showScooterFeature == true &&
                showVehicleWarning) {
            showVehicleWarning = false

            val job = Job()
            val ms = CoroutineScope(Dispatchers.Main + job)

            // Builds a separate TTS library from saved preferences for this warning; its ready
            // event also calls onTtsInitReady.
            val ttsLib = TTSLibraryBuilder()
                .loadFromSharedPreferences(requireContext())
                .build(requireContext()).apply {
                    this.init(requireContext())

                    val ready = this.ttsInitReadyEvent
                        .subscribe {
                            onTtsInitReady()
                        }

                    ready.addTo(ttsDisposable)
                }

            // Shows the alert, queues both messages, waits 15000 ms, which is 15 seconds, and
            // hides it; the coroutine runs on the main dispatcher.
            ms.launch {
                view?.findViewById<LinearLayout>(R.id.vehicle_nearby_alert)?.visibility = View.VISIBLE
                ttsLib.speakMe(getString(R.string.vehicle_nearby_warning))
                ttsLib.speakMe(getString(R.string.vehicle_nearby_detail))
                delay(15000L)
                view?.findViewById<LinearLayout>(R.id.vehicle_nearby_alert)?.visibility = View.GONE
            }
        } else {
            view?.findViewById<LinearLayout>(R.id.vehicle_nearby_alert)?.visibility = View.GONE
        }
    }

    override fun onInvisibleOrPaused() {
        super.onInvisibleOrPaused()

        // Stops the pause button updates before the menu goes away.
        menuDisposable?.dispose()
        val activity = requireActivity()

        activity.removeMenuProvider(menuProvider)
    }

    /**
     * Builds the category list for the saved layout: three columns with spacing for grid,
     * otherwise a vertical list with dividers.
     */
    private fun setupCategoryList() {
        val context = this.context ?: return
        val recyclerView = this.recyclerView ?: return

        recyclerView.invalidate()

        // Remove existing decorations
        val decorations = recyclerView.itemDecorationCount
        // Removes at index 0 once per decoration, because each removal shifts the rest down; with
        // two decorations both are gone after two passes.
        for (i in 0 until decorations) {
            recyclerView.removeItemDecorationAt(0)
        }

        val preferences = LzPreferences(context)
        val isGrid = preferences.categoryListLayout == "grid"

        if (isGrid) {
            recyclerView.layoutManager = GridLayoutManager(context, 3)

            val spacingInPixels = resources.getDimensionPixelSize(R.dimen.spacing)
            recyclerView.addItemDecoration(SpacesItemDecoration(3, spacingInPixels, true))
        } else {
            recyclerView.layoutManager = LinearLayoutManager(context)
            recyclerView.addItemDecoration(DividerItemDecoration(context,
                DividerItemDecoration.VERTICAL))
        }

        // A new adapter starts from every special category followed by every place category;
        // dynamic categories from the pipeline join it later.
        categoriesAdapter = ExplorationCategoriesAdapter(context,
            SpecialCategory.values().toList() + PlaceCategory.values().toList(),
            this,
            isGrid)
        // Carries the last accessible-places answer over to the new adapter.
        categoriesAdapter?.setAccessiblePlacesEnabled(
            showAccessiblePlacesItem && !removeAccessiblePlaces)

        recyclerView.adapter = categoriesAdapter
    }

    /**
     * Gives a place only for place announcements and for message points linked to a place; any
     * other case, or null, gives null.
     */
    private fun getPlaceFromAnnouncement(currentAnnouncement: Announcement?): Place? {
        var place: Place? = null
        if (currentAnnouncement is PlaceAnnouncement) {
            place = currentAnnouncement.place
        } else if (currentAnnouncement is MessagePointAnnouncement) {
            place = currentAnnouncement.messagePoint.place
        }
        return place
    }

    /**
     * Asks the named TTS engine to install its data in a new task; with no handler it logs,
     * records the error and shows a toast.
     */
    private fun installTtsData(ttsPackage: String) {
        try {
            val installIntent = Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA)
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            installIntent.setPackage(ttsPackage)
            startActivity(installIntent)
        } catch (e: ActivityNotFoundException) {
            // No activity handles the TTS data installation
            Timber.d(e, "ACTION_INSTALL_TTS_DATA not available on this device.")
            LzCountlyAnalytics.getInstance().recordThrowable(e)
            Toast.makeText(context, R.string.error_tts_failed, Toast.LENGTH_LONG).show()
        }
    }

    private val accessibilityEventEmitterView: View?
        get() = view?.findViewById<View>(R.id.accessibility_event_emmiter)

    private var mBluetoothChangeReceiver: BroadcastReceiver? = null

    private val bluetoothMessageView: FrameLayout?
        get() = view?.findViewById(R.id.bluetooth_message)

    private fun showBluetoothWarning(shouldShow: Boolean) {
        val bluetoothMessageView = this.bluetoothMessageView
        bluetoothMessageView?.visibility = if (shouldShow) View.VISIBLE else View.GONE
    }

    /**
     * Read once when the fragment is built; null when the device has no Bluetooth.
     */
    private val bluetoothAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()

    private val connectionMessageView: FrameLayout?
        get() = view?.findViewById(R.id.connection_lost_message)

    /**
     * Its argument is true to show the banner; networkCallback pushes true when a network is lost
     * and false when one is available.
     */
    private fun showConnectionWarning(shouldShow: Boolean) {
        val connectionMessageView = this.connectionMessageView
        connectionMessageView?.visibility = if (shouldShow) View.VISIBLE else View.GONE
    }

    /**
     * Shows the tracking indicator while a place or a vehicle is tracked.
     */
    @Subscribe
    fun onTracking(event: ExplorationService.TrackingEvent) {
        // The indicator shows while either a place or a vehicle is tracked.
        if (event.trackedPlace == null && event.trackedVehicle == null) {
            trackingIndicator?.visibility = View.GONE
        } else {
            trackingIndicator?.visibility = View.VISIBLE
        }
    }

    /**
     * Dismisses the TTS error snackbar and checks the TTS engine.
     */
    fun onTtsInitReady() {
        mSnackbar?.let {
            it.dismiss()
            mSnackbar = null
        }

        // Once TTS works, the failure snackbar goes away and the app's TTS engine is checked
        // again.
        lzActivity?.lzApplication?.appTTS?.checkTtsEngine(requireContext())
    }

    /**
     * Shows a snackbar offering to install the data of the failing TTS engine.
     *
     * @param evt the failure event with the TTS engine package name.
     */
    fun onTtsInitFailed(evt: TTSLibrary.TtsInitFailedEvent) {
        // An event without a package name, or no view, shows no snackbar.
        val ttsPackageName = evt.ttsPackageName ?: return
        val view = view ?: return

        // The snackbar stays until dismissed or until TTS becomes ready; its action installs data
        // for the failing engine.
        mSnackbar = Snackbar.make(
            view.findViewById(R.id.coordinator_for_snackbar),
            R.string.error_tts_failed,
            Snackbar.LENGTH_INDEFINITE
        ).apply {
            setAction(R.string.btn_fix) {
                installTtsData(ttsPackageName)
            }
            show()
        }
    }

    /**
     * Starts acquiring the current location, unless the state is already saved.
     */
    private val myLocation: Unit
        get() {
            // When state is already saved no acquisition starts and the field keeps its old value.
            if (!isStateSaved) {
                currentLocationAcquisitionOperation =
                    LocationAcquisitionOperation(this, innerListener)
                currentLocationAcquisitionOperation!!.run()
            }
        }

     /**
      * These three callbacks forward to the operation created by myLocation or restored in
      * onCreateView, and are skipped while detached.
      */
     override fun onAcquiredLocation(laEntry: LocationAcquisitionEntry) {
         if (context == null) {
             return
         }
         currentLocationAcquisitionOperation!!.onAcquiredLocation(laEntry)
     }

    override fun onLocationAcquisitionError() {
        if (context == null) {
            return
        }
        currentLocationAcquisitionOperation!!.onLocationAcquisitionError()
    }

    override fun onLocationAcquisitionCancelled() {
        if (context == null) {
            return
        }
        currentLocationAcquisitionOperation!!.onLocationAcquisitionCancelled()
    }

    /**
     * Saves a running acquisition and the shown announcement before the base class writes its own
     * state.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        if (currentLocationAcquisitionOperation != null) {
            outState.putBoolean("has_location_acquisition", true)
            currentLocationAcquisitionOperation!!.saveInstanceState(outState);
        }

        if (currentAnnouncement != null) {
            outState.putSerializable(SAVE_STATE_CURRENT_ANNOUNCEMENT, currentAnnouncement)
        }
        super.onSaveInstanceState(outState)
    }

    companion object {
        /**
         * Time after a start during which the fragment counts as recently started.
         */
        private const val DELAY_BEFORE_EXPLORATION_RESTART: Long = 2 * 60 * 1000L

        private const val SAVE_STATE_CURRENT_ANNOUNCEMENT = "current_announcement"

        /**
         * Compares with the time stamped in onResume; a last start 90 seconds ago gives 90000 <
         * 120000, so it counts as recent.
         */
        private fun recentlyStarted(prefs: LzPreferences): Boolean {
            val elapsed =
                System.currentTimeMillis() - prefs.lastTimeExplorationFragmentStarted
            return elapsed < DELAY_BEFORE_EXPLORATION_RESTART
        }

        private fun comingFromNonSplashActivity(app: SoldelioApp): Boolean {
            // True when the last started activity class was neither the splash nor this fragment's
            // class.
            val lastActivity = app.lastStartedActivityClass
            return lastActivity != SplashActivity::class.java &&
                    lastActivity != ExplorationFragment::class.java
        }
    }

    /**
     * Turns a finished acquisition into a spoken and announced sentence; results that are neither
     * geocoded nor indoor are dropped without speaking.
     */
    private val innerListener =  object: MyLocationLoadingDialog.OnNewLocationListener {
        override fun onAcquiredLocation(laEntry: LocationAcquisitionEntry) {
            val lActivity = lzActivity
            val ttsLibrary = lActivity?.lzApplication?.appTTS
            val text = if (laEntry is LocationAcquiredFromGeocoding) {
                val address = laEntry.address
                val audioFormat = String.format(
                    Locale.getDefault(),
                    getString(
                        if (laEntry.location.accuracy < 20f)  {
                            R.string.you_are_on
                        } else {
                            R.string.you_are_in_coarse
                        }),
                    address)

                audioFormat
            } else if (laEntry is LocationAcquiredFromIndoorPlace) {
                // For indoor results the announcing places' names are joined with the default ", "
                // separator into one sentence.
                val addressString = String.format(
                    Locale.getDefault(),
                    getString(R.string.you_are_in_place),
                    laEntry.accessiblePlaceNode.getPlacesToAnnounceFrom(null).joinToString { it.name }
                )

                addressString
            } else {
                return
            }

            val title = this@ExplorationFragment.activity?.title ?: ""

            // The title is set empty now and restored 100 ms later from the value read just above.
            mHandler.post { setTitle("") }

            mHandler.postDelayed({
                this@ExplorationFragment.setTitle(title.toString())
            }, 100)

            // The second argument tells the library whether exploration is running.
            ttsLibrary?.speakMe(
                text,
                ExplorationService.isExplorationRunning())

            // The same text is sent to the accessibility service only while a view exists.
            if (view != null) {
                emitAccessibilityEventMessage(text)
            }

            // A 500 ms silence follows the sentence, and the result is then passed to the
            // activity.
            ttsLibrary?.playSilence(500)

            val act = lzActivity
            act?.addLocationAquisition(laEntry)
        }

        override fun onLocationAcquisitionError() {
        }

        override fun onLocationAcquisitionCancelled() {
        }
    }

    /**
     * Dialog that offers accessibility settings using the title passed in newInstance; both
     * buttons record the talkback preference as true.
     */
    class EnableTalkbackAlertDialogFragment : DialogFragment() {
        /**
         * Used when the title or activity is missing: the fragment stops showing a dialog,
         * dismisses itself and returns an empty dialog.
         */
        private fun onFailDialog(): Dialog {
            // something failed, self-destruct
            showsDialog = false
            dismiss()
            return Dialog(requireContext())
        }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val title = arguments?.getString("title") ?: return onFailDialog()
            val act = activity ?: return onFailDialog()

            val dialog = androidx.appcompat.app.AlertDialog.Builder(act)
            dialog.setTitle(title)

            dialog.setMessage(R.string.talkback_disable)

            // Opens the accessibility settings screen.
            dialog.setPositiveButton(R.string.dialog_enable_tts_yes) {
                    di: DialogInterface, i: Int ->

                val intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
                LzPreferences(act).setUsingTalkback(true)
                startActivityForResult(intent, 0)
                di.dismiss()
            }

            dialog.setNegativeButton(R.string.dialog_enable_tts_no)
                { di: DialogInterface, i: Int ->
                    di.dismiss()
                    LzPreferences(act).setUsingTalkback(true)
                }

            return dialog.create()
        }

        companion object {
            /**
             * Stores the title in arguments so onCreateDialog can read it after recreation.
             */
            fun newInstance(
                title: String
            ): EnableTalkbackAlertDialogFragment {
                val frag = EnableTalkbackAlertDialogFragment()
                val args = Bundle()
                args.putString("title", title)
                frag.arguments = args
                return frag
            }
        }
    }

    /**
     * Shared with the activity, so the country seen here is the one the activity holds.
     */
    private val currentCountryViewModel: CurrentCountryViewModel by activityViewModels()

    // -- Debugging data ---

    private fun updateDebugVisibility(view: View) {
        // Shows or hides all debug views from the debug preference and rebuilds the debug
        // subscriptions and button actions to match.
        val context = context ?: return
        val shouldShow = LzPreferences(context).hasDebug
        val visibility = if (shouldShow) View.VISIBLE else View.GONE

        view.findViewById<View>(R.id.status).visibility = visibility
        view.findViewById<View>(R.id.exploration_context).visibility = visibility
        view.findViewById<View>(R.id.last_read_beacon).visibility = visibility
        view.findViewById<View>(R.id.location_source).visibility = visibility
        view.findViewById<View>(R.id.beacon).visibility = visibility
        view.findViewById<View>(R.id.beacon_list).visibility = visibility
        view.findViewById<View>(R.id.logging).visibility = visibility
        view.findViewById<View>(R.id.step_counter).visibility = visibility

        // Old subscriptions are dropped first so repeated calls leave only one set.
        debugDisposables.forEach { it.dispose() }
        debugDisposables.clear()

        if (shouldShow) {
            view.findViewById<Button>(R.id.log_beacons).setOnClickListener {
                // Uploads the beacon log and shows a toast when done; failures are logged and
                // recorded.
                IndoorLoggingHelper.instance.writeToServer(context)
                    .subscribeBy(
                        onError = {
                            Timber.d(it, "Failed to upload beacon logs")
                            LzCountlyAnalytics.getInstance().recordThrowable(it)
                        },
                        onComplete = {
                            activity?.runOnUiThread {
                                Toast.makeText(
                                    context,
                                    context.getString(R.string.log_uploaded),
                                    Toast.LENGTH_SHORT).show()
                            }
                        }
                    )
            }

            view.findViewById<Button>(R.id.clear_beacons).setOnClickListener {
                IndoorLoggingHelper.instance.clearLog()
                activity?.runOnUiThread {
                    Toast.makeText(
                        context,
                        context.getString(R.string.log_emptied),
                        Toast.LENGTH_SHORT).show();
                }
            }

            // After the first connection the debug stream subscriber is attached and the service's
            // last location, if any, is shown, converted to LzLocation when needed.
            lzActivity?.let { activity ->
                debugDisposables.add(
                    activity.explorationConnectedStream
                        .filter { it }
                        .take(1)
                        .subscribeBy(
                            onError = {
                                Timber.d(it, "Got an error waiting for exploration connected stream")
                            },
                            onNext = {
                                    DebugStreamSubscriber(activity, this)(it)
                                    activity.expService?.getLastLocation()?.let {
                                        this.showLocation(it as? LzLocation ?: LzLocation(null, null).apply { set(it) })
                                    }
                            }
                        )
                )
            }
        } else {
            // Turning debug off also empties the beacon log and removes both button actions.
            IndoorLoggingHelper.instance.clearLog()

            view.findViewById<Button>(R.id.log_beacons).setOnClickListener(null)
            view.findViewById<Button>(R.id.clear_beacons).setOnClickListener(null)
        }
    }

    /**
     * Sets the play icon while exploration is not running and the pause icon while it runs, with
     * matching spoken descriptions.
     */
    fun updatePauseMenuItem(item: MenuItem) {
        val context = context ?: return
        val button = item.actionView?.findViewById<ImageButton>(R.id.my_pause_button)

        if (isAdded) {
            activity?.runOnUiThread {
                if (!ExplorationService.isExplorationRunning()) {
                    button?.setImageResource(R.drawable.ic_play_arrow_black_48dp)
                    button?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
                    button?.contentDescription = context.getString(R.string.resume_navigation)
                } else {
                    button?.setImageResource(R.drawable.ic_pause_black_48dp)
                    button?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
                    button?.contentDescription = context.getString(R.string.pause_navigation)
                }
            }
        } else {
            Timber.e("Exploration fragment i not attached to any context")
        }
    }

    fun getNetworkRequest(): NetworkRequest {
        return networkRequest
    }

    /**
     * Holds the latest network value, true meaning the warning is shown, so each new subscription
     * in onResume starts with the current state.
     */
    private val networkStatusSubject = ReplaySubject.createWithSize<Boolean>(1)
    private val networkStatusObservable: Observable<Boolean> = networkStatusSubject
    /**
     * Asks for a network with internet over Wi-Fi or cellular.
     */
    private val networkRequest = NetworkRequest.Builder()
        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        .build()
    /**
     * Pushes false on onAvailable and true on onLost or onUnavailable; capability changes push
     * nothing.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            networkStatusSubject.onNext(false)
        }

        override fun onCapabilitiesChanged(
            network: Network, networkCapabilities: NetworkCapabilities
        ) {
            super.onCapabilitiesChanged(network, networkCapabilities)
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            networkStatusSubject.onNext(true)
        }

        override fun onUnavailable() {
            super.onUnavailable()
            networkStatusSubject.onNext(true)
        }
    }
}
