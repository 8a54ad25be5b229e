/*
 * Shows the route to a Place passed in the arguments, first as a preview and then as live
 * step-by-step guidance, acting as the view side of a presenter fed by a bound RoutingService.
 * onCreate reads the Place, onStart starts and binds the service, and onServiceConnected hands the
 * binder's service, locations and router-ready source to the presenter. The presenter then calls
 * the contract methods, which mostly hop to the UI thread and switch between the loading, preview,
 * footer, instruction and error layouts while feeding the map component. The time, distance and
 * arrival texts live in an action-bar header that updateActionBar inflates once. onStop detaches
 * the presenter and unbinds.
 */
package com.soldelio.ui.routing

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.core.content.res.ResourcesCompat

import com.google.android.gms.maps.model.LatLng
import com.google.common.base.Optional
import com.soldelio.R
import com.soldelio.data.LocationAcquisitionEntry
import com.soldelio.data.place.Place
import com.soldelio.data.routing.CalibrationResult
import com.soldelio.data.routing.Route
import com.soldelio.data.routing.RoutingStep
import com.soldelio.lib.SoldelioUtils
import com.soldelio.lib.NavigationHelper
import com.soldelio.lib.StyleUtils
import com.soldelio.lib.cache.LzCache
import com.soldelio.lib.routing.Router
import com.soldelio.lib.routing.RoutingError
import com.soldelio.lib.routing.RoutingService
import com.soldelio.lib.safeLet
import com.soldelio.lib.toLatLng
import com.soldelio.ui.BaseLzActivity
import com.soldelio.ui.BaseLzFragment
import com.soldelio.ui.MyLocationLoadingDialog
import com.soldelio.ui.exploration.components.ExplorationComponent

import io.reactivex.rxjava3.disposables.Disposable

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import net.time4j.Duration
import net.time4j.PrettyTime
import net.time4j.format.TextWidth

import timber.log.Timber

import dagger.android.support.AndroidSupportInjection

/**
 * The fragment passes itself to bindService and unbindService, so it also serves as the service
 * connection whose callbacks attach and detach the presenter.
 */
