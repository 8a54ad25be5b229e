/*
 * Hosts the app's bottom-navigation sections as BackstackHostFragment pages in a ViewPager, and
 * ties them to location, country, loaded places and events, notifications, news, in-app updates
 * and simulation state. onCreate first shows four sections, then waits for the country derived
 * from the location stream and for the video-call configuration for that country, and rebuilds the
 * pager with or without the video-call section. onStart and onStop pair up the Firebase loaders,
 * the badge counts and the nearby-popup stream, which combines throttled locations with the latest
 * places and events and opens a dialog for the closest welcomable one. Launch intents, later
 * intents and pushed messages are sent either to news or notification dialogs or to a pager
 * section.
 */
package com.soldelio.ui

import android.app.PendingIntent
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentSender
import android.content.SharedPreferences
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.common.base.Objects
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.database.FirebaseDatabase
import com.soldelio.BuildConfig
import com.soldelio.R
import com.soldelio.data.AllowedCountriesVideoCallViewModel
import com.soldelio.data.BackgroundLocationDialogObserver
import com.soldelio.data.CurrentCountryViewModel
import com.soldelio.data.News
import com.soldelio.data.Notification
import com.soldelio.data.PreferencesViewModel
import com.soldelio.data.place.Place
import com.soldelio.data.place.ServicePlaces
import com.soldelio.data.routing.LzLocation
import com.soldelio.data.web.Event
import com.soldelio.lib.FirebaseLoggingHelper
import com.soldelio.lib.SoldelioUtils
import com.soldelio.lib.LocationStreamListener
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.MyFirebaseMessagingService
import com.soldelio.lib.StyleUtils
import com.soldelio.lib.cache.LzCache
import com.soldelio.lib.databasehelper.EventsHelper
import com.soldelio.lib.databasehelper.FirebaseDatabaseHelper
import com.soldelio.lib.databasehelper.NewsHelper
import com.soldelio.lib.databasehelper.NotificationsHelper
import com.soldelio.lib.databasehelper.ObjectListListener
import com.soldelio.lib.databasehelper.ObjectListener
import com.soldelio.lib.exploration.ExplorationService
import com.soldelio.lib.exploration.LoadedPlacesStreamListener
import com.soldelio.lib.safeLet

import dagger.android.AndroidInjection
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.subjects.ReplaySubject

import java.util.Locale
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit

import javax.inject.Inject

import timber.log.Timber

/**
 * Receives event lists as an ObjectListener and place lists as a LoadedPlacesStreamListener, and
 * both feed the nearby-popup stream. It also hands its DispatchingAndroidInjector to the fragments
 * it hosts.
 */
