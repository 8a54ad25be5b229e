/*
 * Gets the user's current location and hands it to the parent fragment through
 * OnNewLocationListener. onStart checks the location permission and asks the activity for its
 * exploration scope. In an accessible place scope, indoor place readings are used. In any other
 * scope, the first location fix is either reverse geocoded or passed on as raw coordinates, as the
 * construction argument decides. Geocoding results come back through onFinished,
 * onNotSuccessGeoCoding and onError, and success paths end in onLocationAcquired, which notifies
 * the listener and dismisses. onStop disposes both subscriptions, cancels any pending call and
 * turns all exploration features back on.
 */
package com.soldelio.ui

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.google.common.base.Optional
import com.soldelio.R
import com.soldelio.data.LocationAcquiredFromGeocoding
import com.soldelio.data.LocationAcquiredFromIndoorPlace
import com.soldelio.data.LocationAcquiredFromLatLng
import com.soldelio.data.LocationAcquisitionEntry
import com.soldelio.data.routing.LzAddress
import com.soldelio.data.routing.LzLocation
import com.soldelio.lib.SoldelioApp
import com.soldelio.lib.SoldelioUtils
import com.soldelio.lib.LocationStreamListener
import com.soldelio.lib.LocationToAddressGeocodingCallback
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.LzPreferences
import com.soldelio.lib.StyleUtils
import com.soldelio.lib.beacons.AccessiblePlaceReading
import com.soldelio.lib.exploration.AccessiblePlacesStreamListener
import com.soldelio.lib.exploration.ExplorationScopeListener
import com.soldelio.lib.exploration.scope.ClosedAccessiblePlaceScope
import com.soldelio.lib.exploration.scope.ExplorationScope
import com.soldelio.lib.exploration.scope.OpenAccessiblePlaceScope
import com.soldelio.lib.safeLet
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import retrofit2.Call

class MyLocationLoadingDialog : DialogFragment(), LocationToAddressGeocodingCallback.ReverseGeocodingCompleteListener {
    /**
     * Created in onStart. The failure branch of requestGeoCoding posts through it, so before
     * onStart that branch does nothing.
     */
    internal var handler: Handler? = null

    // New Location listener
    private var mListener: OnNewLocationListener? = null

    private var mSubscription: Disposable? = null
    private var accessiblePlaceSubscription: Disposable? = null
    /**
     * Pending reverse geocoding request, kept so that cancelling or stopping can cancel it through
     * connectionsManager.
     */
    private var geoLocationCall: Call<List<LzAddress?>?>? = null

    /**
     * Defaults to true and is replaced in onCreate only when arguments exist.
     */
    private var shouldReverseGeocoding = true


    /**
     * onCreateDialog must return a Dialog, so this hides and dismisses the fragment and returns an
     * unused one.
     */
    private fun onFailDialog(): Dialog {
        showsDialog = false
        dismiss()


        return Dialog(requireContext())
    }

    /**
     * Common end of every success path. mListener!! relies on onAttach having run. The dismissal
     * happens only while added, so a callback that arrives after removal does not throw.
     */
    internal fun onLocationAcquired(entry: LocationAcquisitionEntry) {
        mListener!!.onAcquiredLocation(entry)
        geoLocationCall = null
        accessiblePlaceSubscription?.dispose()
        accessiblePlaceSubscription = null
        if (isAdded) dismissAllowingStateLoss()
    }

    //Request location
    private fun requestCurrentPlace(activity: BaseLzActivity) {

        activity.requestAccessiblePlacesStream(object: AccessiblePlacesStreamListener {
            override fun onAccessiblePlacesStream(accessiblePlacesStream: Observable<*>) {
                // The stream is cast unchecked to Optional place readings. Empty readings are
                // ignored and the subscription keeps listening, while errors are only recorded and
                // leave the dialog open.
                accessiblePlaceSubscription = (accessiblePlacesStream as Observable<Optional<AccessiblePlaceReading.PlaceReading>>).subscribe({ location ->
                    if (location.isPresent) {

                        this@MyLocationLoadingDialog.onLocationAcquired(
                                LocationAcquiredFromIndoorPlace(location.get().accessiblePlaceNode)
                        )
                    }
                },
                        { throwable ->
                            LzCountlyAnalytics.getInstance().recordThrowable(throwable)
                        }
                )
            }
        })
    }

