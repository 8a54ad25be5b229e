/*
 * A Switch that shows whether the place or vehicle on screen is the one being tracked, and turns
 * user toggles into tracking requests. The tracked state arrives from the event bus through
 * onTrackingEvent while the view is attached, and the shown item arrives through setShownPlace or
 * setShownVehicle. Both paths end in updateCheckedStatus, which sets the checked state. User
 * toggles go through the checked-change handler set up in every constructor. That handler logs an
 * analytics event and reports to the single listener, and asks for confirmation first when a
 * different place is already tracked. The uncheckingQuietly flag lets the code turn the switch off
 * without that handler reacting.
 */
package com.soldelio.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.Switch
import androidx.appcompat.app.AlertDialog
import com.squareup.otto.Subscribe
import com.google.firebase.analytics.FirebaseAnalytics
import com.soldelio.R
import com.soldelio.data.place.Place
import com.soldelio.data.transport.TransportVehicle
import com.soldelio.lib.BusSingleton
import com.soldelio.lib.exploration.ExplorationService

class TrackingSwitch : Switch {

    /**
     * Called through notifyListener: true asks to track the shown place, false reports that the
     * switch was turned off.
     */
    interface OnTrackingSwitchChangeListener {
        fun onTrackingSwitchChanged(tracking : Boolean)
    }

    /**
     * The displayed place, null until setShownPlace is called; areSamePlace compares it with
     * currentlyTrackedPlace.
     */
    private var place : Place? = null
    private var vehicle : TransportVehicle? = null
    private var listener: OnTrackingSwitchChangeListener? = null
    /**
     * True only during uncheckQuietly, so the checked-change handler returns at once for that one
     * programmatic uncheck.
     */
    private var uncheckingQuietly = false

    /**
     * Set from bus events in onTrackingEvent. Once both a place and a vehicle have been shown,
     * neither setter refreshes the checked state; only setShownPlace or setShownVehicle does then.
     */
    var currentlyTrackedPlace : Place? = null
        set(value) {
            field = value
            // the checked state is only refreshed here while no vehicle is shown
            if (vehicle == null) {
                updateCheckedStatus()
            }
        }
    var currentlyTrackedVehicle : TransportVehicle? = null
        set(value) {
            field = value
            // the checked state is only refreshed here while no place is shown
            if (place == null) {
                updateCheckedStatus()
            }
        }

    /**
     * Each constructor installs the same checked-change handling, so the behaviour does not depend
     * on how the view is built. A check reports true only when no place is tracked or when the
     * user confirms a change of place. A check while the shown place is already the tracked one
     * reports nothing, which is the case when updateCheckedStatus checks the switch to mirror the
     * current state.
     */
    constructor(context : Context) : super(context)  {
        this.setOnCheckedChangeListener { _, isChecked ->
            if (uncheckingQuietly) return@setOnCheckedChangeListener
            if (isChecked && currentlyTrackedPlace == null) {
                FirebaseAnalytics.getInstance(context).logEvent("track_place", null)
                notifyListener(true)
            } else if (isChecked && !areSamePlace(this.place, this.currentlyTrackedPlace)) {
                // Cancelling unchecks the switch again without reporting, as tracking was not
                // changed.
                val dialog = AlertDialog.Builder(context)
                dialog.setTitle(R.string.warning)
                dialog.setMessage(R.string.change_tracking_place_message)
                // Confirming logs the same event as a first start and reports true; the switch
                // stays checked.
                dialog.setPositiveButton(R.string.change) {_, _ ->
                    FirebaseAnalytics.getInstance(context).logEvent("track_place",
                        null)
                    notifyListener(true)
                }
                dialog.setNegativeButton(R.string.btn_cancel) { d, _ -> uncheckQuietly(); d.dismiss() }
                dialog.create().show()
            } else if (!isChecked) {
                FirebaseAnalytics.getInstance(context).logEvent("track_place_finish_manual",
                    null)
                notifyListener(false)
            }

        }
    }

