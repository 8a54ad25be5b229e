/*
 * Shows ride options from the user's current position to a destination passed in the fragment
 * arguments, and starts a ride request for the chosen one. On start it subscribes to the
 * activity's location stream. Each fix that gets through the one-minute throttle starts a time
 * request and a price request through the activity's connections manager. The two listeners feed
 * their results into an UberPriceTimeMerger built with this dialog as its listener, and
 * onNewRideEstimates receives the combined list and fills the ListView. Tapping a row builds a
 * request from the last fix and the destination arguments. onStop disposes the subscription and
 * cancels pending calls, and onStart starts both again. The argument keys written in makeInstance
 * must match the ones read elsewhere.
 */
package com.soldelio.ui

import android.content.Context
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.DialogFragment

import com.google.firebase.analytics.FirebaseAnalytics
import com.soldelio.R
import com.soldelio.data.adapter.UberRidesAdapter
import com.soldelio.data.routing.LzLocation
import com.soldelio.data.uber.UberPriceEstimate
import com.soldelio.data.uber.UberRideEstimate
import com.soldelio.data.uber.UberTimeEstimate
import com.soldelio.lib.SoldelioApp
import com.soldelio.lib.SoldelioUtils
import com.soldelio.lib.LocationStreamListener
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.MyConnectionCallback
import com.soldelio.lib.uber.UberPriceTimeMerger
import com.soldelio.lib.uber.UberRideRequest

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import retrofit2.Call
import retrofit2.Response

import java.util.concurrent.TimeUnit

class UberRideSelectionDialog : DialogFragment(), UberPriceTimeMerger.UberRideEstimatesListener {

    /**
     * Created without a Looper, so it posts to the looper of the thread that constructs the
     * dialog; location fixes are posted through it so loadRidesInfo runs there rather than on the
     * stream's thread.
     */
    var handler = Handler()
    private var emptyTv: TextView? = null
    private var progressBarContainer: View? = null
    private var titleTv: TextView? = null
    private var ridesListView: ListView? = null
    private var mRidesAdapter: UberRidesAdapter? = null
    /**
     * The last list from the merger; the click listener indexes it by row position, so it must be
     * the same list given to the adapter.
     */
    private var rideEstimates: List<UberRideEstimate>? = null
    private var mLocationSubscription: Disposable? = null
    /**
     * Assigned by loadRidesInfo before any request starts, so it is set by the time rows exist and
     * the click listener reads it as the pickup point.
     */
    lateinit var location: Location
    /**
     * True from view creation until the first estimates arrive; onStart only makes the loading
     * announcement while it is true.
     */
    private var loading = false
    private var priceEstimatesCall: Call<UberPriceEstimate.ListApiResult>? = null
    private var timeEstimatesCall: Call<UberTimeEstimate.ListApiResult>? = null

    /**
     * Cancels by listener class rather than through the stored calls, and throws if the fragment
     * has no activity because of the non-null assertion.
     */
    private fun cancelConnections() {
        val mainActivity = activity as BaseLzActivity?
        val connectionsManager = mainActivity!!.connectionsManager
        connectionsManager?.cancelConnections(UberPriceEstimatesListener::class.java)
        connectionsManager?.cancelConnections(UberTimeEstimatesListener::class.java)
    }

    /**
     * Returns without doing anything when the context is not a BaseLzActivity. Each fix gets a
     * fresh merger, so time and price results from different fixes never meet in one merger. If
     * the connections manager is null, nothing is sent and the dialog stays in its loading state.
     */
    internal fun loadRidesInfo(location: Location, context: Context) {
        if (context !is BaseLzActivity) return
        this.location = location
        val mainActivity = context as BaseLzActivity?
        val connectionsManager = mainActivity!!.connectionsManager

        val app = context.application as SoldelioApp

        // requireArguments throws when no arguments are set; makeInstance always sets them.
        val destinationLatitude = requireArguments().getDouble("destination_latitude")
        val destinationLongitude = requireArguments().getDouble("destination_longitude")

        val merger = UberPriceTimeMerger(this)

        // Time estimates take only the pickup coordinates; price estimates also need the
        // destination.
        val timeEstimates = app.uberApi.timeEstimates(location.latitude, location.longitude)
        val priceEstimates = app.uberApi.priceEstimates(location.latitude, location.longitude,
                destinationLatitude, destinationLongitude)

        timeEstimatesCall = timeEstimates
        priceEstimatesCall = priceEstimates

        connectionsManager?.let {
            it.enqueueWithRetry(timeEstimates, UberTimeEstimatesListener(merger))
        }
        connectionsManager?.let {
            it.enqueueWithRetry(priceEstimates, UberPriceEstimatesListener(merger))
        }
    }

