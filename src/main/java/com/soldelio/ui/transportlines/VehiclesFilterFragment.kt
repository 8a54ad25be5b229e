/*
 * Shows every transport line as a toggleable row in a vertical list and writes each toggle
 * straight into the activity-scoped TransportLinesViewModel, so other screens sharing that view
 * model see the same selection. onCreateView inflates the binding and then calls
 * setUpFunctionality, which needs the binding to reach the list.
 */
package com.soldelio.ui.transportlines

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soldelio.R
import com.soldelio.databinding.FragmentFilterVehiclesBinding
import com.soldelio.ui.BaseLzFragment

class VehiclesFilterFragment : BaseLzFragment() {

    /**
     * Mutable so the click callback can flip selected on the same object the adapter holds.
     */
    class VehicleFilter(var line: String, var selected: Boolean)

    private lateinit var binding: FragmentFilterVehiclesBinding
    private lateinit var filterAdapter: VehiclesFilterAdapter
    private val transportLinesViewModel: TransportLinesViewModel by activityViewModels()

    private fun setUpFunctionality() {
        // Sorts the line strings in natural text order, so for example "12" comes before "3" and
        // "3" before "7".
        val lines = transportLinesViewModel.allLines.sorted()
        val vehicleFilterList = lines.map { VehicleFilter(it, transportLinesViewModel.filteredLines.contains(it)) }
        val context: Context = requireContext()
        // Toggles the line in the view model's filtered set and refreshes the UI
        filterAdapter = VehiclesFilterAdapter(vehicleFilterList, context, onVehicleFilterSelected = {
            it.selected = !it.selected
            if (it.selected) {
                // The contains check keeps a line from being added twice if filteredLines accepts
                // duplicates.
                if(!transportLinesViewModel.filteredLines.contains(it.line))
                    transportLinesViewModel.filteredLines.add(it.line)
            }
            else {
                if(transportLinesViewModel.filteredLines.contains(it.line))
                    transportLinesViewModel.filteredLines.remove(it.line)
            }
            transportLinesViewModel.forceUpdateUI()
        })
        val ffvVehiclesList: RecyclerView = binding.ffvVehiclesList
        ffvVehiclesList.apply {
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
            adapter = filterAdapter
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitle(R.string.filter_by_line)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(
            inflater, R.layout.fragment_filter_vehicles, container, false
        )

        // Has to run after binding is assigned, because setUpFunctionality reads
        // binding.ffvVehiclesList.
        setUpFunctionality()

        return binding.root
    }

}