    /**
     * Constructor used for inflation from XML, with the same handling as above.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.setOnCheckedChangeListener { _, isChecked ->
            if (uncheckingQuietly) return@setOnCheckedChangeListener
            if (isChecked && currentlyTrackedPlace == null) {
                FirebaseAnalytics.getInstance(context).logEvent("track_place", null)
                notifyListener(true)
            } else if (isChecked && !areSamePlace(this.place, this.currentlyTrackedPlace)) {
                val dialog = AlertDialog.Builder(context)
                dialog.setTitle(R.string.warning)
                dialog.setMessage(R.string.change_tracking_place_message)
                dialog.setPositiveButton(R.string.change) {_, _ ->
                    FirebaseAnalytics.getInstance(context).logEvent("track_place",
                        null)
                    notifyListener(true)
                }
                dialog.setNegativeButton(R.string.btn_cancel) { d, _ -> uncheckQuietly(); d.dismiss() }
                dialog.create().show()
            } else if (!isChecked) {
                FirebaseAnalytics.getInstance(context).logEvent("track_place_finish_manual",
                    null)
                notifyListener(false)
            }

        }
    }

    /**
     * Constructor with a default style attribute, again with the same handling.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.setOnCheckedChangeListener { _, isChecked ->
            if (uncheckingQuietly) return@setOnCheckedChangeListener
            if (isChecked && currentlyTrackedPlace == null) {
                FirebaseAnalytics.getInstance(context).logEvent("track_place", null)
                notifyListener(true)
            } else if (isChecked && !areSamePlace(this.place, this.currentlyTrackedPlace)) {
                val dialog = AlertDialog.Builder(context)
                dialog.setTitle(R.string.warning)
                dialog.setMessage(R.string.change_tracking_place_message)
                dialog.setPositiveButton(R.string.change) {_, _ ->
                    FirebaseAnalytics.getInstance(context).logEvent("track_place",
                        null)
                    notifyListener(true)
                }
                dialog.setNegativeButton(R.string.btn_cancel) { d, _ -> uncheckQuietly(); d.dismiss() }
                dialog.create().show()
            } else if (!isChecked) {
                FirebaseAnalytics.getInstance(context).logEvent("track_place_finish_manual",
                    null)
                notifyListener(false)
            }

        }
    }

    /**
     * CompoundButton calls its checked-change listener synchronously inside the setter, so raising
     * the flag around the assignment makes the handler skip exactly this change. If the switch is
     * already off, nothing is dispatched and the flag is simply reset.
     */
    private fun uncheckQuietly() {
        uncheckingQuietly = true
        this.isChecked = false
        uncheckingQuietly = false
    }

    /**
     * Two places match when equals says so (both null included), or when both have a non-null id
     * and the ids are equal. For example, two distinct Place objects that both have id 7 match.
     */
    private fun areSamePlace(place1: Place?, place2: Place?) : Boolean {
        return place1 == place2 || (place1?.id != null && place2?.id != null
                && place1.id == place2.id)
    }
    /**
     * Same rule as areSamePlace, applied to vehicles.
     */
    private fun areSameVehicle(vehicle1: TransportVehicle?, vehicle2: TransportVehicle?) : Boolean {
        return vehicle1 == vehicle2 || (vehicle1?.id != null && vehicle2?.id != null
                && vehicle1.id == vehicle2.id)
    }

    /**
     * If something is tracked but it is neither the shown place nor the shown vehicle, the checked
     * state is turned off without notifying the listener.
     */
    private fun updateCheckedStatus() {
        // When nothing is tracked, setting isChecked here also fires the change listener, so a
        // refresh to false reports false and may log a manual finish.
        if (currentlyTrackedPlace == null && currentlyTrackedVehicle == null) {
            //check off if nothing is tracked
            this.isChecked = false
        } else if (currentlyTrackedPlace != null
            && areSamePlace(this.place, currentlyTrackedPlace))
        {
            // are the same, so, is it checked?
            this.isChecked = true
        } else if (currentlyTrackedVehicle != null
            && areSameVehicle(this.vehicle, currentlyTrackedVehicle))
        {
            // are the same, so, is it checked?
            this.isChecked = true
        } else {
            // Reached when something is tracked but the shown item differs, e.g. place 3 tracked
            // while place 8 is shown. The handler skips this uncheck, so no manual finish is
            // logged or reported.
            uncheckQuietly()
        }
    }

    /**
     * Does nothing until a listener has been set.
     */
    fun notifyListener(tracking : Boolean) {
        this.listener?.onTrackingSwitchChanged(tracking)
    }


    /**
     * Registration follows attachment, so onTrackingEvent updates the switch only while it is
     * attached. The tracked fields are not cleared on detach and keep their last values until the
     * next event.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        BusSingleton.getInstance().register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        BusSingleton.getInstance().unregister(this)
    }

    /**
     * Assigns the place before the vehicle, and each setter may run updateCheckedStatus. For a
     * switch showing only a place, the refresh runs inside the place assignment, while
     * currentlyTrackedVehicle still holds the previous event's value.
     */
    @Subscribe
    fun onTrackingEvent(evt: ExplorationService.TrackingEvent) {
        this.currentlyTrackedPlace = evt.trackedPlace
        this.currentlyTrackedVehicle = evt.trackedVehicle
    }


    /**
     * Refreshes at once, so the switch reflects tracking without waiting for the next bus event.
     */
    fun setShownPlace(place: Place) {
        this.place = place
        updateCheckedStatus()
    }

    fun setShownVehicle(transportVehicle: TransportVehicle) {
        this.vehicle = transportVehicle
        updateCheckedStatus()
    }


    /**
     * Only one listener is kept; a new call replaces the previous one.
     */
    fun setOnTrackingSwitchChangeListener(listener: OnTrackingSwitchChangeListener) {
        this.listener = listener
    }
}
