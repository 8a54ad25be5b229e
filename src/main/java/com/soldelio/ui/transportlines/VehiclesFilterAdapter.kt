/*
 * Shows one row per vehicle filter, with its line name and a checkbox that reflects the filter's
 * selected flag. When a row is toggled, it calls onVehicleFilterSelected with the filter currently
 * bound to it. The adapter never changes selected flags or reads the checkbox state itself, so
 * whoever owns the callback must update the list and the display.
 */
package com.soldelio.ui.transportlines

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.soldelio.R

class VehiclesFilterAdapter(
        private val vehiclesList: List<VehiclesFilterFragment.VehicleFilter>,
        private val context: Context,
        private val onVehicleFilterSelected: (vehicle: VehiclesFilterFragment.VehicleFilter) -> Unit
) : RecyclerView.Adapter<VehiclesFilterAdapter.VehiclesViewHolder>() {
    override fun getItemCount(): Int {
        return vehiclesList.size
    }


    /**
     * RecyclerView only passes positions from 0 up to getItemCount() minus one, so direct indexing
     * stays in range.
     */
    override fun onBindViewHolder(holder: VehiclesViewHolder, position: Int) {
        holder.bind(vehiclesList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VehiclesViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // The view is inflated with the parent for layout parameters but not attached, because
        // RecyclerView attaches it itself.
        return VehiclesViewHolder(inflater.inflate(R.layout.item_vehicle_filter, parent, false), context, onVehicleFilterSelected)
    }

    class VehiclesViewHolder(
            itemView: View,
            private val context: Context,
            private val onVehicleFilterSelected: (vehicle: VehiclesFilterFragment.VehicleFilter) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {

        fun bind(vehicleFilter: VehiclesFilterFragment.VehicleFilter) {
            itemView.findViewById<TextView>(R.id.title).text = vehicleFilter.line
            // The listener left from the previous bind is cleared and isChecked is set before the
            // new listener is attached. Otherwise the old listener would fire for the old filter
            // when the row is recycled.
            itemView.findViewById<CheckBox>(R.id.checkBox).setOnCheckedChangeListener(null)
            itemView.findViewById<CheckBox>(R.id.checkBox).isChecked = vehicleFilter.selected
            // The new checked value is ignored. The callback only receives the filter, so it must
            // work out the toggle from the filter's selected value.
            itemView.findViewById<CheckBox>(R.id.checkBox).setOnCheckedChangeListener { _, _ ->
                onVehicleFilterSelected(vehicleFilter)
            }
        }
    }
}
