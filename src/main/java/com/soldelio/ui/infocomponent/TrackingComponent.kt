/*
 * Shows a tracking switch for a place or a transport vehicle and hands the switch state to the
 * hosting activity as the tracked place or vehicle. For places, initialize drops any earlier
 * location subscription, hides the view on tours and child places, and asks the activity for a
 * location stream. The stream then hides the view while the user is inside the place and not
 * tracking it. The show overloads wire the switch to setTrackedPlace or setTrackedVehicle.
 * baseFragment must be set before initialize, or neither the stream nor the switch listener is set
 * up.
 */
package com.soldelio.ui.infocomponent

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.soldelio.R
import com.soldelio.data.place.Place
import com.soldelio.data.routing.LzLocation
import com.soldelio.data.transport.TransportVehicle
import com.soldelio.data.web.Tour
import com.soldelio.lib.LocationStreamListener
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.safeLet
import com.soldelio.lib.toLatLng
import com.soldelio.ui.BaseLzFragment
import com.soldelio.ui.TrackingSwitch
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.TimeUnit

class TrackingComponent(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs), PlaceInfoComponent {

    override var isProperty: Boolean = false

    /**
     * With attachToRoot set to true, inflate returns the root, so view is this layout itself and
     * findViewById searches the inflated children.
     */
    private val view: View = LayoutInflater.from(context).inflate(R.layout.track_place_item, this, true)

    override var baseFragment: BaseLzFragment? = null

    private val trackPlace: TrackingSwitch

    private var transportVehicle: TransportVehicle? = null

    //state variable for the locationStream
    var mLocationSubscription: Disposable? = null

    init {
        this.trackPlace = view.findViewById(R.id.tracking_switch)
        // The inflated children are stacked in a vertical column.
        orientation = LinearLayout.VERTICAL
    }

    private fun show(place: Place) {
        // Tapping anywhere in the container flips the switch, which fires the change listener
        // below like a direct toggle.
        view.findViewById<View>(R.id.tracking_switch_container).setOnClickListener(View.OnClickListener { trackPlace.setChecked(!trackPlace.isChecked()) })
        // Without a fragment no change listener is set, so the switch flips but nothing is
        // tracked.
        baseFragment?.let { base ->
            trackPlace.setOnTrackingSwitchChangeListener(object : TrackingSwitch.OnTrackingSwitchChangeListener {
                override fun onTrackingSwitchChanged(isChecked: Boolean) {
                    if (isChecked) {
                        // Unchecking clears the tracked place instead of passing this place, so
                        // any tracked place is cleared.
                        base.lzActivity?.setTrackedPlace(place)
                    } else {
                        base.lzActivity?.setTrackedPlace(null)
                    }
                }
            })
        }
    }

    override fun initialize(place: Place, tour: Tour?, isTouringPlace: Boolean, placeIndex: Int) {
        // A reused view must stop reacting to the previous place's location before it is bound to
        // a new one.
        mLocationSubscription?.dispose()
        mLocationSubscription = null
        // The switch gets the place even when the view is hidden for a tour just below.
        trackPlace.setShownPlace(place)

        // Inside a tour the view stays hidden, with no location stream and no switch listener.
        if (tour != null) {
            visibility = View.GONE
            return
        }

        //conditionally show this view: hide if we are currently in the range of this place.
        //if no location can be obtained, show a defaut
        safeLet(baseFragment, baseFragment?.lzActivity) { fragment, lzActivity ->
            val ls = object : LocationStreamListener {
                override fun onLocationStreamObtained(stream: Observable<LzLocation>) {
                    // The stream is only subscribed while the fragment is attached; otherwise any
                    // held subscription is disposed.
                    if (!fragment.isRemoving && !fragment.isDetached && fragment.isAdded) {
                        // Location updates are sampled once per UPDATE_INTERVAL (10000 ms, so at
                        // most one update every 10 seconds) and observed on the scheduler from
                        // AndroidSchedulers.mainThread(). Stream errors are recorded in analytics instead of crashing.
                        mLocationSubscription = stream.throttleFirst(UPDATE_INTERVAL.toLong(), TimeUnit.MILLISECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(Consumer<LzLocation> { location ->
                                    //hide view when we are on the place
                                    visibility =
                                            if ((place.containsLatLng(location.toLatLng())
                                                    && !lzActivity.isTrackingPlace(place))
                                                    || (place.indoorOutdoorType == Place.IndoorOutdoor.UNKNOWN
                                                    && place.parentId != null && place.parentType == "Place"))
                                                // For example, a user standing inside an outdoor
                                                // place they are not tracking makes the view GONE;
                                                // once they track it, the view turns VISIBLE again
                                                // so the switch can be turned off.
                                                View.GONE else View.VISIBLE
                                }, Consumer<Throwable> { err -> LzCountlyAnalytics.getInstance().recordThrowable(err) })
                    }
                    //stop the stream if this is removed from the layout
                    else mLocationSubscription?.dispose()
                            .also { mLocationSubscription = null }
                }
            }
            // The stream arrives through the listener callback, not as a return value.
            lzActivity.requestLocationStream(ls)
        }

        // The location subscription above keeps the GONE chosen here for child places.
        when (place.indoorOutdoorType) {
            Place.IndoorOutdoor.UNKNOWN ->
                //hide places that belong to a parent place
                if (place.parentId != null && place.parentType == "Place") {
                    // Child places get no switch listener, because show is not called for them.
                    this.visibility = View.GONE
                } else {
                    show(place)
                }
            // Outdoor and indoor places are handled the same way.
            Place.IndoorOutdoor.OUTDOOR -> show(place)
            Place.IndoorOutdoor.INDOOR -> show(place)
        }
    }

    /**
     * Disposes mLocationSubscription so the view is no longer updated.
     */
    override fun clear() {
        mLocationSubscription?.dispose()
        mLocationSubscription = null
    }

    private fun show(transportVehicle: TransportVehicle) {
        view.findViewById<View>(R.id.tracking_switch_container).setOnClickListener(View.OnClickListener { trackPlace.setChecked(!trackPlace.isChecked()) })
        baseFragment?.let { base ->
            trackPlace.setOnTrackingSwitchChangeListener(object : TrackingSwitch.OnTrackingSwitchChangeListener {
                override fun onTrackingSwitchChanged(isChecked: Boolean) {
                    if (isChecked) {
                        base.lzActivity?.setTrackedVehicle(transportVehicle)
                    } else {
                        base.lzActivity?.setTrackedVehicle(null)
                    }
                }
            })
        }
    }

    /**
     * A separate entry point for vehicles: it does not touch the location subscription, so
     * visibility depends only on whether a vehicle is given.
     */
    fun initialize(transportVehicle: TransportVehicle?) {
        if (transportVehicle == null) {
            // A null vehicle hides the view and leaves the switch unbound.
            visibility = View.GONE
            return
        }
        this.trackPlace.setShownVehicle(transportVehicle)
        this.transportVehicle = transportVehicle
        (view.findViewById<View>(R.id.text1) as TextView).text = "Tracking Bus"
        show(transportVehicle)
    }

    companion object {

        private const val UPDATE_INTERVAL = 10000
    }

}
