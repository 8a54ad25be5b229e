/*
 * Displays an event's details from either an event id argument or sharing metadata; the metadata
 * path shows a loading dialog instead. onStart registers a database loader whose listener, or the
 * dialog's onEventLoaded callback, hands the event to loadEventInfo. loadEventInfo fills the event
 * components, rebuilds the property panels around the layout containers, formats the date range,
 * and starts two place lookups: one from the place cache and one from a place loader. Loadable
 * components report readiness through jdeferred promises, and the progress bar is hidden only
 * after all of them resolve. Lifecycle callbacks are forwarded to both component lists, and the
 * share menu builds a Branch link on first use.
 */
package com.soldelio.ui

import android.graphics.Paint
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.DividerItemDecoration
import com.google.common.base.Optional
import com.soldelio.R
import com.soldelio.data.BranchPlaceSharingMetadata
import com.soldelio.data.LzProperty
import com.soldelio.data.place.Place
import com.soldelio.data.place.PlaceItem
import com.soldelio.data.web.Event
import com.soldelio.lib.FirebaseLoggingHelper
import com.soldelio.lib.SoldelioUtils
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.cache.LzCache
import com.soldelio.lib.databasehelper.EventsHelper
import com.soldelio.lib.databasehelper.FirebaseDatabaseHelper
import com.soldelio.lib.databasehelper.ObjectListener
import com.soldelio.ui.infocomponent.EventInfoComponent
import com.soldelio.ui.infocomponent.LoadableComponent
import com.soldelio.ui.infocomponent.OnComponentReadyListener
import com.soldelio.ui.infocomponent.PlaceInfoComponent
import com.soldelio.ui.infocomponent.PropertiesComponent
import org.jdeferred2.impl.DeferredObject
import org.jdeferred2.impl.DefaultDeferredManager
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.Branch
import io.branch.referral.BranchError
import io.branch.referral.SharingHelper.SHARE_WITH
import io.branch.referral.util.ContentMetadata
import io.branch.referral.util.LinkProperties
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import java.io.Serializable
import java.util.Calendar
import org.jdeferred2.Promise
import io.branch.referral.util.ShareSheetStyle
import timber.log.Timber

/**
 * Shows information about an event.
 */