class RoutingFragment : BaseLzFragment(), RoutingContract.View, MyLocationLoadingDialog.OnNewLocationListener,
    PreCalibrationMessageDialog.PositiveClickListener {

    /**
     * Read from the arguments under the same key that onStart later puts on the service intent;
     * Bundle.getDouble yields 0.0 when the key is absent.
     */
    private var reduceMobility: Double = 0.toDouble()

    /**
     * These three stay null until updateActionBar inflates the header, so earlier time or distance
     * updates are silently dropped by the safe calls.
     */
    private var remainingTimeText: TextView? = null
    private var remainingDistanceText: TextView? = null
    private var estimatedArrivalText: TextView? = null

    private var actionBarTitle: TextView? = null
    private var actionBarView: View? = null

    /**
     * Route currently drawn on the map; setCurrentInstruction compares against it to decide
     * whether to redraw, and onDestroyView clears it.
     */
    private var loadedRoute: Route? = null

    /**
     * Nothing here assigns it, so every use is null-safe and calls are skipped while it is unset.
     */
    var presenter: RoutingContract.Presenter? = null
    private lateinit var place: Place
    /**
     * Destination coordinate; preview and route drawing are skipped while it is null.
     */
    private var placeLatLng: LatLng? = null
    /**
     * Subscription to the parent-place cache lookup started in onViewCreated and disposed in
     * onDestroyView.
     */
    private var placeDisposable: Disposable? = null
    var disposable: Disposable? = null

    /** Indicates whether we are bound to the routing service  */
    private var mBound = false
    private val explorationComponent = ExplorationComponent(this)
    private val maneuverMapper = ManeuverMapper()

    /**
     * Kept in a field so onStop can remove the same instance that onStart added.
     */
    private var layoutChangedListener: View.OnLayoutChangeListener? = null

    /**
     * Each getter repeats findViewById on every access and yields null before the view exists or
     * after it is destroyed.
     */
    val currentInstructionText: TextView?
        get() = view?.findViewById(R.id.current_instruction_text)
    private val currentInstructionImage: ImageView?
        get() = view?.findViewById(R.id.current_instruction_image)
    private val routingContainer: View?
        get() = view?.findViewById(R.id.routing_container)
    private val startRoutingButton: Button?
        get() = view?.findViewById(R.id.start_routing)
    private val previewingLayout: View?
        get() = view?.findViewById(R.id.preview_layout)
    private val loadingLayout: LinearLayout?
        get() = view?.findViewById(R.id.loading_layout)
    private val footerLayout: LinearLayout?
        get() = view?.findViewById(R.id.footer_view)
    private val currentInstructionLayout: LinearLayout?
        get() = view?.findViewById(R.id.current_instruction_layout)
    private val recalculateLayout: LinearLayout?
        get() = view?.findViewById(R.id.recalculate_layout)
    private val errorLayout: LinearLayout?
        get() = view?.findViewById(R.id.error_layout)
    private val visibilityComponent: RoutingMapComponent?
        get() = view?.findViewById<RoutingMapComponent>(R.id.map)

    /**
     * Adds the seconds to the current time and formats it as 12-hour clock with am/pm in the
     * default locale, e.g. 600 seconds at 14:05 gives "2:15 PM".
     */
    private fun getEstimatedArrivalTime(timeInSecs: Int): String {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.SECOND, timeInSecs)
        return SimpleDateFormat("h:mm a", Locale.getDefault()).format(Date(calendar.timeInMillis))
    }

    /**
     * Rounds seconds up to whole minutes, converts back to seconds and normalizes with
     * STD_CLOCK_PERIOD, returning short text for display and wide text for accessibility; 125
     * gives ceil(2.08) = 3 minutes, i.e. 180 seconds, and 0 stays zero.
     */
    private fun getRemainingTime(time: Int): Pair<String, String> {
        val timeInSecs = Math.ceil((time / 60.0)).toInt()
        val formatter = PrettyTime.of(Locale.getDefault())
        val c = Duration.ofClockUnits(0, 0, timeInSecs * 60).with(Duration.STD_CLOCK_PERIOD)
        return Pair(formatter.print(c, TextWidth.SHORT), formatter.print(c, TextWidth.WIDE))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Timber.d("onCreate")
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        setExplorationFeatures(BaseLzActivity.EXPLORATION_FEATURE_ALL, false)
        // The block runs only when both the arguments and a Place under ARG_PLACE exist; popThis
        // is the fallback when either is missing.
        safeLet(
            arguments, arguments?.getSerializable(ARG_PLACE) as? Place
        ) { args, place ->
            this.place = place
            // This literal key must match the one onStart writes to the service intent.
            this.reduceMobility = args.getDouble("INTENT_ACCESSIBILITY_LEVEL")
            this.placeLatLng = place.location.toLatLng()
            presenter?.setPlace(place)
            Unit
        }
            ?: popThis()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        Timber.d("onCreateView")
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_routing, container, false)
        explorationComponent.onCreateView(view, savedInstanceState)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Initial state: loading and preview visible, footer hidden, start button disabled until
        // showRoutePreview enables it.
        loadingLayout?.visibility = View.VISIBLE
        footerLayout?.visibility = View.GONE
        previewingLayout?.visibility = View.VISIBLE
        startRoutingButton?.let { disable(it) }
        // For a parent of type "Place", the map starts only after the cached parent arrives,
        // because hasVectorTiles must be known first; absent cache results are filtered out and
        // then the map never starts.
        if (place.parentType == "Place") placeDisposable = LzCache.placeCache.get(place.parentId!!)
            .filter { it.isPresent }
            .subscribe({ presentPlace ->
                val item = presentPlace.orNull()
                // True only when every inner floor has a vector tile; an empty floor map gives
                // true through all(), while a missing item or null floors give false.
                visibilityComponent?.hasVectorTiles =
                    item?.innerFloors?.let { floors ->
                        floors.values.all { it.vectorTile }
                    } ?: false
                visibilityComponent?.onStart(this, view)
            }, { throwable ->
                Timber.e(throwable)
                // A failed lookup closes the fragment instead of showing a map without tile
                // information.
                popThis()
            })
        else visibilityComponent?.onStart(this, view)
    }

    override fun onDestroyView() {
        // Disposing here keeps the cache callback from touching a destroyed view.
        placeDisposable?.dispose()
        placeDisposable = null
        super.onDestroyView()
        loadedRoute = null
    }

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.menu_routing, menu)
        super.onCreateOptionsMenu(menu, menuInflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Opens the instruction list with the presenter's instructions and switches the up
            // icon to a back arrow; without a presenter it falls through to super.
            R.id.show_route -> {
                presenter?.let {
                    lzActivity?.supportActionBar?.setHomeAsUpIndicator(R.drawable.arrow_back_white_48)
                    openNewContentFragment(InstructionsFragment.makeInstance(it.getRoutingInstructions()))
                    return true
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onLocation(location: Location) {
        // Location callbacks may arrive off the main thread, so the map update is posted to the UI
        // thread.
        lzActivity?.runOnUiThread { visibilityComponent?.onLocation(location) }
    }

    override fun onStart() {
        Timber.d("onStart")
        super.onStart()
        val activity = activity
        // Close icon is set before the activity check, matching the icon updateActionBar uses.
        lzActivity?.supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp)
        if (activity == null) {
            // no activity: destroy this fragment
            popThis()
            return
        }
        // mBound prevents a second bind when onStart repeats without an intervening onStop.
        if (!mBound) {
            Timber.d("not bound")
            val intent = Intent(activity, RoutingService::class.java)
            intent.putExtra("INTENT_ACCESSIBILITY_LEVEL", reduceMobility)
            intent.putExtra("INTENT_PARENT_PLACE_ID", place.parentId)
            // From API 26 a service started from the background must be started with
            // startForegroundService; starting as well as binding keeps the service running after
            // the fragment unbinds.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) activity.startForegroundService(intent)
            else activity.startService(intent)
            // mBound records whether bindService succeeded, so onStop unbinds only a real binding.
            mBound = activity.bindService(intent, this, Context.BIND_AUTO_CREATE)
        }
        explorationComponent.onStart()
        // Feeds the routing container's height to the map as padding, e.g. top 1200 and bottom
        // 1500 give 300.
        layoutChangedListener = View.OnLayoutChangeListener { _, _, top, _, bottom, _, _, _, _ ->
            visibilityComponent?.virtualPadding = bottom - top
        }
        routingContainer?.addOnLayoutChangeListener(layoutChangedListener)
    }

    override fun onStop() {
        Timber.d("onStop")
        // Presenter is detached before unbinding so it stops calling view methods during teardown.
        presenter?.detach()
        routingContainer?.removeOnLayoutChangeListener(layoutChangedListener)
        layoutChangedListener = null
        super.onStop()
        if (mBound) {
            Timber.d("bound")
            activity?.unbindService(this)
            mBound = false
        }
        explorationComponent.onStop()
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder) {
        Timber.d("onServiceConnected")
        // The cast assumes the service returns its LocalBinder; setPlace runs before attach so the
        // presenter has the destination when routing begins.
        val binder = service as RoutingService.LocalBinder
        presenter?.setPlace(place)
        presenter?.attach(
            binder.getService(),
            binder.getLocations(),
            binder.getRouterReady()
        )
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        Timber.d("onServiceDisconnected")
        // Android calls this only when the connection is lost, not on unbind; mBound stays true so
        // onStop still unbinds.
        presenter?.detach()
    }

    /**
     * Shows a preview of the computed route.
     * @param router The router
     */
    override fun showRoutePreview(router: Router) {
        // Without a computed route nothing changes and the start button stays disabled.
        val route = router.route ?: return
        startRoutingButton?.let { enable(it) }
        lzActivity?.runOnUiThread {
            placeLatLng?.let {
                loadedRoute = route
                loadingLayout?.visibility = View.GONE
                footerLayout?.visibility = View.GONE
                previewingLayout?.visibility = View.VISIBLE
                visibilityComponent?.setRoutePreview(router, it)
                visibilityComponent?.visibility = View.VISIBLE
                val destinationName: String? =
                    context?.getString(R.string.preview_routing_title, route.destination?.name)
                // Total distance is the sum of all leg distances, e.g. legs of 120 and 80.5 give
                // 200.5, and only the second element of the formatted pair is shown.
                val routingDistance: String? = context?.let { ctx ->
                    route.legs.fold(0.0) { acc, leg ->
                        acc + leg.legDistance.value.toDouble()
                    }.let { SoldelioUtils.getFormattedDistance(ctx, it).second }
                }
                actionBarTitle?.maxLines = 3
                actionBarTitle?.text = destinationName
                // During preview the time text slot temporarily shows the total distance.
                remainingTimeText?.text = routingDistance
                // Starting routing swaps the preview panel for the footer with the live time and
                // distance.
                startRoutingButton?.setOnClickListener {
                    presenter?.startRouting()
                    footerLayout?.visibility = View.VISIBLE
                    previewingLayout?.visibility = View.GONE
                    footerLayout?.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun recalculating() {
        // Only flags the map; no thread switch happens here.
        visibilityComponent?.recalculating = true
    }

    override fun onError(error: Throwable) {
        lzActivity?.runOnUiThread {
            // Every routing panel is hidden so only the error layout remains visible.
            recalculateLayout?.visibility = View.GONE
            loadingLayout?.visibility = View.GONE
            visibilityComponent?.visibility = View.GONE
            routingContainer?.visibility = View.GONE
            footerLayout?.visibility = View.GONE
            errorLayout?.visibility = View.VISIBLE
            // A RoutingError supplies its own message and icon; any other throwable gets the
            // generic message and face icon.
            errorLayout?.findViewById<TextView>(R.id.routing_error_text)
                ?.setText((error as? RoutingError)?.messageId ?: R.string.routing_error_msg)
            errorLayout?.findViewById<ImageView>(R.id.routing_error_icon)
                ?.setImageResource((error as? RoutingError)?.iconId ?: R.drawable.ic_error_face)
        }
    }

    /**
     * Called when we are about to start routing.
     */
    override fun starting() {
        loadingLayout?.visibility = View.VISIBLE
    }

    /**
     * Called when routing has finished.
     */
    override fun finishRouting(step: RoutingStep?) {
        // A null step means a plain finish; a given step shows its instruction and maneuver as the
        // last one.
        Timber.e(" Finish routing with custom last step: $step ")
        lzActivity?.runOnUiThread {
            hideLoadingScreens()
            routingContainer?.visibility = View.VISIBLE
            currentInstructionText?.visibility = View.VISIBLE
            var finish: Boolean = step == null
            step?.let { lastStep ->
                currentInstructionText?.text = lastStep.instruction.spanned.toString()
                // When the instruction image view is missing, the finished text and icon overwrite
                // the step instead.
                currentInstructionImage?.let {
                    it.setImageResource(maneuverMapper.getResource(lastStep.maneuver))
                } ?: kotlin.run {
                    finish = true
                }
            }
            if (finish) {
                val finishedText: String? = context?.getString(R.string.routing_finished)
                currentInstructionText?.text = finishedText
                currentInstructionImage?.setImageResource(R.drawable.ic_done_all_black_56dp)
            }
            // Finished state switches the instruction area to the high-contrast background with
            // white text.
            safeLet(context, currentInstructionLayout) { ctx, layout ->
                layout.setBackgroundResource(StyleUtils(ctx).highContrastLineDividerResource())
                currentInstructionText?.setTextColor(Color.WHITE)
            }
            visibilityComponent?.onRoutingFinished()
        }
    }

    /*
     * Miscellaneous
     */
    override fun setNextInstruction(instructionOpt: Optional<RoutingStep.Instruction>) {}

    override fun setCurrentInstruction(instruction: RoutingStep.Instruction, router: Router) {
        // Compared by equality; when the presenter moved to another route, setRouter is queued
        // first so the new route is drawn before the instruction.
        if (router.route != loadedRoute)
            setRouter(router)
        lzActivity?.runOnUiThread {
            routingContainer?.visibility = View.VISIBLE
            currentInstructionText?.text = instruction.spanned.trim()
            currentInstructionImage?.setImageResource(maneuverMapper.getResource(instruction.maneuver))
        }
    }

    override fun setRouter(router: Router) {
        lzActivity?.runOnUiThread {
            // Drawing needs the destination coordinate, so it is skipped while placeLatLng is
            // null.
            placeLatLng?.let {
                loadedRoute = router.route
                visibilityComponent?.setRoute(router, it)
                visibilityComponent?.visibility = View.VISIBLE
            }
        }
    }

    override fun setRemainingDistance(remainingDistance: Int) {
        // Returns before posting when detached, since the distance strings need a context.
        val ctx = context ?: return
        lzActivity?.runOnUiThread {
            // The leading separator depends on whether the time text is visible at this moment,
            // and a zero distance hides the distance text.
            val separator = if (remainingTimeText?.visibility == View.GONE) "" else " - "
            val visibility = if (remainingDistance == 0) View.GONE else View.VISIBLE
            remainingDistanceText?.visibility = visibility
            // The two conversions differ only in their boolean flag, one for display text and one
            // for the content description.
            remainingDistanceText?.text =
                separator + NavigationHelper().distanceToString(ctx, remainingDistance.toDouble(), true) + " - "
            remainingDistanceText?.contentDescription =
                NavigationHelper().distanceToString(ctx, remainingDistance.toDouble(), false)
        }
    }

    override fun setRemainingTime(remainingTime: Int) {
        lzActivity?.runOnUiThread {
            // A zero time hides the time text but still updates the arrival estimate, which then
            // equals the current time.
            remainingTimeText?.visibility = if (remainingTime == 0) View.GONE else View.VISIBLE
            remainingTimeText?.text = getRemainingTime(remainingTime).first
            remainingTimeText?.contentDescription = getRemainingTime(remainingTime).second
            estimatedArrivalText?.text = getEstimatedArrivalTime(remainingTime)
        }
    }

    override fun onStep(index: Int, step: RoutingStep, tolerance: Double?) {
        lzActivity?.runOnUiThread {
            visibilityComponent?.onStep(index, step, tolerance)
        }
    }

    override fun onStepUpdate(index: Int, step: RoutingStep, f: Float) {
        lzActivity?.runOnUiThread {
            routingContainer?.visibility = View.VISIBLE
            // Only a positive distance replaces the instruction with a continue-straight message;
            // otherwise the container is just made visible.
            if (f > 0) {
                currentInstructionText?.text = context?.let { ctx ->
                    ctx.getString(
                        R.string.routing_step_distance_update,
                        NavigationHelper().distanceToString(requireContext(), f.toDouble(), false)
                    )
                }
                currentInstructionImage?.setImageResource(R.drawable.direction_continue_straight)
            }
        }
    }

    /**
     * Sets up the action bar with the routing header
     * @param supportActionBar The action bar to update
     */
    fun updateActionBar(supportActionBar: ActionBar) {
        // Bar flags are reapplied on every call, but the custom header is inflated only once,
        // guarded by remainingTimeText being set.
        context ?: return
        Timber.d("updateActionBar")
        supportActionBar.apply {
            setHomeAsUpIndicator(R.drawable.ic_close_white_24dp)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setDisplayShowTitleEnabled(false)
            setDisplayShowCustomEnabled(true)
        }
        if (remainingTimeText != null)
            return
        val layoutInflater = activity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with no parent, so the MATCH_PARENT layout params are supplied explicitly in
        // setCustomView.
        actionBarView = layoutInflater.inflate(R.layout.fragment_routing_header, null)
        actionBarTitle = actionBarView?.findViewById(R.id.title)
        presenter?.getPlace()?.let {
            actionBarTitle?.text = it.name
        }
        supportActionBar.setCustomView(
            actionBarView,
            ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        remainingTimeText = actionBarView?.findViewById(R.id.remaining_time_text)
        remainingDistanceText = actionBarView?.findViewById(R.id.remaining_distance_text)
        estimatedArrivalText = actionBarView?.findViewById(R.id.estimated_time_of_arrival_text)
    }

    override fun hideCalibration() {
        lzActivity?.runOnUiThread {
            visibilityComponent?.hideCalibration()
        }
    }

    override fun onAttach(context: Context) {
        // Injection runs before super.onAttach, the order dagger-android uses for support
        // fragments.
        AndroidSupportInjection.inject(this)
        super.onAttach(context)
    }

    /**
     * Indicate to the user that he needs to move the device around to calibrate it.
     */
    override fun onPreCalibration() {
        // Shows the calibration dialog, whose positive button comes back through
        // onDialogPositiveClick, or starts calibration directly when the preference disables it;
        // nothing happens while preferences are null.
        lzPreferences?.let {
            if (it.showCalibrationMessage)
                PreCalibrationMessageDialog.show(childFragmentManager, this)
            else onDialogPositiveClick()
        }
    }

    override fun onDialogPositiveClick() {
        presenter?.startCalibration()
    }

    /**
     * Reflects the current calibration status.
     */
    override fun onCalibrating(calibrationResult: CalibrationResult) {
        Timber.d("onCalibrating. Calibration result: $calibrationResult")
        // Calibration feedback replaces any loading screen and makes the map visible to show it.
        lzActivity?.runOnUiThread {
            hideLoadingScreens()
            visibilityComponent?.onCalibrating(calibrationResult)
            visibilityComponent?.visibility = View.VISIBLE
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        explorationComponent.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun hideLoadingScreens() {
        lzActivity?.runOnUiThread {
            // Each layout is touched only when visible: hiding the recalculate panel shows the
            // footer, and hiding the loading panel also shows the footer and hides the preview.
            recalculateLayout?.let { if (it.visibility == View.VISIBLE) run { recalculateLayout?.visibility = View.GONE; footerLayout?.visibility = View.VISIBLE } }
            loadingLayout?.let { if (it.visibility == View.VISIBLE) run { loadingLayout?.visibility = View.GONE; footerLayout?.visibility = View.VISIBLE; previewingLayout?.visibility = View.GONE } }
        }
    }

    override fun onAcquiredLocation(location: LocationAcquisitionEntry) {
        explorationComponent.onAcquiredLocation(location)
    }

    override fun onLocationAcquisitionCancelled() {
        explorationComponent.onLocationAcquisitionCancelled()
    }

    override fun onLocationAcquisitionError() {
        explorationComponent.onLocationAcquisitionError()
    }

    private fun disable(view: View) {
        lzActivity?.runOnUiThread {
            // SRC mode replaces the background's colors entirely with gray, and the view also
            // stops taking clicks.
            view.background.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC)
            view.isEnabled = false
        }
    }

    private fun enable(view: View) {
        lzActivity?.runOnUiThread {
            // Restores the enabled look by tinting the background with the theme red.
            ResourcesCompat.getColor(view.resources, R.color.lz_red, null).let {
                view.background.setColorFilter(it, PorterDuff.Mode.SRC)
            }
            view.isEnabled = true
        }
    }

    override fun silenceAnnouncementsWhileRouting() {
        // Zero clears every exploration feature so they stay silent during guidance.
        setExplorationFeatures(0, false)
    }

    companion object {
        const val ARG_PLACE = "place"
        const val ARG_ROUTING_OPTIONS = "routing_options"

        /**
         * Only the Place is stored; the accessibility level is not set here, so onCreate reads 0.0
         * unless a caller adds it.
         */
        fun makeArguments(place: Place): Bundle {
            val bundle = Bundle()
            bundle.putSerializable(ARG_PLACE, place)
            return bundle
        }

        fun makeInstance(place: Place): RoutingFragment {
            val bundle = makeArguments(place)
            val routingFragment = RoutingFragment()
            routingFragment.arguments = bundle
            return routingFragment
        }
    }
}
