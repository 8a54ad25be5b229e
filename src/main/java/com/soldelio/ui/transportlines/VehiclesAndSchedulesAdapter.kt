/*
 * Feeds a sticky-header list with two fixed sections: live vehicles first, then static schedules.
 * Section index 0 maps to vehiclesList and any other index maps to schedulesList, and item counts,
 * headers, footers and item binding all use this same split. Every section gets a header with its
 * title and a footer whose empty-state message is shown only when that section's list is empty.
 * Items in both sections share one holder type, which fills the row based on the item's runtime
 * type.
 */
package com.soldelio.ui.transportlines

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.databinding.DataBindingUtil
import com.soldelio.R
import com.soldelio.data.transport.StaticSchedule
import com.soldelio.data.transport.Transport
import com.soldelio.data.transport.TransportVehicle
import com.soldelio.lib.StyleUtils
import org.zakariya.stickyheaders.SectioningAdapter
import timber.log.Timber

class VehiclesAndSchedulesAdapter(
    private val vehiclesList: List<TransportVehicle>,
    private val schedulesList: List<StaticSchedule>,
    private val context: Context,
    private val onVehicleClickListener: (View, TransportVehicle) -> Unit,
    private val onScheduleClickListener: (View, StaticSchedule) -> Unit
) :
    SectioningAdapter() {

    /**
     * Each value holds the string resource shown in its section header; VEHICLE is used for index
     * 0 and SCHEDULE for every other index.
     */
    enum class Section(@StringRes val title: Int) {
        VEHICLE(R.string.real_time_schedules),
        SCHEDULE(R.string.schedules)
    }

    /**
     * getOrNull returns null for an index outside the list instead of throwing, and
     * onBindItemViewHolder then leaves the holder untouched.
     */
    private fun getVehicleItem(position: Int): TransportVehicle? {
        return vehiclesList.getOrNull(position)
    }

    private fun getScheduleItem(position: Int): StaticSchedule? {
        return schedulesList.getOrNull(position)
    }

    /**
     * Fixed at two to match the index 0 versus other split; any extra index would be treated as
     * the schedules section.
     */
    override fun getNumberOfSections(): Int {
        return 2
    }

    override fun doesSectionHaveHeader(sectionIndex: Int): Boolean {
        return true
    }

    /**
     * The footer carries the section's empty-state message and is hidden when the section has
     * items.
     */
    override fun doesSectionHaveFooter(sectionIndex: Int): Boolean {
        return true
    }

    override fun getNumberOfItemsInSection(sectionIndex: Int): Int {
        // An empty list gives zero items, so only that section's header and footer are laid out.
        return if (sectionIndex == 0) vehiclesList.size else schedulesList.size
    }

    override fun onBindFooterViewHolder(holder: SectioningAdapter.FooterViewHolder, sectionIndex: Int, footerIndex: Int) {
        Timber.d("Footer section index: $sectionIndex")
        // Each branch sets the message text and then yields whether its list is empty. For
        // example, with no vehicles, section 0 shows the no-vehicles text and noContent is true.
        val noContent = if (sectionIndex == 0) {
            holder.itemView.findViewById<TextView>(R.id.title).text = context.getString(R.string.no_vehicles_today)
            vehiclesList.isEmpty()
        } else {
            holder.itemView.findViewById<TextView>(R.id.title).text = context.getString(R.string.no_schedules)
            schedulesList.isEmpty()
        }
        if (!noContent) {
            // The section has content, so the empty message is hidden
            holder.itemView.visibility = View.GONE
        } else {
            // Set back explicitly because a footer holder hidden for a section with items can be
            // reused later.
            holder.itemView.visibility = View.VISIBLE
        }
    }

    override fun onBindHeaderViewHolder(holder: SectioningAdapter.HeaderViewHolder, sectionIndex: Int, headerIndex: Int) {
        val section = if (sectionIndex == 0) Section.VEHICLE else Section.SCHEDULE
        holder.itemView.findViewById<TextView>(R.id.title).text = context.getString(section.title)
    }

    override fun onBindItemViewHolder(holder: SectioningAdapter.ItemViewHolder?, sectionIndex: Int, itemIndex: Int, itemUserType: Int) {
        // Both element types are handled as Transport so one holder can bind either. The cast
        // assumes every item holder was created by onCreateItemViewHolder.
        val item: Transport? = if (sectionIndex == 0) getVehicleItem(itemIndex) else getScheduleItem(itemIndex)
        item?.let { (holder as VehiclesAndSchedulesViewHolder).bind(it) }
    }

    override fun onCreateFooterViewHolder(parent: ViewGroup, footerUserType: Int): SectioningAdapter.FooterViewHolder {
        return SectioningAdapter.FooterViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.list_footer,
                parent,
                false
            ).apply {
                setBackgroundColor(Color.TRANSPARENT)
            }
        )
    }

    override fun onCreateGhostHeaderViewHolder(parent: ViewGroup): SectioningAdapter.GhostHeaderViewHolder {
        return SectioningAdapter.GhostHeaderViewHolder(
            View(
                parent.context
            )
        )
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup, headerUserType: Int): SectioningAdapter.HeaderViewHolder {
        return SectioningAdapter.HeaderViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.list_header,
                parent,
                false
            ).apply {
                setBackgroundColor(StyleUtils(context).blackOrGray())
            }
        )
    }


    /**
     * itemUserType is not read: every item in both sections uses the same layout and holder, which
     * receives both callbacks and calls the one that matches the bound item.
     */
    override fun onCreateItemViewHolder(parent: ViewGroup, itemUserType: Int): SectioningAdapter.ItemViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return VehiclesAndSchedulesViewHolder(
            DataBindingUtil.inflate(
                inflater,
                R.layout.item_transport_vehicle_incoming,
                parent, false
            ),
            context,
            onVehicleClickListener,
            onScheduleClickListener
        )
    }
}
