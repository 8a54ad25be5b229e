/*
 * Shows the static schedule held by the activity-scoped TransportLinesViewModel as a vertical list
 * of day groups, titling the screen with the schedule's line. The schedule is read once rather
 * than observed, so it must already be set in the view model before this fragment is created.
 * onCreate sets the title, then onCreateView inflates the layout and hands the schedule's day
 * groups to a new adapter.
 */
package com.soldelio.ui.transportlines

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soldelio.R
import com.soldelio.databinding.FragmentScheduleDetailBinding
import com.soldelio.ui.BaseLzFragment
import timber.log.Timber

class ScheduleDetailFragment : BaseLzFragment() {

    private lateinit var binding: FragmentScheduleDetailBinding

    /**
     * Scoped to the hosting activity, so a schedule stored there by another screen is visible
     * here.
     */
    private val transportLinesViewModel: TransportLinesViewModel by activityViewModels()

    private lateinit var staticScheduleByDaysAdapter: StaticScheduleByDaysAdapter

    private fun setUpFunctionality() {
        // With no current schedule, neither the adapter nor the layout manager is set and the list
        // stays empty.
        transportLinesViewModel.currentStaticSchedule?.let {
            // 1 - Initialize adapter
            staticScheduleByDaysAdapter = StaticScheduleByDaysAdapter(it.staticScheduleByDays)

            // 2 - initialize bindings
            binding.fsdRvSchedules.apply {
                layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
                adapter = staticScheduleByDaysAdapter
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The title is built only when both the schedule and its line are present, as the schedule
        // string, " - ", then the line.
        transportLinesViewModel.currentStaticSchedule?.line?.let {
            setTitle(requireContext().getString(R.string.schedule) + " - $it")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Timber.d("OnCreateView")
        binding = DataBindingUtil
            .inflate(
                inflater, R.layout.fragment_schedule_detail, container, false
            )

        // Must run after the binding is assigned, since it writes to the binding's RecyclerView.
        setUpFunctionality()

        return binding.root
    }

}
