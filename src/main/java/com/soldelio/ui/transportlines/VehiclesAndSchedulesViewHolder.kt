/*
 * Fills one row of the transport list from either a StaticSchedule or a TransportVehicle, writing
 * both kinds into the same binding views. bind chooses the filler by runtime type. Each filler
 * sets the header, content, time, sub-content and source texts, then installs a click listener
 * that passes the clicked view and the item to the matching callback. Holders are reused across
 * rows of both kinds, so each filler resets some of the views the other one changes, such as the
 * first sub-content's visibility and the header icon.
 */
package com.soldelio.ui.transportlines

import android.content.Context
import androidx.core.content.ContextCompat
import com.soldelio.R
import com.soldelio.data.transport.StaticSchedule
import com.soldelio.data.transport.Transport
import com.soldelio.data.transport.TransportVehicle
import com.soldelio.databinding.ItemTransportVehicleIncomingBinding
import com.soldelio.lib.SoldelioUtils
import org.zakariya.stickyheaders.SectioningAdapter
import timber.log.Timber
import android.view.View

class VehiclesAndSchedulesViewHolder(
    private val itemBinding: ItemTransportVehicleIncomingBinding,
    private val context: Context,
    private val onVehicleClickListener: (View, TransportVehicle) -> Unit,
    private val onScheduleClickListener: (View, StaticSchedule) -> Unit
) :
    SectioningAdapter.ItemViewHolder(itemBinding.root) {

    /** Bind Static Schedule as the holder content **/
    private fun bindStaticSchedule(staticSchedule: StaticSchedule?) {
        // Returns without touching any view when given null; bind always passes a non-null item.
        if (staticSchedule == null) return
        itemBinding.vTvHeader.text = staticSchedule.title.toString()
        // Display line
        itemBinding.vTvContent.text = "${staticSchedule.line} - ${staticSchedule.routeDirection}"
        itemBinding.vTvSource.apply {
            visibility = View.VISIBLE
            // The source row is always shown for schedules, using the lines_source string filled
            // with the schedule's source.
            text = this@VehiclesAndSchedulesViewHolder.context.getString(R.string.lines_source, staticSchedule.source)
        }
        itemBinding.vTvTime.text = context.getString(R.string.next_schedules, staticSchedule.nextSchedule)
        itemBinding.vTvSubContent2.text = context.getString(R.string.today_schedules, staticSchedule.todaySchedule)
        itemBinding.vTvSubContent1.visibility = View.GONE
        // Clears any icon that an earlier vehicle binding left on this holder, since schedule rows
        // have no icon.
        itemBinding.vTvHeader.setCompoundDrawables(null, null, null, null)
        // The listener is replaced on every bind, so a click reports the item currently bound
        // rather than an earlier one.
        itemBinding.root.setOnClickListener {
            onScheduleClickListener((it), staticSchedule)
        }
    }

    /** Bind Transport as the holder content **/
    private fun bindTransport(transportVehicle: TransportVehicle?) {
        if (transportVehicle == null) return
        Timber.d("Binding data with the layout")
        itemBinding.vTvHeader.text = transportVehicle.title.toString()
        // Display line
        itemBinding.vTvContent.text =
            context.getString(R.string.route_title, transportVehicle.route, transportVehicle.routeName, transportVehicle.routeDirection)
        // Display delayed
        if (transportVehicle.delayed) {
            // The delayed label is shown here and hidden otherwise, so a reused row does not keep it.
            itemBinding.vTvSubContent1.apply {
                visibility = View.VISIBLE
                text = this@VehiclesAndSchedulesViewHolder.context.getString(R.string.delayed)
            }
        } else {
            itemBinding.vTvSubContent1.visibility = View.GONE
        }


        itemBinding.vTvSubContent2.text = context.getString(R.string.arrival_time, transportVehicle.estimatedTime.toString())
        // A null remainingTime is shown as 0, and "%.0f" rounds to whole minutes, so 4.6 becomes
        // "5".
        itemBinding.vTvTime.text =
            context.getString(R.string.minutes, String.format("%.0f", transportVehicle.remainingTime ?: 0.0))

        // Display source
        transportVehicle.source?.let {
            itemBinding.vTvSource.apply {
                visibility = View.VISIBLE
                text = this@VehiclesAndSchedulesViewHolder.context.getString(R.string.lines_source, it)
            }
        }

        // Display icon
        transportVehicle.icon?.let {
            // Get icon using name
            val iconId = SoldelioUtils(context).getIconUsingName(it) ?: R.drawable.red_circle_48dp
            // iconId falls back to the red circle drawable when the name does not resolve, so a
            // vehicle with any icon name gets an icon.
            val icon = ContextCompat.getDrawable(context, iconId)
            // The icon is placed before the header text and sized by its intrinsic bounds.
            itemBinding.vTvHeader.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
        }

        // Set click listener
        itemBinding.root.setOnClickListener {
            onVehicleClickListener(it, transportVehicle)
        }
    }

    /**
     * Any Transport that is not a StaticSchedule is cast to TransportVehicle, so callers must pass
     * one of these two types or the cast throws ClassCastException.
     */
    fun bind(target: Transport) {
        if (target is StaticSchedule) {
            bindStaticSchedule(target)
        } else {
            bindTransport(target as TransportVehicle)
        }
    }
}