    /**
     * Only subscribes when location permission is granted; otherwise no estimates are requested
     * and the progress view stays visible.
     */
    private fun startLocationUpdates(ctx: Context) {
        val activity = activity ?: return

        //get location and rides info
        if (SoldelioUtils(activity).checkLocationPermission()) {
            (activity as BaseLzActivity?)!!.requestLocationStream(object : LocationStreamListener {
                override fun onLocationStreamObtained(stream: Observable<LzLocation>) {
                    // throttleFirst lets the first fix through and drops the rest for 60 s. For
                    // example, fixes at 0 s, 20 s and 70 s start requests at 0 s and 70 s only. An
                    // error is recorded and, as usual in RxJava, ends the stream.
                    mLocationSubscription = stream
                            .throttleFirst(60000L,
                                    TimeUnit.MILLISECONDS)
                            .subscribe( {handler.post { loadRidesInfo(it, ctx) } }
                                    )
                            { err ->
                                LzCountlyAnalytics.getInstance().recordThrowable(err)
                            }
                }
            })
        }
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.dialog_uber_selection, container, false)
        loading = true

        //No title bar
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)

        // View lookups and listeners are set up only when arguments exist; makeInstance always
        // supplies them.
        val arguments = arguments


        //set position of window
        if (arguments != null) {
            dialog?.window?.let {w ->
                val params = w.attributes
                // With TOP|START gravity, x and y count as offsets from the top-left corner of the
                // screen.
                params.gravity =
                        Gravity.TOP or Gravity.START
                params.x = arguments.getInt("window_x")
                params.y = arguments.getInt("window_y")
            }

            val cancelButton = v.findViewById<View>(R.id.cancel_button)
            cancelButton.setOnClickListener {
                activity?.let {
                    FirebaseAnalytics.getInstance(it).logEvent("uber_cancel", null)
                    dismiss()
                }
            }
            titleTv = v.findViewById(R.id.title)
            progressBarContainer = v.findViewById(R.id.progress_bar_container)
            // Starting state: progress shown, and the list and empty text hidden until
            // onNewRideEstimates picks one.
            progressBarContainer!!.visibility = View.VISIBLE
            ridesListView = v.findViewById(R.id.rides_list)
            ridesListView!!.visibility = View.GONE
            emptyTv = v.findViewById(android.R.id.empty)
            emptyTv!!.visibility = View.GONE

            //request the chosen ride
            ridesListView!!.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
                val estimate = rideEstimates!![position]
                val prodId = estimate.productId
                val request = UberRideRequest.Builder()
                        .setProductId(prodId)
                        .setPickupLatitude(location.latitude)
                        .setPickupLongitude(location.longitude)
                        .setDropoffLatitude(arguments.getDouble("destination_latitude"))
                        .setDropoffLongitude(arguments.getDouble("destination_longitude"))
                        .setDropoffName(arguments.getString("destination_name", ""))
                        .build()

                activity?.let { ctx ->
                    request.doRequest(ctx)
                    // Builds the event name with an "uber" prefix unless the name already contains
                    // "uber". For example, "uberX" gives "uber_uberX" and "Comfort" gives
                    // "uber_uberComfort". The check is case-sensitive, so "UberX" gives
                    // "uber_uberUberX".
                    FirebaseAnalytics.getInstance(ctx).logEvent("uber_" +
                            (if (estimate.displayName.contains("uber")) "" else "uber") +
                            estimate.displayName, null)
                }

                // Dismisses even when there is no activity and no request was sent.
                dismiss()
            }
        }

        return v
    }

    /**
     * Hides the progress view, then shows either the empty text or a new adapter over the list.
     * With no activity attached, only the progress view changes.
     */
    override fun onNewRideEstimates(uberRideEstimates: List<UberRideEstimate>) {
        loading = false
        rideEstimates = uberRideEstimates
        progressBarContainer!!.visibility = View.GONE
        if (rideEstimates!!.isEmpty()) {
            emptyTv!!.visibility = View.VISIBLE
        } else {
            activity?.let { ctx ->
                mRidesAdapter = UberRidesAdapter(ctx, rideEstimates!!)
                ridesListView!!.adapter = mRidesAdapter
                ridesListView!!.visibility = View.VISIBLE
            }
        }
    }



    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        // Sized here from the arguments, because the window and its size are applied once the
        // dialog starts; throws if there is no dialog window.
        window!!.setLayout(requireArguments().getInt("window_width"),
                requireArguments().getInt("window_height"))
        if (loading) titleTv!!.announceForAccessibility(getString(R.string.loading_uber_rides))
        // Started on each start, as onStop stops the updates and requests; the context is handed
        // on to loadRidesInfo.
        startLocationUpdates(requireContext())
    }

    /**
     * Stops location updates and pending requests so no callback arrives after the dialog stops;
     * onStart starts them again.
     */
    override fun onStop() {
        super.onStop()
        if (mLocationSubscription != null && mLocationSubscription != null &&
                !mLocationSubscription !!.isDisposed) mLocationSubscription?.dispose()
        mLocationSubscription = null
        cancelConnections()
    }

    /**
     * Overrides onResponse, so it handles both outcomes itself. A 422 gets the too-far message and
     * other failures the generic one. Cancelled calls return early, so cancelling in onStop
     * neither shows a toast nor dismisses.
     */
    inner class UberPriceEstimatesListener(var merger: UberPriceTimeMerger) :
            MyConnectionCallback<UberPriceEstimate.ListApiResult>() {
        override fun onResponse(call: Call<UberPriceEstimate.ListApiResult>,
                                response: Response<UberPriceEstimate.ListApiResult>) {
            super.onResponse(call, response)
            if (response.isSuccessful) {
                merger.setPriceEstimates(response.body()!!.prices)
            } else {
                if (call.isCanceled) return
                if (response.code() == 422) {
                    Toast.makeText(activity, R.string.error_uber_distance_far,
                            Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(activity, R.string.error_cannot_load_uber_rides,
                            Toast.LENGTH_LONG).show()
                }
                dismiss()
            }
        }
    }

    /**
     * Uses the success and failure hooks of MyConnectionCallback. A failure shows a toast and
     * dismisses, unless the call was cancelled or the activity is gone or finishing.
     */
    inner class UberTimeEstimatesListener(var merger: UberPriceTimeMerger) :
        MyConnectionCallback<UberTimeEstimate.ListApiResult>() {
        override fun onSuccess(call: Call<UberTimeEstimate.ListApiResult>,
                               response: Response<UberTimeEstimate.ListApiResult>) {
            super.onSuccess(call, response)
            merger.setTimeEstimates(response.body()!!.times)
        }

        override fun onNotSuccess(call: Call<UberTimeEstimate.ListApiResult>) {
            super.onNotSuccess(call)
            if (!call.isCanceled &&
                    (activity != null && !activity!!.isFinishing)) {
                Toast.makeText(activity, R.string.error_cannot_load_uber_rides,
                        Toast.LENGTH_LONG).show()
                // dismiss commits a fragment transaction, which fails once state has been saved,
                // so it is skipped then.
                if (!isStateSaved) dismiss()
            }
        }
    }

    companion object {
        /**
         * The location here is the destination; the pickup comes from the location stream. Width
         * and height are applied in onStart, and x and y in onCreateView.
         */
        fun makeInstance(x: Int, y: Int, width: Int, height: Int, location: Location,
                         placeName: String): UberRideSelectionDialog {
            // Supply window geometry and destination as arguments.
            val args = Bundle()
            args.putInt("window_x", x)
            args.putInt("window_y", y)
            args.putInt("window_width", width)
            args.putInt("window_height", height)
            args.putDouble("destination_latitude", location.latitude)
            args.putDouble("destination_longitude", location.longitude)
            args.putString("destination_name", placeName)
            val fragment = UberRideSelectionDialog()
            fragment.arguments = args
            return fragment
        }
    }
}