    //Request location
    private fun requestGeoCoding(activity: BaseLzActivity, context: Context, scope: ExplorationScope) {
        val locationDeviceEnabled = scope.isLocationDeviceEnabled()
        val hasConnectivity = SoldelioUtils(context).isConnectedToInternet()

        if(locationDeviceEnabled && hasConnectivity) {

            // The app's TTS speaks only when no screen reader is on. When safeLet gives null, for
            // example because the TTS or the context is null, a RuntimeException is recorded
            // rather than thrown.
            if(!SoldelioUtils.isScreenReaderEnabled(context)) {
                (activity.application as? SoldelioApp)?.appTTS?.safeLet(
                        this.context) { sp, context ->
                    sp.stopSpeakMe()
                    sp.speakMe(context.getString(R.string.searching_your_location))

                } ?: LzCountlyAnalytics.getInstance()
                        .recordThrowable(RuntimeException("MyLocationLoadingDialog: tts or context are null"))
            }

            activity.requestLocationStream(object : LocationStreamListener {
                override fun onLocationStreamObtained(stream: Observable<LzLocation>) {
                    // take(1) means only the first fix is geocoded, after which the stream
                    // completes.
                    mSubscription = stream.take(1).subscribe({
                        startGeoCodingTask(it)
                    }, { throwable ->
                        LzCountlyAnalytics.getInstance().recordThrowable(throwable)
                    })
                }
            })

            // Exploration features stay off while the location search runs, and onStop turns them
            // all back on with EXPLORATION_FEATURE_ALL.
            activity.setExplorationFeatures(0, true)
        } else handler?.post {
            // With location off, the scope is asked to show its location dialog and this dialog
            // stays open. With location on but no internet, it reports an error and closes.
            when {
                !locationDeviceEnabled -> scope.requestLocationDialogIfNeeded(
                        activity.supportFragmentManager
                )
                else -> {
                    Toast.makeText(context, R.string.error_no_internet, Toast.LENGTH_SHORT).show()
                    onError()
                    dismiss()
                }
            }
        }
    }

    /**
     * When reverse geocoding is on, the request is queued through the activity's
     * connectionsManager with a callback that reports back to this dialog. If the activity is not
     * a BaseLzActivity, nothing happens. When it is off, the raw coordinates are delivered at
     * once.
     */
    internal fun startGeoCodingTask(location: Location) {
        if (shouldReverseGeocoding) {

            val explorationForMyPlaceActivity = activity as? BaseLzActivity

            explorationForMyPlaceActivity?.let { lzActivity ->
                val geoLocationCall = lzActivity.api.reverseGeocode(
                        location.latitude, location.longitude)

                lzActivity.connectionsManager?.enqueue(
                        geoLocationCall,
                        LocationToAddressGeocodingCallback(lzActivity, "my_location", location, this))

                // The local value shadows the field, so this stores it for later cancellation.
                this.geoLocationCall = geoLocationCall
            }

        } else {
            onLocationAcquired(LocationAcquiredFromLatLng(location))
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // A parent that is missing or of the wrong type fails, and the exception is rethrown
            // as a ClassCastException.
            this.mListener = parentFragment as OnNewLocationListener
        } catch (e: Exception) {
            throw ClassCastException("Parent fragment must implement OnNewLocationListener")
        }

    }

    /**
     * Notifies the listener and cancels a pending geocode request. The subscriptions are disposed
     * later in onStop.
     */
    protected fun onCancelled() {
        mListener!!.onLocationAcquisitionCancelled()

        geoLocationCall?.let{ call ->
            (activity as? BaseLzActivity)?.let { lzActivity ->
                lzActivity.connectionsManager?.cancelConnection(call)
            }
        }
        geoLocationCall = null
    }