class MainActivity : BaseLzActivity(), BackstackHostFragmentHolderActivity,
    ObjectListener<List<Event>>, LoadedPlacesStreamListener, HasAndroidInjector {

    /**
     * The section tags are accepted by makePendingIntentFor and mapped to pager positions in
     * onNewIntent. numberOfStartedInstances and activityLifecycle live in the companion, so every
     * MainActivity instance shares them.
     */
    companion object {
        const val SECTION_FAVOURITES = "FAVOURITES"
        const val SECTION_NOTIFICATIONS = "NOTIFICATIONS"
        const val SECTION_EXPLORATION = "EXPLORATION"
        const val SECTION_SETTINGS = "SETTINGS"
        const val SECTION_VIDEOCALLS = "VIDEOCALLS"
        const val INTENT_SECTION_OPEN = "SECTION_OPEN"
        /**
         * Request code passed to both update flows in checkUpdates, and matched again in
         * onActivityResult.
         */
        private const val REQUEST_UPDATE_VERSION = 123
        /**
         * Used with throttleFirst, so the popup logic gets at most one location per 2000 ms. The
         * first location in each window is kept and the rest are dropped.
         */
        private const val LOCATION_NEARBY_POPUP_UPDATE_INTERVAL: Long = 2000
        const val INTENT_PARENT_PLACE_ID = "INTENT_PARENT_PLACE_ID"
        const val INTENT_ACCESSIBILITY_LEVEL = "INTENT_ACCESSIBILITY_LEVEL"
        const val INTENT_START_EXPLORATION = "start_exploration"
        /**
         * Raised in onStart and lowered in onStop. A value above 1 right after raising means two
         * MainActivity instances are started at once, and that case is recorded as an exception.
         */
        private var numberOfStartedInstances = 0
        /**
         * Set to the lifecycle of the most recently created MainActivity in onCreate, and read
         * through getActivityLifecycle.
         */
        private var activityLifecycle: Lifecycle? = null
        /**
         * Initial iso2 code of country, used until the country LiveData delivers a value. The "us"
         * check and the video-call lookup use it as it stands.
         */
        const val DEFAULT_COUNTRY = "lz_default_country"

        /**
         * Builds the PendingIntent that reopens this activity on a given section. onNewIntent
         * reads the tag back from INTENT_SECTION_OPEN, and any args are merged in as extras.
         */
        fun makePendingIntentFor(context: Context, sectionTag: String, args: Bundle? = null): PendingIntent {
            // Only the five section constants are accepted. Any other tag, for example "HOME",
            // throws an IllegalArgumentException before an intent is built.
            if (!listOf(
                    SECTION_EXPLORATION, SECTION_FAVOURITES, SECTION_NOTIFICATIONS,
                    SECTION_SETTINGS, SECTION_VIDEOCALLS
                )
                    .contains(sectionTag)
            ) {
                throw IllegalArgumentException("$sectionTag is not a valid section")
            }
            val notificationIntent = Intent(context, MainActivity::class.java)
            notificationIntent.putExtra(INTENT_SECTION_OPEN, sectionTag)
            if (args != null) {
                notificationIntent.putExtras(args)
            }
            // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity gets onNewIntent instead of
            // being recreated. NEW_TASK allows the start from a context that is not an activity.
            notificationIntent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            )
            // The request code is always 1, and extras do not take part in PendingIntent matching.
            // So every intent built here matches the earlier one, and FLAG_UPDATE_CURRENT replaces
            // its extras. From API 31 a mutability flag is required, and the intent is made
            // immutable there.
            return PendingIntent.getActivity(
                context, 1, notificationIntent,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT else PendingIntent.FLAG_UPDATE_CURRENT
            )
        }

        fun getActivityLifecycle(): Lifecycle? {
            return activityLifecycle
        }

        fun setActivityLifecycle(activityLifecycle: Lifecycle?) {
            Companion.activityLifecycle = activityLifecycle
        }
    }

    /**
     * Rebuilt each time showBottomBarWithProvidedFragments runs. currentFragment reads pages
     * through it.
     */
    private var mAdapter: MainLzActivityAdapter? = null
    private var mViewPager: ViewPager? = null
    private var toolbar: Toolbar? = null
    private var mToolbarTitleTv: TextView? = null
    /**
     * Readable from outside, but only this class assigns it, in onCreate.
     */
    var bottomNavigation: BottomNavigationView? = null
        private set
    /**
     * The subscription to MyFirebaseMessagingService message data. It is disposed before
     * re-subscribing in onCreate, and again in onDestroy.
     */
    var disposable: Disposable? = null
    private var newsLoader: NewsHelper.NewsLoader? = null
    private var notificationLoader: NotificationsHelper.NotificationLoader? = null
    private var bottomSimulationLayout: ConstraintLayout? = null
    private var isSimulating: Boolean = false
    private var isSimulatingObservable: Observable<Boolean>? = null
    private var mReleaseNotesNotificationLoader: NotificationsHelper.SingleNotificationLoader? = null
    /**
     * Ordered section classes that currently back the pager. onNewIntent turns a section tag into
     * a pager position with indexOf.
     */
    private var fragmentsClasses: List<Class<out Fragment?>>? = null
    private var videoCallItem: MenuItem? = null
    private var fadeOut: Animation? = null
    private var fadeIn: Animation? = null
    /**
     * Makes sure the launch intent goes through onNewIntent only on the first onResume, and not
     * again after each pause.
     */
    private var intentHandled = false
    /**
     * Id of the last place whose popup was attempted. tryCreatePlaceDialog skips that same id, so
     * a place that stays the closest one does not pop up again with every location.
     */
    private var lastWelcomedPlace: String? = null
    /**
     * The combineLatest subscription that raises nearby popups. It is disposed in onPause and by
     * tryCreateEventDialog, and created again by listenForPlaceOrEventLocations.
     */
    private var nearbyPopupDisposable: Disposable? = null
    override var showScooterFeature: Boolean = false
    internal var eventsLoader: EventsHelper.EventsLoader? = null
    private var appUpdateManager: AppUpdateManager? = null
    private var listenerInstallStateUpdatedListener: InstallStateUpdatedListener? = null
    /**
     * Filled from the location stream in onCreate and passed to the CurrentCountryViewModel
     * factory, so the country is derived from these locations. Being a PublishSubject, it forwards
     * only locations emitted after the view model subscribes.
     */
    internal val locationSubject: PublishSubject<Location> = PublishSubject.create()
    private val countryViewModel: CurrentCountryViewModel by viewModels {
        CurrentCountryViewModel.Factory(locationSubject)
    }
    private val preferencesViewModel by viewModels<PreferencesViewModel>()
    private val allowedCountriesVideoCallViewModel by viewModels<AllowedCountriesVideoCallViewModel>()
    /**
     * first holds the number of unseen notifications and second the number of unseen news. Each
     * listener replaces the whole pair and keeps the other count, and updateBadge shows their sum.
     */
    private var notificationCountPair: Pair<Int, Int> = Pair(0, 0)

    /**
     * Returned by androidInjector, so fragments hosted here are injected from it.
     */
    @Inject
    lateinit var fragmentInjector: DispatchingAndroidInjector<Any>
    /**
     * Replaced by the country observer in findCurrentCountry. shouldIncludeVideoCallFragment reads
     * it at the moment each configuration arrives.
     */
    var country: CurrentCountry = CurrentCountry(
        DEFAULT_COUNTRY
    )
        internal set
    /**
     * Holds only the latest list. A fresh subscriber, such as the popup stream created on each
     * onStart, gets the current places and events at once.
     */
    private val loadedPlacesSubject: ReplaySubject<List<Place>> =
        ReplaySubject.createWithSize(1)
    private val loadedEventsSubject: ReplaySubject<List<Event>> =
        ReplaySubject.createWithSize(1)
    /**
     * disposables holds subscriptions made per start and is cleared in onStop, which keeps it
     * usable for the next onStart. createDisposables holds subscriptions made in onCreate and is
     * disposed for good in onDestroy.
     */
    private val disposables = CompositeDisposable()
    private val createDisposables = CompositeDisposable()
    /**
     * Kept so that onStop can remove exactly this observer from the country LiveData.
     */
    private var newsCountryObserver: Observer<CurrentCountry>? = null
    private val firebaseRef: FirebaseDatabase = FirebaseDatabase.getInstance()

    /**
     * Asks the Play update manager for update info and picks one of three paths: start a flexible
     * update, finish an update that is already downloaded, or resume an immediate update already
     * in progress. Failures of the info task are only reported.
     */
    private fun checkUpdates() {
        appUpdateManager = AppUpdateManagerFactory.create(this)
        appUpdateManager?.appUpdateInfo?.addOnSuccessListener { appUpdateInfo ->
            Timber.d(
                "Update status ${appUpdateInfo.installStatus()} && availability ${appUpdateInfo.updateAvailability()}"
            )
            // Flexible path: an update is available, it is not already downloading, downloaded,
            // installing or installed, and the flexible type is allowed.
            if (
                (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE)
                    && (!listOf(
                        InstallStatus.DOWNLOADED,
                        InstallStatus.DOWNLOADING,
                        InstallStatus.INSTALLING,
                        InstallStatus.INSTALLED
                    ).contains(appUpdateInfo.installStatus()))
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)
            ) {
                try {
                    appUpdateManager?.startUpdateFlowForResult(
                        appUpdateInfo,
                        AppUpdateType.FLEXIBLE,
                        this,
                        REQUEST_UPDATE_VERSION
                    )
                    // The listener refers to itself through the field. The null checks stop it
                    // from acting after it has unregistered itself on INSTALLED. When the download
                    // finishes, the user is prompted with a snackbar to complete the update.
                    listenerInstallStateUpdatedListener = InstallStateUpdatedListener { state: InstallState ->
                        if (state.installStatus() == InstallStatus.DOWNLOADED && listenerInstallStateUpdatedListener != null) {
                            popupSnackbarForCompleteUpdate()
                        } else if (state.installStatus() == InstallStatus.DOWNLOADING) {
                            Timber.d(
                                "${state.bytesDownloaded()}/${state.totalBytesToDownload()} ${state.installErrorCode()}"
                            )
                        } else if (state.installStatus() == InstallStatus.INSTALLED) {
                            Timber.d("YEI Installed update")
                            listenerInstallStateUpdatedListener?.let {
                                appUpdateManager?.unregisterListener(
                                    it
                                )
                            }
                            listenerInstallStateUpdatedListener = null
                        }
                    }
                    // The field was assigned just above, so the non-null assertion holds at this
                    // point.
                    appUpdateManager?.registerListener(listenerInstallStateUpdatedListener!!)
                } catch (e: IntentSender.SendIntentException) {
                    Timber.d("Send intent failed")
                    e.printStackTrace()
                    LzCountlyAnalytics.getInstance().recordThrowable(e)
                }
            } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                appUpdateManager?.completeUpdate()
                listenerInstallStateUpdatedListener = InstallStateUpdatedListener { state: InstallState ->
                    if (state.installStatus() == InstallStatus.INSTALLED && listenerInstallStateUpdatedListener != null) {
                        listenerInstallStateUpdatedListener?.let {
                            appUpdateManager?.unregisterListener(
                                it
                            )
                        }
                        listenerInstallStateUpdatedListener = null
                    }
                }
                appUpdateManager?.registerListener(listenerInstallStateUpdatedListener!!)
            } else if ((appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS)
                && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
            ) {
                try {
                    appUpdateManager?.startUpdateFlowForResult(
                        appUpdateInfo,
                        AppUpdateType.IMMEDIATE,
                        this,
                        REQUEST_UPDATE_VERSION
                    )
                } catch (e: IntentSender.SendIntentException) {
                    Timber.d("Send intent failed")
                    e.printStackTrace()
                    LzCountlyAnalytics.getInstance().recordThrowable(e)
                }
            }
        }
            ?.addOnFailureListener { exception ->
                exception.printStackTrace()
                LzCountlyAnalytics.getInstance().recordThrowable(exception)
            }
    }

    /**
     * Shows a dialog the user cannot cancel for a news item, built on the UI thread so it can be
     * called from any thread. "Show more" sends the news PendingIntent for newsId.
     */
    private fun createDialogForNews(title: String, body: String, url: String?, newsId: String) {
        runOnUiThread {
            MaterialAlertDialogBuilder(this)
                .setTitle(title)
                .setMessage(body)
                .setView(R.layout.android_notification)
                .setCancelable(false)
                .setNegativeButton(R.string.close, null)
                .setPositiveButton(R.string.list_item_show_more) { dia: DialogInterface, _: Int ->
                    dia.cancel()
                    MyFirebaseMessagingService.createPendingIntent(this, newsId).send()
                }
                .create()
                .apply {
                    // safeLet gets the url and the image_content view from the dialog's layout.
                    // The block loads the image into that view with Glide, scaled with fitCenter.
                    safeLet(url, findViewById<View>(R.id.image_content)) { url, imageContent ->
                        Glide.with(this@MainActivity)
                            .load(url)
                            .fitCenter()
                            .into((imageContent as ImageView))
                    }
                }
                .show()
        }
    }

    /**
     * Method with parameter to show information from notifications
     *
     * @param notification containing all the info to show
     * @param saveNotification indicates if the notification should be saved or not
     */
    fun createDialogForNotification(notification: Notification, saveNotification: Boolean) {
        // The dialog always has a close button. The positive button depends on the case: with
        // saveNotification, the notification is stored for the user and "show more" opens it;
        // without it, a non-blank url gets an "open" button for the url only; otherwise there is
        // no positive button.
        val builder = MaterialAlertDialogBuilder(this)
            .setTitle(notification.title)
            .setMessage(notification.body)
            .setView(R.layout.android_notification)
            .setCancelable(false)
            .setNegativeButton(R.string.close, null)
        if (saveNotification) {
            FirebaseDatabaseHelper().notificationsHelper.addUserNotification(notification)
            builder.setPositiveButton(R.string.list_item_show_more) { dia: DialogInterface, _: Int ->
                dia.cancel()
                MyFirebaseMessagingService.createPendingIntent(
                    this,
                    notification,
                    notification.url
                ).send()
            }
        } else if (notification.url?.isNotBlank() == true) {
            builder.setPositiveButton(R.string.open) { dia: DialogInterface, _: Int ->
                dia.cancel()
                MyFirebaseMessagingService.createPendingIntent(
                    this,
                    null,
                    notification.url
                ).send()
            }
        }
        // Only showing the dialog is posted to the UI thread. Building it and storing the
        // notification run on the calling thread.
        runOnUiThread {
            builder.create().apply {
                safeLet(
                    notification.imageURL,
                    findViewById<View>(R.id.image_content)
                ) { url, imageContent ->
                    Glide.with(this@MainActivity)
                        .load(url)
                        .fitCenter()
                        .into((imageContent as ImageView))
                }
            }.show()
        }
    }

    /**
     * The measurement preference is read once, before observing. So each later country value is
     * checked against that same stored value, not a fresh one.
     */
    private fun findCurrentCountry(): Observable<Unit> {
        val measurementSystem = userPreferences.getString(
            "PREF_MEASUREMENT_SYSTEM",
            null
        )
        // Completes on the first country value delivered by the LiveData. The observer stays
        // registered for the activity's lifetime, so later values only update the country field.
        return Observable.create { emitter ->
            countryViewModel.country.observe(
                this,
                { currentCountry: CurrentCountry ->
                    country = currentCountry
                    // Sets imperial units only when the user has no stored choice and the country
                    // is the US.
                    setMeasurePreferenceIfInUSA(currentCountry, measurementSystem)
                    emitter.onNext(Unit)
                    emitter.onComplete()
                }
            )
        }
    }

    /**
     * After the first country value, switches to the video-call availability stream and rebuilds
     * the pager on each change. distinctUntilChanged stops rebuilds when the same flag repeats.
     * The first flag is false, which matches the four sections onCreate already shows.
     */
    private fun findCurrentCountryAsync() {
        createDisposables.add(findCurrentCountry()
            .flatMap { shouldIncludeVideoCallFragment() }
            .distinctUntilChanged()
            .subscribe { shouldIncludeVideoCallFragment: Boolean ->
                videoCallItem?.isVisible = shouldIncludeVideoCallFragment
                // With video calls, the section order is exploration, favourites, notifications,
                // video calls, settings. The selection listener's position mapping relies on this
                // order.
                if (shouldIncludeVideoCallFragment) {
                    showBottomBarWithProvidedFragments(
                        listOf(
                            ExplorationFragment::class.java,
                            FavouritesFragment::class.java,
                            NotificationsFragment::class.java,
                            VideoCallFragment::class.java,
                            SettingsFragment::class.java
                        )
                    )
                } else {
                    showBottomBarWithProvidedFragments(
                        listOf(
                            ExplorationFragment::class.java,
                            FavouritesFragment::class.java,
                            NotificationsFragment::class.java,
                            SettingsFragment::class.java
                        )
                    )
                }
            }
        )
    }

    /**
     * Does nothing when no user is signed in. Otherwise it writes the user's email under
     * /users/<uid>/email, sets the analytics user id, and pushes the preference user properties.
     */
    private fun firebaseInit() {
        val firebaseUser = FirebaseAuth.getInstance().currentUser
        if (firebaseUser != null) {
            val email = "/users/" + firebaseUser.uid + "/" + "email"
            firebaseRef.getReference(email).setValue(firebaseUser.email)
            FirebaseAnalytics.getInstance(this)
                .setUserId(firebaseUser.uid)
            storePreferencesIntoFirebase()
        }
    }

    /**
     * Asks the adapter for the fragment at the pager's current position, and casts it, assuming
     * every page is a BackstackHostFragment. It needs mAdapter and mViewPager to be set, which
     * happens in onCreate.
     */
    private val currentFragment: BackstackHostFragment
        get() = mAdapter!!.instantiateItem(mViewPager!!, mViewPager!!.currentItem) as BackstackHostFragment

    /**
     * True only when the top fragment of the current section is an EventRelatedFragment whose
     * non-null eventId equals event.id. If it is not, or the id is null, the result is false.
     */
    private fun isCurrentViewRelatedToEvent(event: Event): Boolean {
        val currentFragment = currentFragment
        currentFragment.topmostFragment?.let { topmostFragment ->
            if (topmostFragment is EventRelatedFragment) {
                val frag =
                    topmostFragment
                if (frag.eventId != null) {
                    return Objects.equal(frag.eventId, event.id)
                }
            }
        }
        return false
    }

    /**
     * True when the current section's top fragment is a PlaceInfoFragment showing this place
     * itself, or a place whose parentId is this place's id.
     */
    private fun isCurrentViewRelatedToPlace(place: Place): Boolean {
        val currentFragment = currentFragment
        currentFragment.topmostFragment?.let { topmostFragment ->
            if (topmostFragment is PlaceInfoFragment) {
                val placeInfoFragment =
                    topmostFragment
                if (placeInfoFragment.place != null) {
                    return Objects.equal(placeInfoFragment.place!!.id, place.id)
                        || Objects.equal(
                        placeInfoFragment.place!!.parentId, place.id
                    )
                }
            }
        }
        return false
    }

    /**
     * Queued on pendingServiceOperations, and it needs expService when it runs; without the
     * service nothing subscribes. Locations are throttled, and the stream times out if none
     * arrives within 5 seconds. That error reaches SoldelioUtils.logOrThrowIfTest and ends the
     * subscription.
     */
    private fun listenForPlaceOrEventLocations() {
        pendingServiceOperations.offer {
            if (expService == null) return@offer
            val locationStream = this.expService!!.locationStream
                .throttleFirst(LOCATION_NEARBY_POPUP_UPDATE_INTERVAL, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .timeout(5, TimeUnit.SECONDS)
            // Starting with empty lists lets combineLatest emit on the first location, even before
            // any places or events have loaded.
            val loadedPlacesStream = loadedPlacesSubject.startWith(Observable.just(emptyList()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            val loadedEventsStream = loadedEventsSubject.startWith(Observable.just(emptyList()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            // Emits again whenever any of the three sources changes, and recomputes the closest
            // candidates each time. For example, a welcomable place 120 m away and a welcomable
            // event 80 m away lead to the event dialog.
            nearbyPopupDisposable = Observable.combineLatest(
                locationStream,
                loadedPlacesStream, loadedEventsStream
            ) { location: Location, loadedPlaces: List<Place>, loadedEvents: List<Event> ->
                // Shows the popup of the closest welcomable place or event
                var closestPlace: Place? = null
                // Linear scan that keeps the nearest welcomable place with an id. When two places
                // are equally far, the earlier one is kept, since the comparison is strict.
                for (place: Place in loadedPlaces) {
                    if (place.isWelcomable && place.id != null) {
                        if (closestPlace == null
                            || SoldelioUtils.computeDistanceBetween(
                                location,
                                place.location
                            ) < SoldelioUtils.computeDistanceBetween(
                                location, closestPlace.location
                            )
                        ) {
                            closestPlace = place
                        }
                    }
                }
                var closestEvent: Event? = null
                for (event: Event in loadedEvents) {
                    if (event.isWelcomable && event.id != null) {
                        if (closestEvent == null
                            || SoldelioUtils.computeDistanceBetween(
                                location,
                                event.location
                            ) < SoldelioUtils.computeDistanceBetween(
                                location, closestEvent.location
                            )
                        ) {
                            closestEvent = event
                        }
                    }
                }
                // The event wins only when it is strictly closer. At equal distance, the place
                // dialog is tried.
                if (closestEvent != null && closestPlace != null) {
                    if (SoldelioUtils.computeDistanceBetween(
                            location,
                            closestEvent.location
                        ) < SoldelioUtils.computeDistanceBetween(
                            location, closestPlace.location
                        )
                    ) {
                        tryCreateEventDialog(closestEvent)
                    } else {
                        tryCreatePlaceDialog(closestPlace)
                    }
                } else if (closestEvent != null) {
                    tryCreateEventDialog(closestEvent)
                } else if (closestPlace != null) {
                    tryCreatePlaceDialog(closestPlace)
                }
                // The combined value is thrown away, because the popups are side effects of the
                // combiner.
                Unit
            }.subscribe({ }) { error: Throwable ->
                SoldelioUtils.logOrThrowIfTest(error)
            }
        }
    }

    /**
     * Warms the place cache for every place id listed in the event's service places. Null lists
     * are skipped, and a failed load is logged without stopping the loop.
     */
    fun loadEventItems(event: Event) {
        if (event.servicePlaces == null) return
        for (servicePlace: ServicePlaces in event.servicePlaces!!) {
            if (servicePlace.places == null) continue
            for (placeId: String in servicePlace.places!!) {
                try {
                    LzCache.placeCache.get(placeId)
                } catch (e1: ExecutionException) {
                    Timber.e(e1)
                }
            }
        }
    }

    /**
     * Starts the notifications loader and a news loader that is rebuilt for each country. The two
     * listeners fill the halves of notificationCountPair, and both refresh the badge.
     */
    private fun loadNotificationCount() {
        notificationLoader = FirebaseDatabaseHelper().notificationsHelper
            .loader()
        notificationLoader!!.registerListener(object : ObjectListListener<Notification> {
            override fun onObjectLoaded(loadedObject: List<Notification>?) {
                runOnUiThread {
                    var counter = 0
                    // Counts the notifications whose userRelationInfo is not seen. A null list
                    // counts as zero. The guard throws if the counter wraps past Int.MAX_VALUE.
                    for (notification: Notification in loadedObject ?: emptyList()) {
                        if (!notification.userRelationInfo.isSeen) {
                            if (++counter < 0) {
                                throw ArithmeticException()
                            }
                        }
                    }
                    // Replaces only the notifications half and keeps the news count.
                    synchronized(notificationCountPair) {
                        notificationCountPair =
                            Pair(counter, notificationCountPair.second)
                    }
                    updateBadge()
                }
            }
        })
        val newsListener = object : ObjectListListener<News> {
            override fun onObjectLoaded(loadedObject: List<News>?) {
                // This listener is not wrapped in runOnUiThread. updateBadge posts its view work
                // to the UI thread itself.
                var counter = 0
                for (newsBase: News in loadedObject ?: emptyList()) {
                    if (!newsBase.isSeen) {
                        if (++counter < 0) {
                            throw ArithmeticException()
                        }
                    }
                }
                synchronized(notificationCountPair) {
                    notificationCountPair =
                        Pair(notificationCountPair.first, counter)
                }
                updateBadge()
            }
        }
        // News loaders depend on the country's iso2 code, so each new country value swaps the
        // loader.
        newsCountryObserver = Observer<CurrentCountry> { country: CurrentCountry ->
            val iso2code: String = country.iso2Code
            // The previous loader is stopped first, so only one news loader feeds newsListener at
            // a time.
            newsLoader?.stopUpdates()
            newsLoader = FirebaseDatabaseHelper().newsHelper
                .loader(this, iso2code)
            newsLoader?.registerListener(newsListener)
        }
        // Observed with this activity as lifecycle owner. onStop removes this observer, so
        // observers do not pile up across restarts.
        countryViewModel.country.observe(this, newsCountryObserver!!)
    }

    /**
     * currentFragment is read again after setCurrentItem. So the fade-out plays on the old page's
     * view and the fade-in on the new one. Switching without smooth scroll jumps straight to the
     * page.
     */
    private fun onPageChanged(position: Int) {
        currentFragment.view?.startAnimation(fadeOut)
        mViewPager!!.setCurrentItem(position, false)
        currentFragment.view?.startAnimation(fadeIn)
        this.onFragmentChanged()
    }

    /**
     * The snackbar stays up until the user acts. Its action calls completeUpdate to install the
     * downloaded update.
     */
    private fun popupSnackbarForCompleteUpdate() {
        val snackbar = Snackbar.make(
            findViewById(R.id.root_container),
            getString(R.string.dark_mode_message),
            Snackbar.LENGTH_INDEFINITE
        )
        snackbar.setAction(getString(R.string.button_ok_text)) { appUpdateManager?.completeUpdate() }
        snackbar.setTextColor(StyleUtils(this).blackOrGray())
        runOnUiThread { snackbar.show() }
    }

    /**
     * Called first in onCreate, so the theme is applied before any view is inflated.
     */
    private fun setAppTheme() {
        val theme = StyleUtils(this).getAppTheme()
        setTheme(theme)
    }

    /**
     * Acts only when the lowercased iso2 code is "us" and the stored measurement system is null.
     * For example, "US" with nothing stored sets imperial as both the default and the current
     * value, notifies the preferences view model and updates the analytics property. A stored
     * "metric" leaves everything as it is.
     */
    fun setMeasurePreferenceIfInUSA(country: CurrentCountry, measurementSystem: String?) {
        if (country.iso2Code.lowercase(Locale.US) == "us" && measurementSystem == null) {
            lzPreferences.setMeasurementSystemDefault("imperial")
            lzPreferences.setMeasurementSystem("imperial")
            preferencesViewModel.refreshMeasureToImperial.value = Unit
            val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
            firebaseAnalytics.setUserProperty("measurement_system", lzPreferences.measurementSystem)
        }
    }

    /**
     * Emits false right away, then emits again on each configuration from the view model. A
     * missing entry for the lowercased country code, or a null enabled flag, gives false. The
     * stream never completes, and keeps emitting while the activity's lifecycle allows.
     */
    private fun shouldIncludeVideoCallFragment(): Observable<Boolean> {
        return Observable.create { emitter ->
            emitter.onNext(false)
            allowedCountriesVideoCallViewModel.countriesAssistanceConfig.observe(
                this,
                { list ->
                    emitter.onNext(
                        list[country.iso2Code.lowercase(Locale.US)]?.enabled ?: false
                    )
                }
            )
        }
    }

    /**
     * Rebuilds the adapter for the given section list, and keeps every page alive by using the
     * list size as offscreenPageLimit. For example, five sections give a limit of 5.
     */
    private fun showBottomBarWithProvidedFragments(fragments: List<Class<out Fragment?>>) {
        fragmentsClasses = fragments
        mAdapter = MainLzActivityAdapter(supportFragmentManager, fragmentsClasses)
        mViewPager!!.offscreenPageLimit = fragments.size
        mViewPager!!.adapter = mAdapter
        // Tapping the selected tab again asks the current section to reopen, passing true.
        bottomNavigation?.setOnItemReselectedListener {
            currentFragment.onReopen(true)
        }
        bottomNavigation?.setOnItemSelectedListener { item: MenuItem ->
            val position = when (item.itemId) {
                R.id.bottom_fav -> 1
                R.id.bottom_news -> 2
                R.id.bottom_videocalls -> 3
                // Settings is the fifth page only when the video-call tab is visible. With four
                // sections it is page 3.
                R.id.bottom_settings -> if (videoCallItem?.isVisible == true) 4 else 3
                else -> 0
            }
            onPageChanged(position)
            true
        }
    }

    /**
     * Sends the user's preference values to analytics as string user properties. The font scale is
     * sorted into one of seven labels.
     */
    private fun storePreferencesIntoFirebase() {
        val firebaseAnalytics = FirebaseAnalytics.getInstance(this)

        firebaseAnalytics.setUserProperty("measurement_system", lzPreferences.measurementSystem)
        firebaseAnalytics.setUserProperty("high_speed_announcement", lzPreferences.highSpeedAnnouncementMode)
        firebaseAnalytics.setUserProperty("speech_speed", "${lzPreferences.ttsSpeed}")
        firebaseAnalytics.setUserProperty("speech_tts_engine", lzPreferences.ttsEnginePackageName)
        firebaseAnalytics.setUserProperty("intersection_mode", lzPreferences.intersectionsAnnouncementMode)
        firebaseAnalytics.setUserProperty("automatic_bluetooth_enab", lzPreferences.isAutomaticBluetoothEnabled.toString())
        firebaseAnalytics.setUserProperty("dark_light_mode", lzPreferences.darkModePreference)
        firebaseAnalytics.setUserProperty("automatic_exploration_enab", lzPreferences.isAutomaticExplorationEnabled.toString())
        firebaseAnalytics.setUserProperty("uses_screen_reader", if (SoldelioUtils.isScreenReaderEnabled(this)) "true" else "false")

        val fontScale = resources.configuration.fontScale
        // Each range's upper bound is inclusive. For example, a font scale of 1.1 gives the L
        // label, 1.3 gives XL, and 0.92 gives S. The else branch is reached only for NaN, since
        // every comparison with NaN is false.
        val contentSize = when {
            fontScale <= 0.9 -> {
                "UICTContentSizeCategoryXS"
            }
            fontScale > 0.9 && fontScale <= 0.95 -> {
                "UICTContentSizeCategoryS"
            }
            fontScale > 0.95 && fontScale <= 1.0 -> {
                "UICTContentSizeCategoryM"
            }
            fontScale > 1.0 && fontScale <= 1.2 -> {
                "UICTContentSizeCategoryL"
            }
            fontScale > 1.2 && fontScale <= 1.4 -> {
                "UICTContentSizeCategoryXL"
            }
            fontScale > 1.4 && fontScale <= 1.6 -> {
                "UICTContentSizeCategoryXXL"
            }
            fontScale > 1.6 -> {
                "UICTContentSizeCategoryXXXL"
            }
            else -> "UICTContentSizeCategoryL"
        }
        firebaseAnalytics.setUserProperty("dynamic_font_size", contentSize)
    }

    /**
     * Needs both an id and a popup, and a live activity. The nearby-popup subscription is disposed
     * before the related-view check, so location-driven popups stop even when the event is already
     * on screen. They start again only when listenForPlaceOrEventLocations runs on the next
     * onStart.
     */
    fun tryCreateEventDialog(event: Event) {
        if (event.id == null || event.popup == null) return
        if (isFinishing || isDestroyed) return
        if (nearbyPopupDisposable != null) {
            nearbyPopupDisposable!!.dispose()
            nearbyPopupDisposable = null
        }
        if (isCurrentViewRelatedToEvent(event)) return
        val eventDialogFragment = EventDialogFragment.makeInstance(event.id!!, event.popup)
        val fm = this.supportFragmentManager
        // The tag lookup keeps a second event dialog from stacking on top of one that is already
        // showing.
        if (null == fm.findFragmentByTag("event_dialog_fragment")) {
            eventDialogFragment.show(fm, "event_dialog_fragment")
        }
    }

    /**
     * The place is recorded as welcomed, and its popup time is saved, before the related-view
     * check. So a place the user is already viewing counts as welcomed and is not offered again
     * right away.
     */
    fun tryCreatePlaceDialog(place: Place) {
        val placeId = place.id ?: return
        if (place.popup == null) return
        if (lastWelcomedPlace == placeId) return
        lastWelcomedPlace = placeId
        LzCache.savePopupLastTime(this, placeId)
        if (isCurrentViewRelatedToPlace(place)) return
        val frag = PlaceDialogFragment.makeInstance(place, place.popup!!)
        val fm = this.supportFragmentManager
        // Added through a transaction under PlaceDialogFragment.TAG, and only when no fragment
        // with that tag exists yet.
        if (fm.findFragmentByTag(PlaceDialogFragment.TAG) == null) {
            fm.beginTransaction().add(frag, PlaceDialogFragment.TAG).show(frag).commit()
        }
    }

    /**
     * The badge sits on the third menu item, which is notifications in both section layouts. A
     * missing menu falls back to -1.
     */
    private fun updateBadge() {
        val resId = bottomNavigation?.menu?.getItem(2)?.itemId ?: -1
        runOnUiThread {
            bottomNavigation?.apply {
                val badge = getOrCreateBadge(resId)
                if (badge != null) {
                    // For example, 3 notifications and 9 news show 12. With maxCharacterCount 2
                    // that appears as "9+". A total of 0 hides the badge and removes it.
                    val total = notificationCountPair.first + notificationCountPair.second
                    badge.number = total
                    badge.isVisible = total != 0
                    badge.maxCharacterCount = 2
                    badge.setContentDescriptionQuantityStringsResource(R.plurals.badge_news)
                    badge.setContentDescriptionExceedsMaxBadgeNumberStringResource(R.string.many_badge_news)
                    if (!badge.isVisible) bottomNavigation?.removeBadge(resId)
                }
            }
        }
    }

    override fun androidInjector(): AndroidInjector<Any> {
        return fragmentInjector
    }

    /**
     * A private preferences file. findCurrentCountry reads PREF_MEASUREMENT_SYSTEM from it.
     */
    val userPreferences: SharedPreferences
        get() = getSharedPreferences("PREFERENCES_USER", MODE_PRIVATE)

    /**
     * Only results for the update flow are handled. Any result other than RESULT_OK is logged to
     * Crashlytics along with the result code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_UPDATE_VERSION) {
            when (resultCode) {
                RESULT_OK -> {
                    Timber.d("Update flow finished")
                }
                else -> {
                    Timber.d("Update flow failed! Result code: $resultCode")
                    FirebaseCrashlytics.getInstance()
                        .log("Update flow failed! Result code: $resultCode")
                }
            }
        }
    }

    /**
     * Back navigation is handed to the current section's own back stack. When that section reports
     * an empty back stack, onBackstackEmpty finishes the activity.
     */
    override fun onBackPressed() {
        currentFragment.handleBackpress()
        if (currentFragment.childFragmentManager.backStackEntryCount < 0) super.onBackPressed()
    }

    override fun onBackstackEmpty() {
        finish()
    }

    /**
     * The theme is set and injection done before super.onCreate, so restored fragments can already
     * be injected. If no user is signed in, the failure is recorded and the activity finishes
     * before any layout is set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setAppTheme()
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        if (FirebaseAuth.getInstance().currentUser == null) {
            LzCountlyAnalytics.getInstance().recordThrowable(RuntimeException("No user is logged in while starting MainActivity"))
            finish()
            return
        }
        setContentView(R.layout.activity_main)
        bottomNavigation = findViewById(R.id.bottom_navigation)
        bottomSimulationLayout = findViewById(R.id.simulating_footer)
        bottomSimulationLayout?.setVisibility(if (isSimulating) View.VISIBLE else View.GONE)
        videoCallItem = bottomNavigation!!.menu.findItem(R.id.bottom_videocalls)

        // A launch with start_exploration set to true resumes announcements.
        if (intent.getBooleanExtra(INTENT_START_EXPLORATION, false)) {
            resumeAnnouncements()
        }
        fadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out)
        fadeOut!!.duration = 150
        fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in)
        fadeIn!!.duration = 150
        toolbar = findViewById(R.id.my_toolbar)
        toolbar!!.setNavigationIcon(R.drawable.arrow_back_white_48)
        setSupportActionBar(toolbar)
        mToolbarTitleTv = SoldelioUtils.findToolbarTitle(
            toolbar!!
        )
        // Function in charge of inflate the tabs.
        mViewPager = findViewById(R.id.viewpager)
        // The video-call tab stays hidden until findCurrentCountryAsync learns that the country
        // allows it.
        videoCallItem?.apply {
            isVisible = false
        }
        showBottomBarWithProvidedFragments(
            listOf(
                ExplorationFragment::class.java,
                FavouritesFragment::class.java,
                NotificationsFragment::class.java,
                SettingsFragment::class.java
            )
        )

        mViewPager!!.apply {
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                // Keeps the bottom navigation in step with swipes. The early return, when the item
                // is already selected, prevents a loop with the item-selected listener.
                override fun onPageSelected(position: Int) {
                    val itemId =
                        bottomNavigation?.menu?.getItem(position)?.itemId
                    if (itemId != null) {
                        if (bottomNavigation?.selectedItemId == itemId) return
                        val videoCallPresent: Boolean = videoCallItem?.isVisible ?: false
                        // Without video calls, positions above 2 move one menu slot further,
                        // because the hidden video-call item still takes menu index 3. For
                        // example, position 3 checks menu item 4, settings.
                        bottomNavigation?.menu?.getItem(
                            if (!videoCallPresent && position > 2) position + 1 else position
                        )?.apply {
                            isChecked = true
                        }
                        mViewPager!!.currentItem = position
                        // Section names for analytics. Position 3 means settings when there is no
                        // video-call section.
                        val currentFragment = when (position) {
                            0 -> "exploration"
                            1 -> "favourites"
                            2 -> "notifications"
                            3 -> if (videoCallPresent) "videocalls" else "settings"
                            4 -> "settings"
                            else -> null
                        }
                        if (currentFragment != null) {
                            FirebaseLoggingHelper(this@MainActivity)
                                .logAppSectionContent(currentFragment)
                        }
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {}
            })
        }
        // This stream feeds locationSubject, which is how the country view model gets its
        // locations.
        requestLocationStream(object : LocationStreamListener {
            override fun onLocationStreamObtained(stream: Observable<LzLocation>) {
                createDisposables.add(
                    stream.subscribe { location ->
                            locationSubject.onNext(location)
                        }
                )
            }
        })
        findCurrentCountryAsync()

        firebaseInit()
        // Publishes this activity's lifecycle through the companion accessor.
        activityLifecycle = lifecycle

        //Notifications Management
        val intent = intent
        // Extras from the launch intent win. Otherwise the saved state is used, which
        // onSaveInstanceState clears.
        val bundle = intent.extras ?: savedInstanceState
        val id = bundle?.getString("news_id")
        val alertTitle = bundle?.getString("title")
        val body = bundle?.getString("body")

        // Three kinds of extras are handled. A news_id without NOTIFICATIONS opens a news dialog.
        // A google.message_id opens a notification dialog and stores it. An id or news_id together
        // with NOTIFICATIONS opens the notifications section.
        if (id != null && bundle.getString("NOTIFICATIONS") == null) {
            // We need to create dialog for each news sent from backend
            if (alertTitle != null && body != null) {
                createDialogForNews(alertTitle, body, bundle.getString("image"), id)
            } else {
                // Without a title and body, the news dialog uses the singular notification_count
                // text as its title and an empty body.
                createDialogForNews(
                    resources.getQuantityString(R.plurals.notification_count, 1),
                    "",
                    null,
                    id
                )
            }
        } else if (bundle?.getString("google.message_id") != null) {
            // safeLet runs on the message id together with the title, body and sent time. The sent
            // time is 1 when the key is absent. The resulting Notification is shown and saved.
            bundle.getString("google.message_id")
                .safeLet(
                    alertTitle, body,
                    bundle.getLong("google.sent_time", 1)
                ) { messageId, alertTitle, body, senTime ->
                    val usrNot =
                        Notification(
                            messageId, alertTitle, body, null, senTime
                        )
                    createDialogForNotification(usrNot, true)
                }
        } else if ((bundle?.getString("id") != null
                || bundle?.getString("news_id") != null) && bundle.getString("NOTIFICATIONS") != null
        ) {
            // If the notifications page is already showing, the bundle becomes the arguments of
            // its top fragment before it reopens. Otherwise the pager moves to page 2 and a new
            // NotificationsFragment with the bundle is pushed there.
            if (mViewPager != null && mViewPager!!.currentItem == 2) {
                // To open notifications or news dialog in notifications fragment
                currentFragment.topmostFragment?.apply {
                    arguments = bundle
                }
                currentFragment.onReopen()
            } else {
                mViewPager?.setCurrentItem(2)
                val fragment = NotificationsFragment().apply {
                    arguments = bundle
                }
                currentFragment.openNewContentFragment(fragment)
            }
        }
        checkUpdates()
        // Any earlier subscription is disposed before subscribing again.
        disposable?.dispose()
        // Messages that arrive while this activity exists: one with a news id opens a news dialog,
        // any other opens a notification dialog.
        disposable = MyFirebaseMessagingService.getMessageDataObservable()
            .subscribe { (notification, saveNotification, newsId) ->
                if (newsId != null) {
                    createDialogForNews(
                        notification.title, notification.body,
                        notification.imageURL, newsId
                    )
                } else {
                    createDialogForNotification(notification, saveNotification)
                }
            }

        lifecycle.addObserver(
            BackgroundLocationDialogObserver(
                this,
                supportFragmentManager
            )
        )
        // A second stream request that takes only the first location. The whole stream is passed
        // on, so later locations can be sent after the reverse-geocode result.
        requestLocationStream(object : LocationStreamListener {
            override fun onLocationStreamObtained(stream: Observable<LzLocation>) {
                stream.take(1).subscribe { location ->
                    processLocation(location, stream)
                }.addTo(createDisposables)
            }
        })
    }

    /**
     * Reverse geocodes the location; SoundAlertCallback decides from the address whether the
     * vehicle security alert is offered, and that alert sends the stream's later locations.
     */
    private fun processLocation(location: LzLocation, stream: Observable<LzLocation>) {
        // When connectionsManager is null, the call is built but never enqueued.
        val call = lzApplication.api.reverseGeocode(location.latitude, location.longitude)
        connectionsManager?.enqueue(call, SoundAlertCallback(stream, this))
    }

    /**
     * Disposes the per-create subscriptions and unregisters any pending install-state listener
     * before the activity goes away.
     */
    override fun onDestroy() {
        disposable?.dispose()
        createDisposables.dispose()
        listenerInstallStateUpdatedListener?.let { appUpdateManager?.unregisterListener(it) }
        super.onDestroy()
    }

    override fun onLoadedPlacesStream(loadedPlacesStream: Observable<List<Place>>) {
        // Subscribing the ReplaySubject as an observer means the source's completion or error also
        // ends the subject. After that, later popup streams get no new places.
        loadedPlacesStream.subscribe(loadedPlacesSubject)
    }

    /**
     * Opens the section requested in the intent, if any.
     *
     * @param intent The intent that is being received
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The section tag becomes a pager position through indexOf on the current section list. A
        // section missing from that list gives -1 and is ignored, for example VIDEOCALLS when only
        // four sections exist.
        if (intent.hasExtra(INTENT_SECTION_OPEN)) {
            val indexPagerOpen =
                when (intent.getStringExtra(INTENT_SECTION_OPEN)) {
                    SECTION_NOTIFICATIONS -> fragmentsClasses?.indexOf(NotificationsFragment::class.java)
                    SECTION_EXPLORATION -> fragmentsClasses?.indexOf(ExplorationFragment::class.java)
                    SECTION_FAVOURITES -> fragmentsClasses?.indexOf(FavouritesFragment::class.java)
                    SECTION_SETTINGS -> fragmentsClasses?.indexOf(SettingsFragment::class.java)
                    SECTION_VIDEOCALLS -> fragmentsClasses?.indexOf(VideoCallFragment::class.java)
                    else -> null
                }
            if (indexPagerOpen != null && indexPagerOpen != -1) {
                mViewPager!!.setCurrentItem(indexPagerOpen)
                // Checking the content of the received intent
                intent.extras?.let { bundle ->
                    bundle.getParcelable<Parcelable>("notification")?.let { notification ->
                        this.intent.putExtra("notification", notification)
                    } ?: run {
                        bundle.getString("news_id")?.let { newsId ->
                            this.intent.putExtra("news_id", newsId)
                        }
                    }
                }
                currentFragment.onReopen()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's home arrow behaves like the back button.
        if (item.itemId == android.R.id.home) {
            onBackPressed();
            return true
        }
        return false
    }

    override fun onPause() {
        super.onPause()
        // Stops nearby popups while the activity is not in the foreground.
        if (nearbyPopupDisposable != null) {
            nearbyPopupDisposable?.dispose()
            nearbyPopupDisposable = null
        }
    }

    override fun onResume() {
        super.onResume()
        // The intent the activity was launched with goes through the same section handling as
        // later intents, but only once.
        if (!intentHandled) {
            val intent = intent
            if (intent != null) {
                onNewIntent(intent)
            }
            intentHandled = true
        }
    }

    override fun onSaveInstanceState(oldInstanceState: Bundle) {
        super.onSaveInstanceState(oldInstanceState)
        // Clearing after super drops everything super stored, fragment and view state included. A
        // recreated activity therefore restores nothing from this bundle.
        oldInstanceState.clear()
    }

    override fun onStart() {
        super.onStart()
        // Without a signed-in user, the failure is recorded and WelcomeActivity starts in a
        // cleared task, and nothing else in onStart runs.
        if (FirebaseAuth.getInstance().currentUser == null) {
            LzCountlyAnalytics.getInstance().recordThrowable(IllegalStateException("MainActivity started with no Logged user"))
            val intent = Intent(this, WelcomeActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            return
        }
        val utils = SoldelioUtils(this)
        val previousAppVersion = lzPreferences.latestOpenedAppVersion
        val currentAppVersion = utils.getPackageInfo()!!.versionCode
        // When the stored last-opened version code differs from the installed one, a release-notes
        // loader is registered with the default listener.
        if (previousAppVersion != currentAppVersion) {
            //Different version detected => send notification if exists
            val notificationsHelper = FirebaseDatabaseHelper().notificationsHelper
            val notificationId = notificationsHelper.getReleaseNotesNotificationId(this)
            val fallbackReleaseNotesNotificationListener = notificationsHelper.defaultReleaseNotesNotificationListener()
            mReleaseNotesNotificationLoader = notificationsHelper.singleNotificationLoader(notificationId)
            mReleaseNotesNotificationLoader!!.registerListener(fallbackReleaseNotesNotificationListener)
        }
        // The current version is stored at every start, so release notes load only once per
        // version change.
        lzPreferences.setLatestOpenedAppVersion(utils.getPackageInfo()!!.versionCode)
        // The matching decrement happens in onStop.
        if (++numberOfStartedInstances > 1) {
            val exception = IllegalStateException("Another instance of MainActivity was started")
            LzCountlyAnalytics.getInstance().recordThrowable(exception)
        }
        // onStop stops these loaders and subscriptions again, so each onStart starts a fresh set.
        loadNotificationCount()
        eventsLoader = FirebaseDatabaseHelper().eventsHelper.loader()
        eventsLoader!!.registerListener(this)
        listenForPlaceOrEventLocations()
        requestLoadedPlacesStream(this)
        MyFirebaseMessagingService.checkPendingNotifications(this)
        // After exploration starts, follows the service's simulation stream and shows the
        // simulation footer while item.second is true, with item.first as the place name.
        ExplorationService.explorationStartedObservable
            .filter { item: Boolean? -> item == true }
            .flatMap {
                // Assumes the exploration service is bound by the time exploration reports it has
                // started.
                expService!!
                    .getSimulationObservable()
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { error ->
                    if (SoldelioUtils.isEmulator()) {
                        error.printStackTrace()
                        LzCountlyAnalytics.getInstance().recordThrowable(error)
                    } else if (BuildConfig.DEBUG) {
                        throw error
                    }
                }
            ) { item ->
                bottomSimulationLayout?.apply {
                    visibility = if (item.second) View.VISIBLE else View.GONE
                }
                bottomSimulationLayout?.findViewById<TextView>(R.id.txt_place_name)?.apply {
                    text = item.first
                }
                bottomSimulationLayout?.findViewById<Button>(R.id.stop_simulation)?.apply {
                    // The stop button's click listener is attached only once, although the footer
                    // updates many times.
                    if (!hasOnClickListeners()) {
                        setOnClickListener { expService!!.stopSimulating() }
                    }
                }
            }
            .addTo(disposables)
    }

    override fun onStop() {
        super.onStop()
        // clear() rather than dispose(), so onStart can add new subscriptions to the same
        // container.
        disposables.clear()
        if (mReleaseNotesNotificationLoader != null) {
            mReleaseNotesNotificationLoader!!.stopUpdates()
            mReleaseNotesNotificationLoader = null
        }
        // Balances the increment in onStart.
        numberOfStartedInstances--
        if (notificationLoader != null) {
            notificationLoader!!.stopUpdates()
            notificationLoader = null
        }
        if (newsLoader != null) {
            newsLoader?.stopUpdates()
            newsLoader = null
        }
        // Removes the country observer for loading news, so onStart can register it again
        // without duplicates.
        newsCountryObserver?.let { countryViewModel.country.removeObserver(it) }
        newsCountryObserver = null
        if (eventsLoader != null) {
            eventsLoader!!.stopUpdates()
            eventsLoader = null
        }
    }

    fun openEvent(eventId: String) {
        // Moves to pager position 3 and pushes the event screen onto that section's back stack.
        mViewPager?.setCurrentItem(3)
        val fragment = EventInfoFragment.makeInstance(eventId)
        currentFragment.openNewContentFragment(fragment)
    }

    fun openPlace(place: Place) {
        // Moves to the first page and pushes the place screen onto that section's back stack.
        mViewPager?.setCurrentItem(0)
        val fragment = PlaceInfoFragment.makeInstance(place)
        currentFragment.openNewContentFragment(fragment)
    }

    override fun onObjectLoaded(loadedObject: List<Event>?) {
        // A null list is sent as an empty list, so the popup stream never gets null.
        loadedEventsSubject.onNext(loadedObject ?: emptyList())
    }

    override fun onFragmentChanged() {}

    /**
     * Holds only the country's two-letter code. Every comparison in this class lowercases it
     * first.
     */
    class CurrentCountry(val iso2Code: String)
}
