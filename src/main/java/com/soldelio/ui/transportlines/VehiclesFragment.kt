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
import androidx.recyclerview.widget.LinearLayoutManager

import com.soldelio.R
import com.soldelio.data.transport.StaticSchedule
import com.soldelio.data.transport.TransportVehicle
import com.soldelio.databinding.FragmentVehiclesBinding
import com.soldelio.lib.SoldelioUtils
import com.soldelio.ui.BaseLzFragment

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import timber.log.Timber

class VehiclesFragment : BaseLzFragment() {

    /**
     * Lateinit. Inflated in [onCreateView].
     */
    private lateinit var binding: FragmentVehiclesBinding
    private var menu: Menu? = null
    private lateinit var vehiclesAdapter: VehiclesAndSchedulesAdapter
    private val transportLinesViewModel: TransportLinesViewModel by activityViewModels()

    /**
     * Creates the adapter with the currently filtered vehicles and static schedules.
     */
    private fun createAdapter(): VehiclesAndSchedulesAdapter =
        VehiclesAndSchedulesAdapter(
            vehiclesList = transportLinesViewModel.filteredVehicles,
            schedulesList = transportLinesViewModel.filteredStaticSchedules,
            context = requireContext(),
            onVehicleClickListener = { _, transportVehicle: TransportVehicle ->
                /*
                 * Store the selected vehicle and open its detail.
                 */
                transportLinesViewModel.setCurrentTransportVehicleLiveData(transportVehicle)
                openNewContentFragment(VehicleDetailFragment())
            },
            onScheduleClickListener = { _, staticSchedule: StaticSchedule ->
                transportLinesViewModel.currentStaticSchedule = staticSchedule
                openNewContentFragment(ScheduleDetailFragment())
            }
        )

    private fun setUpFunctionality() {

        // The refresh time is in milliseconds and is shown in whole seconds, so 30000 becomes "30"
        // and anything under 1000 becomes "0".
        binding.timeRefreshing = (transportLinesViewModel.defaultRefreshTime / 1000).toString()

        /*
         * Creating the adapter with the current filtered data.
         */
        vehiclesAdapter = createAdapter()

        /*
         * Adding vehicles recycler
         */
        binding.fvRvVehicles.apply {
            layoutManager = LinearLayoutManager(
                requireContext(),
                LinearLayoutManager.VERTICAL,
                false
            )
            adapter = vehiclesAdapter
        }

        /**
         * Collecting the flag to know if the UI should be updated.
         */
        transportLinesViewModel.shouldUpdateValue.observe(
            viewLifecycleOwner
        ) { shouldUpdateValue: Boolean ->
            if (shouldUpdateValue) {
                Timber.d("Updating UI")
                // The filter has to run before the adapter is rebuilt, because createAdapter reads
                // the filtered lists from the view model.
                transportLinesViewModel.applyFilter()

                /*
                 * Recreating the adapter with the filtered data.
                 */
                vehiclesAdapter = createAdapter()

                // The recycler keeps the old adapter until this assignment, so without it the list
                // would keep showing the data from before the filter.
                binding.fvRvVehicles.adapter = vehiclesAdapter

                /*
                * Showing the empty view when there are no items.
                */
                if (vehiclesAdapter.itemCount == 0) {
                    Timber.i("Transport vehicles list is empty")
                    binding.fvTvEmpty.visibility = View.VISIBLE
                } else {
                    Timber.e("Transport vehicle list is not empty, updating adapter")
                    binding.fvTvEmpty.visibility = View.GONE
                }

                /*
                * The filter is only shown when there is more than one line.
                */
                vehiclesAdapter.notifyAllSectionsDataSetChanged()
                val filterMenuItem = menu?.findItem(R.id.action_filter)
                // The menu can still be null here when this observer fires before
                // onCreateOptionsMenu; onCreateOptionsMenu then sets the same visibility itself.
                filterMenuItem?.isVisible = transportLinesViewModel.allLines.size > 1
                // Acknowledges the update back to the view model once the list, empty view and
                // menu have been refreshed.
                transportLinesViewModel.postUpdated()
            }
        }

        /**
         *  Collecting the flag to know if we should show or hide the Progress bar
         */
        transportLinesViewModel.getIsLoading.observe(viewLifecycleOwner) {
            if (it) {
                binding.fvPbLoading.visibility = View.VISIBLE
            } else {
                binding.fvPbLoading.visibility = View.GONE
            }
        }


        /**
         * Setting text according with the active screen reader.
         */
        if (SoldelioUtils.isScreenReaderEnabled(requireContext())) {
            Timber.e("Talkback is active")

            /*
             *  Disabling normal hidden reload info
             */
            binding.fvTvReloadInfo.visibility = View.GONE

            /*
             * Now setting accessibility friendly hidden reload info
             */
            binding.fvTvAccessibilityReloadInfo.visibility = View.VISIBLE
        } else {
            Timber.e("Talkback is disable")

            binding.fvTvReloadInfo.visibility = View.VISIBLE
            binding.fvTvAccessibilityReloadInfo.visibility = View.GONE

            /**
             * Collecting the time left to get incoming data an show its numeric representation.
             */
            transportLinesViewModel.timeLeftInMillisecond.observe(viewLifecycleOwner) { timeLeft: Long ->
                val minutes =
                    TimeUnit.MINUTES.convert(timeLeft, TimeUnit.MILLISECONDS)
                // Takes the seconds within the current minute; minutes come from TimeUnit
                // truncation, so 125000 ms gives 2 minutes and 5 seconds.
                val seconds = timeLeft / 1000 % 60
                // Pads single-digit seconds with a leading zero, so 125000 ms reads "2:05" and
                // 130000 ms reads "2:10".
                val time = "$minutes" + (if (seconds >= 10) ":" else ":0") + seconds
                binding.fvTvReloadInfo.text =
                    requireContext().getString(R.string.refresh_info, "$time")
            }
        }

        /**
         * Collecting the timer state i.e. if it's running or not.
         */
        transportLinesViewModel.isRunningTimer.observe(viewLifecycleOwner) { isTimerRunning: Boolean? ->
            if (isTimerRunning == false) {
                // Only an explicit false starts a new fetch; a null timer state leaves the data as
                // it is.
                updateInfo()
            }
        }


        /**
         * Getting data from the API
         */
        updateInfo()
    }