    /**
     * Reached by back press or an outside touch, since the dialog is cancelable.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onCancelled()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            shouldReverseGeocoding = it.getBoolean(SHOULD_REVERSE_GEOCODING)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = context ?: return onFailDialog()

        val dialog = StyleUtils(context).getAlertBuilder()
                .setTitle(R.string.searching_your_location)
                .setView(R.layout.dialog_location_loading)
                .setCancelable(true)
                .setNegativeButton(R.string.btn_cancel) { dialog, which ->
                    onCancelled()

                    // The negative button does not go through onCancel, so onCancelled is called
                    // here directly.
                    if (isAdded) dismissAllowingStateLoss()
                }
                .create()

        dialog.setCanceledOnTouchOutside(true)

        return dialog
    }

    /**
     * The listener is notified even when there is no context. In that case the method returns
     * without a toast or a dismissal.
     */
    override fun onError() {
        mListener!!.onLocationAcquisitionError()

        if (context == null) return

        Toast.makeText(context, R.string.unknown_user_address, Toast.LENGTH_LONG).show()

        geoLocationCall = null

        dismissAllowingStateLoss()
    }

    override fun onFinished(lae: LocationAcquiredFromGeocoding) {
        // An empty region counts as a failed geocode, even though the request succeeded.
        if (lae.geocode.region.isEmpty()) {
            onError()
            return
        }

        context?.let {
            // The region, city and municipality are stored before delivery, so preferences are
            // updated by the time the listener runs.
            LzPreferences(requireContext()).apply {
                setCurrentRegion(lae.geocode.region)
                setCurrentCity(lae.geocode.city)
                currentMunicipality = lae.geocode.municipality
            }

        }

        onLocationAcquired(lae)
    }

    /**
     * When geocoding fails, the raw coordinates are still delivered as a successful result.
     */
    override fun onNotSuccessGeoCoding(lae: LocationAcquiredFromLatLng) {
        onLocationAcquired(lae)
    }

    override fun onStart() {
        super.onStart()
        handler = Handler()
        val ctx = context
        val act = activity

        // Without a host, the dialog closes with no listener callback.
        if (ctx == null || act == null) {
            dismiss()
            return
        }

        val soldelioUtils = SoldelioUtils(act)
        // A missing permission is reported through onError and the dialog is closed.
        if (!soldelioUtils.checkLocationPermission()) {
            Toast.makeText(ctx, R.string.error_location_permission_not_granted, Toast.LENGTH_LONG).show()

            onError()
            dismiss()
            return
        }

        (act as BaseLzActivity).requestExplorationScope(object: ExplorationScopeListener {
            override fun onExplorationScope(explorationScope: ExplorationScope) {
                when (explorationScope) {
                    is ClosedAccessiblePlaceScope -> {
                        requestCurrentPlace(act)
                    }
                    is OpenAccessiblePlaceScope -> {
                        requestCurrentPlace(act)
                    }
                    else -> {
                        requestGeoCoding(act, ctx, explorationScope)
                    }
                }
            }
        })
    }

    /**
     * Runs whether or not a result was delivered, so every path releases its subscriptions and its
     * pending request here.
     */
    override fun onStop() {
        super.onStop()

        mSubscription?.dispose()
        mSubscription = null

        accessiblePlaceSubscription?.dispose()
        accessiblePlaceSubscription = null

        geoLocationCall?.let{ call ->
            (activity as? BaseLzActivity)?.let{ activity ->
                activity.connectionsManager?.cancelConnection(call)
            }
        }
        geoLocationCall = null

        // Re-enable every exploration feature
        (activity as BaseLzActivity).setExplorationFeatures(BaseLzActivity.EXPLORATION_FEATURE_ALL, true )

    }

    /**
     * Implemented by the parent fragment, as onAttach enforces.
     */
    interface OnNewLocationListener {
        fun onAcquiredLocation(entry: LocationAcquisitionEntry)
        fun onLocationAcquisitionCancelled()
        fun onLocationAcquisitionError()
    }

    companion object {
        val SHOULD_REVERSE_GEOCODING = "should_reverse_geocoding"

        /**
         * The flag is kept in the arguments Bundle, which the fragment framework restores, so
         * onCreate reads it again after recreation.
         */
        fun makeInstance(shouldReverseGeocoding: Boolean): MyLocationLoadingDialog {
            val args = Bundle()
            args.putBoolean(SHOULD_REVERSE_GEOCODING, shouldReverseGeocoding)

            val fragment = MyLocationLoadingDialog()
            fragment.arguments = args

            return fragment
        }
    }
}
