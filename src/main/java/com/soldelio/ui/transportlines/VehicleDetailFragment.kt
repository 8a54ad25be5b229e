/*
 * Shows live details of one transport vehicle held in an activity-scoped TransportLinesViewModel,
 * and lets the user open its route stops or its static schedule. onCreateView inflates the
 * data-binding layout and then calls setUpFunctionality, which attaches click listeners and
 * LiveData observers tied to viewLifecycleOwner. updateInfo asks the view model to reload incoming
 * stops and vehicles through the activity's api. It runs when the screen is set up, on taps on the
 * time or distance cells, on the refresh menu item and whenever the view model's timer stops.
 * Results come back only through the observed LiveData.
 */
package com.soldelio.ui.transportlines

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import com.soldelio.R
import com.soldelio.databinding.FragmentVehicleDetailBinding
import com.soldelio.lib.SoldelioUtils
import com.soldelio.ui.BaseLzFragment
import com.soldelio.ui.SimplePlaceListFragment
import timber.log.Timber
import java.util.concurrent.TimeUnit

class VehicleDetailFragment: BaseLzFragment() {

    private lateinit var binding: FragmentVehicleDetailBinding

    /**
     * Scoped to the hosting activity, so the selected vehicle, stops and schedules live beyond
     * this fragment and are shared with other fragments of that activity.
     */
    private val transportLinesViewModel: TransportLinesViewModel by activityViewModels()

    private fun setUpFunctionality() {

        // For timer listener
        binding.timeRefreshing = (transportLinesViewModel.defaultRefreshTime / 1000).toString()
        
        // First get all information
        updateInfo()

        // Route button
        binding.fvdRoute.setOnClickListener {
            Timber.i("Route button clicked")
            // If the stops have not loaded yet the value is null, and the tap does nothing.
            transportLinesViewModel.incomingStopsAsLiveData.value?.let { stops ->
                openNewContentFragment(
                    SimplePlaceListFragment.makeInstance(
                        stops,
                        R.string.loading,
                        R.string.route,
                        ordered = false,
                        showIcons = true,
                        iconTint = R.color.lz_red,
                    )
                )
            }
        }

        binding.fvdCellRemainingTime.setOnClickListener {
            updateInfo()
        }

        binding.fvdCellDistance.setOnClickListener {
            updateInfo()
        }

        // Observe the remaining time
        if (SoldelioUtils.isScreenReaderEnabled(requireContext())) {
            // Should be disabled when screenreader is on
            binding.fvdTvReloadInfo.visibility = View.GONE
            // No countdown observer is attached in this branch, so screen readers get a fixed hint
            // instead of text that changes every tick.
            binding.fvdTvAccesibilityReloadInfo.visibility = View.VISIBLE
        } else {
            binding.fvdTvReloadInfo.visibility = View.VISIBLE
            binding.fvdTvAccesibilityReloadInfo.visibility = View.GONE
            transportLinesViewModel.timeLeftInMillisecond
                .observe(viewLifecycleOwner
                ) {
                    // Pads the seconds to two digits. For example, 65000 ms gives 65 s, and 65 %
                    // 60 = 5 is below 10, so ":0" is used and the text becomes "1:05".
                    val min = if ((it / 1000 % 60) < 10) {
                        ":0"
                    } else {
                        ":"
                    }
                    binding.fvdTvReloadInfo.text =
                        requireContext().getString(
                            R.string.refresh_info,
                            "${TimeUnit.MILLISECONDS.toMinutes(it)}$min${((it / 1000) % 60)}"
                        )
                }
        }

        // When timer finish it gets the update
        transportLinesViewModel.isRunningTimer.observe(viewLifecycleOwner) {
            // Compared with false rather than negated, so a null value does not trigger a reload.
            if (it == false) {
                updateInfo()
            }
        }

        // Observe the real time data
        transportLinesViewModel.currentTransportVehicleLiveData.observe(
            viewLifecycleOwner
        ) { vehicle ->
            if (vehicle != null) {
                binding.fvdLine1.text =
                    requireContext().getString(
                        R.string.route_title,
                        vehicle.route, vehicle.routeName, vehicle.routeDirection
                    )

                binding.fvdLine2.text =
                    requireContext().getString(R.string.bus_with_id, vehicle.vehicleId)
                binding.fvdLine3.text = vehicle.title.toString()

                // A missing remaining time is shown as 0. The "%.0f" format rounds to whole
                // minutes using the default locale.
                binding.fvdTime.text =
                    requireContext().getString(
                        R.string.minutes,
                        String.format("%.0f", vehicle.remainingTime ?: 0.0)
                    )

                // The distance is split into a number and a unit string, which fill the two
                // placeholders of the remaining-distance text.
                val (d, unit) = SoldelioUtils.distanceToTuple(
                    requireContext(),
                    vehicle.distance,
                    false
                )
                binding.fvdDistance.text =
                    requireContext().getString(R.string.remaining_distance, d, unit)

                binding.fvdLine4.text =
                    requireContext().getString(R.string.lines_source, vehicle.source)

                binding.fvdTracking.initialize(vehicle)

                // Detail of the schedule
                binding.fvdSchedule.setOnClickListener {
                    // The listener is replaced on each emission, so it always uses the latest
                    // vehicle. The schedule is matched on line equal to the vehicle's route, and a
                    // tap with no match does nothing.
                    val currentStaticSchedule =
                        transportLinesViewModel.get_staticSchedules().firstOrNull { it.line == vehicle.route }
                    if (currentStaticSchedule != null) {
                        // The match is stored in the shared view model before the schedule
                        // fragment is opened.
                        transportLinesViewModel.currentStaticSchedule = currentStaticSchedule
                        openNewContentFragment(ScheduleDetailFragment())
                    }
                }
            }
        }

        // Show loading
        transportLinesViewModel
            .getIsLoading
            .observe(viewLifecycleOwner
            ) {
                if (it) {
                    binding.fvdPbLoading.visibility = View.VISIBLE
                } else {
                    binding.fvdPbLoading.visibility = View.GONE
                }
            }
    }

    private fun updateInfo() {
        Timber.d("Calling to get the stops list")
        // Each request checks the activity and its api on its own. If either is null, that request
        // is silently skipped.
        this.lzActivity?.api?.let { api ->
            transportLinesViewModel.updateIncomingStops(
                connectionsManager,
                api
            )
        }

        // force = true asks for vehicles even when the view model might otherwise skip the
        // request.
        this.lzActivity?.api?.let { api ->
            transportLinesViewModel.updateTransportVehicles(
                connectionsManager,
                api,
                force = true,
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.line_detail_title)
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
        // this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_vehicle_detail, menu)
        super.onCreateOptionsMenu(menu, menuInflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Timber.d("OnCreateView")
        // attachToParent is false because the fragment manager adds the returned root to the
        // container.
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_vehicle_detail,
            container,
            false
        )

        // This must run after binding is assigned, because it reads and writes binding fields
        // immediately.
        setUpFunctionality()

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The tracking view gets its fragment reference only here, after the view exists.
        binding.fvdTracking.baseFragment = this
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // After the refresh, control still falls through to super, whose result is returned.
        if (item.itemId == R.id.action_refresh) {
            updateInfo()
        }
        return super.onOptionsItemSelected(item)
    }
}