    private fun updateInfo() {
        Timber.d("Calling to get the vehicle list")
        // Nothing is fetched when the activity or its api is not available.
        this.lzActivity?.api?.let { api ->
            transportLinesViewModel.updateTransportVehicles(
                this@VehiclesFragment.connectionsManager,
                api
            )
        }
    }

    /**
     * Called to do initial creation of a fragment. This is called after onAttach(Activity)
     * and before onCreateView(LayoutInflater, ViewGroup, Bundle).
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Setting the lines selected passed in the arguments.
        if (arguments?.containsKey(ARG_LINES_SELECTED) == true) {
            // Replaces any earlier selection instead of merging with it; a missing list under a
            // present key leaves the selection empty.
            transportLinesViewModel.filteredLines.clear()
            transportLinesViewModel.filteredLines.addAll(
                arguments?.getStringArrayList(ARG_LINES_SELECTED)?.toList() ?: listOf()
            )
        }

        // Set the title of the lines screen.
        setTitle(R.string.lines_title)

        // Initialize options menu items on a fragment page.
        setHasOptionsMenu(true)

    }

    /**
     * Here, we instantiate the menu with it's different options. In this case, (fragment_vehicles.xml) will
     * be rendered.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {

        // Inflate the menu; this adds items to the action bar.
        inflater.inflate(R.menu.fragment_vehicles, menu)
        // Kept so the update observer can change the filter item's visibility after the menu has
        // been inflated.
        this.menu = menu

        /*
         * The filter is only shown when there is more than one line.
         */
        val filterMenuItem = menu.findItem(R.id.action_filter)
        // Recomputed here as well because the menu may be built after the first update has already
        // run.
        filterMenuItem?.isVisible = transportLinesViewModel.allLines.size > 1

        // Call to the super class to continue executing the method.
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Here we inflate our fragment layout.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Timber.d("OnCreateView")
        this.binding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_vehicles, container, false)
        // Setup needs the binding, so it runs only after the inflate above.
        setUpFunctionality()
        return binding.root
    }

    /**
     * Called when the fragment is destroyed; lets the view model release its data.
     */
    override fun onDestroy() {
        super.onDestroy()
        // The view model is scoped to the activity and outlives this fragment, so its data is
        // released here explicitly.
        transportLinesViewModel.prepareVariablesToGC()
    }

    /**
     * Helper method to execute some actions depending on which item is selected.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_filter -> {
                openNewContentFragment(VehiclesFilterFragment())
            }
            R.id.action_refresh -> {
                // Asks for a fetch with force, unlike the timer-driven update in updateInfo.
                this.lzActivity?.api?.let { api ->
                    transportLinesViewModel.updateTransportVehicles(
                        this@VehiclesFragment.connectionsManager,
                        api,
                        force = true
                    )
                }
            }
        }
        // Every item falls through to the superclass result, including the two handled above.
        return super.onOptionsItemSelected(item)
    }

    companion object {

        private const val ARG_LINES_SELECTED = "arg_line_selected"

        /**
         * Stores the selected lines in the arguments; onCreate copies them into the view model's
         * filtered lines.
         */
        fun makeInstance(lines: ArrayList<String>): VehiclesFragment {
            val instance = VehiclesFragment()
            val args = Bundle()
            args.putStringArrayList(ARG_LINES_SELECTED, lines)
            instance.arguments = args
            return instance
        }
    }

}
