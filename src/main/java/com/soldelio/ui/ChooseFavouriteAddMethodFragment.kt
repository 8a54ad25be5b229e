/*
 * Offers three ways to add a favourite place: search by address, take the current GPS fix, or type
 * a latitude and longitude. A tap on the list either opens another screen or shows
 * MyLocationLoadingDialog as a child fragment. That dialog reports back through the
 * OnNewLocationListener methods. onAcquiredLocation then asks the user to accept the fix's
 * accuracy before PlaceEditionFragment opens. The address path and the GPS path both pass a
 * pending intent for FAVOURITES to the edition screen.
 */
package com.soldelio.ui

import android.app.PendingIntent
import android.content.DialogInterface
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView.OnItemClickListener
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Toast

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.soldelio.R
import com.soldelio.data.LocationAcquisitionEntry
import com.soldelio.data.place.Place
import com.soldelio.lib.NavigationHelper
import com.soldelio.lib.StyleUtils

class ChooseFavouriteAddMethodFragment : BaseLzFragment(),
    MyLocationLoadingDialog.OnNewLocationListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.choose_option)
        setExplorationFeatures(BaseLzActivity.EXPLORATION_FEATURE_ALL, false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_choose_add_favourite_method, container, false)
        val listView = rootView.findViewById<View>(R.id.list) as ListView
        // The order of the three add calls sets the positions handled in the click listener, so
        // the two must change together.
        val adapter: ArrayAdapter<String> = ArrayAdapter<String>(requireContext(), R.layout.list_item, android.R.id.text1)
        adapter.add(getString(R.string.add_favourite_by_address))
        adapter.add(getString(R.string.add_favourite_by_gps_location))
        adapter.add(getString(R.string.add_favourite_by_lat_lng))
        listView.setAdapter(adapter)
        listView.setOnItemClickListener(OnItemClickListener { parent, view, position, id ->
            when (position) {
                0 -> {
                    // The address option hands SearchFragment the edition screen's class, its
                    // argument key and a bundle holding the pending intent.
                    val pendingIntent: PendingIntent = MainActivity.makePendingIntentFor(
                        requireContext(), "FAVOURITES")
                    val args: Bundle = PlaceEditionFragment.makeBundle(pendingIntent)
                    openNewContentFragment(
                        SearchFragment.makeInstance(
                            PlaceEditionFragment::class.java,
                            PlaceEditionFragment.ARG_PLACE,
                            args
                        )
                    )
                }
                // The tag check keeps repeated taps from stacking a second loading dialog while
                // one is already attached.
                1 -> if (childFragmentManager
                        .findFragmentByTag("MyLocationLoadingDialog") == null
                ) {
                    val dialogFragment =
                        MyLocationLoadingDialog
                            .makeInstance(false)
                    // commitAllowingStateLoss lets the dialog be added even after the fragment's
                    // state has been saved.
                    childFragmentManager.beginTransaction().add(dialogFragment, "MyLocationLoadingDialog").show(dialogFragment).commitAllowingStateLoss()
                }

                2 -> openNewContentFragment(AddFavouriteLatLngFragment.makeInstance())
            }
        })
        return rootView
    }

    override fun onAcquiredLocation(laEntry: LocationAcquisitionEntry) {
        val navHelper = NavigationHelper()
        val loc: Location = laEntry.location
        val fragment: BaseLzFragment? = this
        val ctx = context
        if (ctx != null) {
            // Location.getAccuracy is a radius in metres, so a fix with accuracy 25 passes 25.0 to
            // distanceToString for the message.
            val distanceStr = navHelper.distanceToString(ctx, loc.accuracy.toDouble(), false)
            val alertMsg = String.format(getString(R.string.accuracy_dialog_message), distanceStr)
            // Cancel only dismisses the dialog, and nothing is saved. Continue converts the fix to
            // a Place and opens the edition screen.
            StyleUtils(ctx).getAlertBuilder().setTitle(R.string.accuracy_dialog_title).setMessage(alertMsg)
                .setNegativeButton(R.string.btn_cancel) { dialog: DialogInterface, which: Int -> dialog.dismiss() }
                .setPositiveButton(R.string.btn_continue) { dialog: DialogInterface?, which: Int ->
                    val newPlace: Place = laEntry.toPlace()
                    val pendingIntent: PendingIntent = MainActivity.makePendingIntentFor(
                        requireContext(), "FAVOURITES")
                    fragment!!.openNewContentFragment(
                        PlaceEditionFragment.makeInstance(
                            newPlace,
                            pendingIntent
                        )
                    )
                }.create()
                .show()
        } else {
            // Without a context no dialog can be built, so the error path runs instead, and its
            // toast is skipped for the same reason.
            onLocationAcquisitionError()
            FirebaseCrashlytics.getInstance().log("Not context on onAcquiredLocation for ChooseFavouriteAddMethodFragment")
        }
    }

    override fun onLocationAcquisitionError() {
        val ctx = context
        // The toast is shown only while the fragment is attached.
        if (ctx != null) {
            Toast.makeText(ctx, R.string.unknown_user_address, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Cancelling the location dialog needs no action, so the list stays as it was.
     */
    override fun onLocationAcquisitionCancelled() {}
    companion object {
        fun makeInstance(): ChooseFavouriteAddMethodFragment {
            return ChooseFavouriteAddMethodFragment()
        }
    }
}