class EventInfoFragment : BaseLzFragment(),  EventRelatedFragment,
    LoadingEventProgressDialog.OnEventLoadedListener, Serializable {

    /**
     * Set by loadEventInfo and null until an event arrives; while it is null, eventId falls back
     * to the argument.
     */
    private var event: Event? = null
    /**
     * Branch object used to share the event; created on the first share.
     */
    private var branchUniversalObject: BranchUniversalObject? = null

    /**
     * Loads the event info once the event has been fetched.
     */
    private val mEventListener = object : EventsHelper.EventListener {
        override fun onObjectLoaded(loadedObject: Event?) {
            // A null result makes loadEventInfo pop the fragment.
            loadEventInfo(loadedObject)
        }
    }

    /**
     * Read from arguments in onCreate; when present and no event is loaded yet, onStart shows the
     * loading dialog.
     */
    private var eventSharingMetadata: BranchPlaceSharingMetadata? = null
    /**
     * Makes onStart log the event view only once; it is saved in onSaveInstanceState and restored
     * in onCreate, so recreating the fragment does not log the view again.
     */
    private var wasSeenEventNotified = false
    /**
     * Subscription to the place cache; replaced on every loadEventInfo call and disposed in
     * onDestroyView so results do not reach a destroyed view.
     */
    private var placeDisposable: Disposable? = null
    /**
     * Created in onCreate; the click listeners set up in loadEventInfo depend on it being
     * initialized first.
     */
    private lateinit var firebaseLoggingHelper: FirebaseLoggingHelper

    /**
     * Builds the share object for the given id and tags its metadata with the action, the id and
     * an events/<id> path. It then registers a view of the object and marks it publicly indexable.
     * shareEvent calls this only when no object exists yet, and shows an error toast if it returns
     * false.
     */
    private fun contentLoaded(eventId : String) : Boolean {
        val contentMetadata = ContentMetadata()

        contentMetadata.addCustomMetadata("action", "eventShare")
        contentMetadata.addCustomMetadata("event_id", eventId)
        contentMetadata.addCustomMetadata("path", "events/$eventId")

        // The canonical identifier is event_id_ followed by the id, so id 42 gives event_id_42.
        branchUniversalObject = BranchUniversalObject()
            .setCanonicalIdentifier("event_id_$eventId")
            .setTitle(event?.title.toString())
            .setContentDescription(getString(R.string.share_branch_message_body))
            .setContentMetadata(contentMetadata)

        branchUniversalObject?.registerView()

        val publicCode = BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC
        branchUniversalObject?.setContentIndexingMode(publicCode)

        return branchUniversalObject != null
    }

    /**
     * Creates a properties component and appends it to the container.
     */
    private fun createAndInsertPropsComponent(
        container: LinearLayout,
        propComponentItems: List<LzProperty>
    ) {
        // The component gets this fragment as its owner before initialize runs, and blocks focus
        // for its children so its rows never take focus themselves.
        val propsComponent = PropertiesComponent(requireContext())
            .apply {
                baseFragment = this@EventInfoFragment
                initialize(propComponentItems )
                layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                )
                descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            }
        container.addView(propsComponent)

        // Adds a vertical divider between the rows of the component's list.
        val dividerItemDecoration = DividerItemDecoration(
            context,
            LinearLayout.VERTICAL
        )
        propsComponent.propertiesList.addItemDecoration(dividerItemDecoration)
    }

    /**
     * Info components of the event.
     */
    private val components : List<EventInfoComponent>
        get() {
            // Each read looks the views up again and sets isProperty again, so it works only while
            // the view exists; the cast fails if an id is missing or has another type.
            val ids = listOf(
                R.id.descriptionEvent,
                R.id.schedule,
                R.id.services,
                R.id.fragment_info_low_vision_assistance,
                R.id.fragment_info_sign_interpreter_assistance,
                R.id.place_video
            )
            return ids.map {
                (requireView().findViewById(it) as EventInfoComponent).apply {
                    isProperty = true
                }
            }
        }

    /**
     * Components that report when they are ready.
     */
    internal val loadableComponents : List<LoadableComponent>
        get() {
            // Only the services component reports readiness; it is also in components, so it is
            // both initialized with the event and awaited.
            val ids = listOf(
                R.id.services
            )
            return ids.map {
                requireView().findViewById(it) as LoadableComponent
            }
        }

    /**
     * Info components of the event's place.
     */
    internal val placeComponents : List<PlaceInfoComponent>
        get() {
            // Initialized with the cached place in loadEventInfo, and given every pause, resume
            // and stop callback.
            val ids = listOf(
                R.id.map,
                R.id.tracking,
                R.id.entrances,
                R.id.related_places,
                R.id.tour_button,
                R.id.address,
                R.id.opening_hours,
                R.id.rating
            )
            return ids.map {
                requireView().findViewById(it) as PlaceInfoComponent
            }
        }

    /**
     * These getters look the view up on every read and are valid only between onCreateView and
     * onDestroyView.
     */
    private val tvDate: TextView
        get() {
            return requireView().findViewById(R.id.date)
        }
    private val btnLocation: Button
        get() {
            return requireView().findViewById(R.id.location_button)
        }

    internal val tvLocation: TextView
        get() {
            return requireView().findViewById(R.id.location)
        }


    /**
     * Rebuilds the container layout so each property panel sits before the container its listIndex
     * points to. Properties without a valid index go into one panel before the last container.
     */
    private fun insertPropertiesInPlaceInfoContainer(properties: List<LzProperty>) {
        val constraintLayout = requireView().findViewById<LinearLayout>(
            R.id.constraintLayout,
        )

        // Fixed order of containers; a property's listIndex is a position in this list after ids
        // absent from the layout are dropped.
        val containerIds = arrayOf(
            R.id.map,
            R.id.event_title,
            R.id.event_video,
            R.id.descriptionEvent,
            R.id.place_tracking_and_entrances,
            R.id.related_places,
            R.id.place_schedule_and_tour,
            R.id.place_address_and_openingHours,
            R.id.place_services_layout,
            R.id.rating)
        val containers = ArrayList<View>()
        for (id in containerIds) {
            val container = constraintLayout.findViewById< View>(id)
            if (container != null) {
                containers.add(container)
            }
        }
        // Example with four containers found: listIndex 1 goes before the second container, while
        // a null index or an index of 4 or more is unassigned.
        val unAssignedProperties = properties.filter { property ->
            val listIndex = property.listIndex
            listIndex == null || listIndex >= containers.size
        }
        val assignedProperties = properties.filter { property ->
            val listIndex = property.listIndex
            listIndex != null && listIndex < containers.size
        }

        val containerPropertyMap = assignedProperties
            .groupBy { it.listIndex }

        // All children are removed, then re-added in container order with property panels placed
        // between them; views whose ids are not in the list are not re-added.
        constraintLayout.removeAllViews()

        containers.forEachIndexed { i, container ->
            val properties = containerPropertyMap[i]
            if (properties != null) {
                createAndInsertPropsComponent(constraintLayout, properties)
            }
            // Unassigned properties go just before the last container; this panel is created even
            // when the list is empty, and nothing is inserted when no container was found.
            if (i == containers.size - 1) {
                createAndInsertPropsComponent(constraintLayout, unAssignedProperties)
            }

            constraintLayout.addView(container)
        }
    }
    /**
     * Prepares and shows a message dialog indicating that the user should wait
     * while the app tries to load the event
     * requested from branch.
     */
    private fun loadEventFromBranch() {
        // Without sharing metadata nothing happens; otherwise the dialog reports back through
        // onEventLoaded.
        if (eventId == null) {
            if (eventSharingMetadata == null) return
        }
        val metadata = eventSharingMetadata ?: return

        LoadingEventProgressDialog
            .makeInstance(metadata, this)
            .show(this.childFragmentManager, "LOADING_EVENT")
    }

    private fun loadEventInfo(event : Event?) {
        // A null event means it could not be loaded, so the fragment is popped.
        if (event == null) {
            popThis()
            return
        }

        this.event = event
        // The view is updated on the UI thread, and only while the fragment is still added.
        activity?.runOnUiThread {
            if (!this.isAdded) return@runOnUiThread

            // Load places
            placeDisposable?.dispose()
            // The previous subscription is disposed just before this line, so a repeated load
            // keeps only one alive; errors go to analytics, and an absent place or a missing view
            // leaves the place components untouched.
            placeDisposable = LzCache.placeCache.get(event.placeId)
                .subscribeBy(
                    { err: Throwable -> LzCountlyAnalytics.getInstance().recordThrowable(err) },
                    {},
                    { optionalPlace: Optional<Place> ->
                        if (optionalPlace.isPresent && view != null) {
                            for (c in placeComponents) {
                                c.baseFragment = this@EventInfoFragment
                                c.initialize(optionalPlace.get(), null, false, -1)
                            }
                        }
                    }
                )


            insertPropertiesInPlaceInfoContainer(event.properties)
            tvLocation.text = event.title.toString()
            setEventDateRange(event, tvDate)

            val openingHours = event.openingHours
            // Without opening hours the underline is cleared with a mask and the click handler
            // removed, so the date looks and acts as plain text; with opening hours it is
            // underlined and opens the opening hours screen.
            if (openingHours == null) {
                tvDate.paintFlags = tvDate.paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
                tvDate.setOnClickListener(null)
            }
            else {
                tvDate.paintFlags = tvDate.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                tvDate.setOnClickListener {
                    // The event id is asserted non-null here, and the click is logged before
                    // navigating.
                    val eventId = event.id!!
                    firebaseLoggingHelper.logPropertyClick("open_opening_hours", "event_id" to eventId)
                    openNewContentFragment(OpeningHoursFragment.makeInstance(openingHours,
                        event.id))
                }
            }

            // One promise per loadable component; the progress bar stays visible until all of them
            // resolve.
            val asyncProgressList = HashSet<Promise<Any?, Any?, Any?>>()

            for (c in loadableComponents) {
                val masterDeferred = DeferredObject<Any?, Any?, Any?>()
                val masterPromise = masterDeferred.promise()
                asyncProgressList.add(masterPromise)
                // The listener is attached before the components are initialized below, so a
                // readiness report made during initialization still resolves the promise. The
                // isResolved check stops a second report from resolving the promise twice, which
                // jdeferred rejects with an exception.
                c.listener = object : OnComponentReadyListener {
                    override fun onComponentReady(component: LoadableComponent) {
                        if (!masterDeferred.isResolved())
                            masterDeferred.resolve(null)
                    }
                }
            }

            for (c in components) {
                c.baseFragment = this
                c.initialize(event)
            }

            // With no loadable components the bar is hidden at once. Otherwise hiding waits for
            // every promise; then successful components are shown and accessibility focus moves to
            // the location title.
            if (asyncProgressList.size > 0) {
                DefaultDeferredManager().`when`(asyncProgressList).let {
                    it.done {
                        requireView().findViewById<View>(R.id.progress_bar_items).visibility = View.GONE
                        for (c in loadableComponents) {
                            c.showIfSuccessful()
                        }
                        tvLocation.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
                    }
                }
            }
            else {
                requireView().findViewById<View>(R.id.progress_bar_items).visibility = View.GONE
            }
        }

        // This lookup is separate from the cache lookup above and fills the location button that
        // onCreateView hid.
        val placesHelper = FirebaseDatabaseHelper().placesHelper
        val placeLoadable = placesHelper.loaderById(event.placeId)

        placeLoadable.registerListener(object : ObjectListener<Place> {
            override fun onObjectLoaded(place: Place?) {
                activity?.runOnUiThread {
                    // A null place or a detached fragment leaves the button hidden.
                    if (!isAdded || place == null) return@runOnUiThread
                    btnLocation.visibility = View.VISIBLE
                    btnLocation.text = place.name
                    btnLocation.setOnClickListener {
                        val eventIdNotNull = event.id!!
                        firebaseLoggingHelper.logPropertyClick(
                            "open_location", "event_id" to eventIdNotNull
                        )
                        openNewContentFragment(PlaceInfoFragment.makeInstance(
                            place))
                    }
                }
            }
        })

        registerItemLoader(placeLoadable)
    }

    /**
     * Sets the visible text with abbreviated parts and the content description without them, both
     * in the event's local time zone; it stops when the fragment has no context.
     */
    private fun setEventDateRange(event: Event, view: TextView) {
        val appContext = context ?: return

        val startDateAsCalendar = event.startDateAsCalendar
        val endDateAsCalendar = event.endDateAsCalendar

        // Only the day of the month is compared: a start and end both on the 5th show date and
        // time, while the 5th to the 7th shows dates only.
        val equalDays = startDateAsCalendar[Calendar.DAY_OF_MONTH] == endDateAsCalendar[Calendar.DAY_OF_MONTH]
        var formatFlags = if (equalDays) {
            DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_SHOW_DATE
        } else {
            DateUtils.FORMAT_SHOW_DATE
        }

        // Event dates are in seconds, so 1700000000 becomes 1700000000000 ms.
        val unixToMills = 1000L
        val startDateMs = event.startDate * unixToMills
        val endDateMs = event.endDate * unixToMills
        formatFlags = formatFlags or DateUtils.FORMAT_ABBREV_ALL
        val dateString = SoldelioUtils.formatDateRange(
            appContext, startDateMs, endDateMs, formatFlags, event.localTimeZone
        )
        view.setText(dateString)
        // Clearing the abbreviation and numeric-date flags makes the spoken description use full
        // weekday and month names, while the time and date flags chosen above stay.
        formatFlags = formatFlags and (DateUtils.FORMAT_ABBREV_TIME or
                DateUtils.FORMAT_ABBREV_WEEKDAY or DateUtils.FORMAT_ABBREV_MONTH or DateUtils.FORMAT_ABBREV_RELATIVE or
                DateUtils.FORMAT_NUMERIC_DATE or DateUtils.FORMAT_ABBREV_ALL).inv()

        view.contentDescription = SoldelioUtils.formatDateRange(
            appContext,  event.startDate * unixToMills,
            event.endDate * unixToMills, formatFlags, event.localTimeZone
        )
    }

    /**
     * Share event via branch
     */
    private fun shareEvent() {
        // A context, an event id and an attached fragment are required before anything is built.
        val appContext = context ?: return
        val eventId = eventId ?: return
        Timber.e("response succeeded")
        if (!this.isAdded) return

        // The share object is created on the first share and reused on later shares.
        if (branchUniversalObject == null && !contentLoaded(eventId)) {
            Toast.makeText(
                appContext, R.string.error_unknown,
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        val linkProperties = LinkProperties()
            .setFeature("sharing")

        var placeTitleToUse: String = event?.title.toString()

        // An empty title uses the default string. A title longer than 25 characters is cut to 24
        // plus an ellipsis, so a 30-character title becomes 25 characters.
        if (placeTitleToUse.isEmpty()) {
            placeTitleToUse = appContext.getString(R.string.share_branch_title_default)
        } else if (placeTitleToUse.length > 25) {
            placeTitleToUse = placeTitleToUse.substring(0, 24) + "…"
        }
        val shareTitle = getString(R.string.share_branch_message_body)
        // The sheet has copy-link and more-options entries and lists the five preferred channels
        // in this order.
        val shareSheetStyle = ShareSheetStyle(
            appContext,
            placeTitleToUse,
            shareTitle
        )
            .setCopyUrlStyle(
                android.R.drawable.ic_menu_send,
                R.string.share_branch_copy_link,
                R.string.share_branch_link_added_to_clipboard
            )
            .setMoreOptionStyle(android.R.drawable.ic_menu_search, R.string.share_branch_show_more)
            .addPreferredSharingOption(SHARE_WITH.WHATS_APP)
            .addPreferredSharingOption(SHARE_WITH.FACEBOOK)
            .addPreferredSharingOption(SHARE_WITH.EMAIL)
            .addPreferredSharingOption(SHARE_WITH.MESSAGE)
            .addPreferredSharingOption(SHARE_WITH.TWITTER)


        // Without an activity the sheet cannot be shown, and the method returns after the setup
        // above.
        val fragmentActivity = activity ?: return

        branchUniversalObject?.showShareSheet(fragmentActivity,
            linkProperties,
            shareSheetStyle,
            object : Branch.BranchLinkShareListener {
                override fun onLinkShareResponse(
                    sharedLink: String?,
                    sharedUrl: String?,
                    error: BranchError?
                ) {
                    // Every response is logged, whether or not an error is set.
                    Timber.e("Error in branch: " + error?.message)
                }

                override fun onChannelSelected(channelName: String) {
                }

                override fun onShareLinkDialogLaunched() {
                    Timber.d("Branch: launched")
                }

                override fun onShareLinkDialogDismissed() {

                }
            })
    }

    /**
     * Uses the loaded event's id when there is one and falls back to the argument, so an id is
     * available before loading finishes.
     */
    override val eventId: String? get() {
        return event?.id ?: arguments?.getString(ARGS_EVENT_ID)
    }

    /**
     * Metadata is read from arguments on first creation and on recreation alike; only the
     * view-logged flag comes from saved state.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("")
        setHasOptionsMenu(true)
        setExplorationFeatures(BaseLzActivity.EXPLORATION_FEATURE_ALL, false)
        firebaseLoggingHelper = FirebaseLoggingHelper(requireContext())

        // If there is a saveInstance state we try recovering the meaningful objects from it
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(SAVE_STATE_EVENT_NOTIFIED)) {
                wasSeenEventNotified = savedInstanceState.getBoolean(SAVE_STATE_EVENT_NOTIFIED)
            }
            if (arguments?.containsKey(ARG_BRANCH_METADATA) == true) {
                eventSharingMetadata = requireArguments().getSerializable(
                    ARG_BRANCH_METADATA) as BranchPlaceSharingMetadata
            }
        }
        else {
            if (arguments?.containsKey(ARG_BRANCH_METADATA) == true) {
                eventSharingMetadata = requireArguments().getSerializable(
                    ARG_BRANCH_METADATA) as BranchPlaceSharingMetadata
            } else {
                Timber.d("No available event to open from branch")
            }
        }
    }

    /**
     * Inflates the options menu and sets up the share event button.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.activity_events_info, menu)

        // set share event button
        val shareItem = menu.findItem(R.id.share) ?: return
        // The share button lives in the action view of the share item; if the item, view or button
        // is missing, sharing is not wired up.
        val view = shareItem.actionView
        if (view != null) {
            val shareButton = view.findViewById<ImageButton?>(R.id.share_event_button)
            if (shareButton != null) {
                // Each click starts sharing and logs a share, even when shareEvent returns early.
                shareButton.setOnClickListener {
                    shareEvent()
                    val context = shareButton.context
                    if (context != null) {
                        FirebaseLoggingHelper(context).logEventShare()
                    }
                }
            }
        }

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The fragment pops itself and returns no view when it has neither an event id argument
        // nor sharing metadata.
        val view = inflater.inflate(R.layout.fragment_event_info, container, false)

        if (arguments?.containsKey(ARGS_EVENT_ID) != true && eventSharingMetadata == null) {
            popThis()
            return null
        }
        else {
            val location = view.findViewById<Button>(
                R.id.location_button
            )

            // Stays hidden until the place loader in loadEventInfo shows it.
            location.visibility = View.GONE
        }

        return view
    }

    override fun onDestroyView() {
        // Disposing here stops place cache results from reaching views that no longer exist.
        placeDisposable?.dispose()
        super.onDestroyView()
    }

    override fun onEventLoaded(event: Event) {
        loadEventInfo(event)
    }

    /**
     * Pauses both component lists; onPause does the same in the opposite order.
     */
    override fun onInvisibleOrPaused() {
        super.onInvisibleOrPaused()
        for (c in components) {
            c.onPause()
        }

        for (c in placeComponents) {
            c.onPause()
        }
    }
    override fun onPause() {
        super.onPause()
        for (c in placeComponents) {
            c.onPause()
        }

        for (c in components) {
            c.onPause()
        }
    }

    /**
     * Resumes both component lists; onVisibleAndResumed does the same in the opposite order.
     */
    override fun onResume() {
        super.onResume()

        for (c in placeComponents) {
            c.onResume()
        }

        for (c in components) {
            c.onResume()
        }
    }

    /**
     * Only the view-logged flag is saved; the event itself is loaded again in onStart.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(SAVE_STATE_EVENT_NOTIFIED, wasSeenEventNotified)
    }

    /**
     *  Called when the fragment is made visible.
     */
    override fun onStart() {
        super.onStart()

        // A missing argument becomes an empty string, which skips the loader and is what
        // logEventView receives.
        val eventId = arguments?.getString(ARGS_EVENT_ID) ?: ""
        // If there is an event defined in the context we don't load it from backend
        // Otherwise, we are receiving the event from URL and we need to get it to see if we
        // obtain an event
        if (this.event == null) {
            // The loading dialog is shown only when no event is loaded and metadata exists.
            if (eventSharingMetadata != null) {
                loadEventFromBranch()
            }
        }


        // The loader is registered on every start, so returning to the screen loads the event
        // again through mEventListener.
        if (eventId.isNotBlank()) {
            val eventsHelper = FirebaseDatabaseHelper().eventsHelper
            val eventLoadable = eventsHelper.loaderById(eventId)
            eventLoadable.registerListener(mEventListener)
            registerItemLoader(eventLoadable)
        }

        // The view is logged only when a context exists, and the flag is set only then, so a later
        // start can try again.
        if (!wasSeenEventNotified) {
            context?.let {
                FirebaseLoggingHelper(it).logEventView(eventId)
                wasSeenEventNotified = true
            }
        }
    }

    override fun onStop() {
        super.onStop()

        // Stops place components first, then event components.
        for (c in placeComponents) {
            c.onStop()
        }

        for (c in components) {
            c.onStop()
        }
    }

    override fun onVisibleAndResumed() {
        super.onVisibleAndResumed()

        for (c in components) {
            c.onResume()
        }

        for (c in placeComponents) {
            c.onResume()
        }
    }

    companion object {
        private const val ARG_BRANCH_METADATA = "branch_metadata"

        /**
         * Key for argument event_id
         */
        private const val ARGS_EVENT_ID = "event_id"
        private const val SAVE_STATE_EVENT_NOTIFIED = "event_notified"

        /**
         * Creates an instance of the [EventInfoFragment]
         * @param eventId Id of the event to load
         */
        fun makeInstance(eventId: String): EventInfoFragment {
            val fragment = EventInfoFragment()
            val args = Bundle()
            // The id is stored with putSerializable and read with getString, which works because
            // the value is a String.
            args.putSerializable(ARGS_EVENT_ID, eventId)
            fragment.arguments = args
            return fragment
        }

        /**
         * Creates a [Bundle] for an instance of this class.
         * @param placeSharingMetadata metadata of the shared event
         */
        fun makeInstanceArguments(placeSharingMetadata: BranchPlaceSharingMetadata): Bundle {
            // Only sharing metadata is stored, with no event id, so onStart uses the loading
            // dialog instead of the database loader.
            val arguments = Bundle()
                arguments.putSerializable(ARG_BRANCH_METADATA, placeSharingMetadata)
            return  arguments
        }

    }
}
