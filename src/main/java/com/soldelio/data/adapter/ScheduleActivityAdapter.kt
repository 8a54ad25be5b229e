/*
 * Shows schedule blocks as rows, each with a title, the block's cached place name and a start–end
 * time range, formatted in the time zone given at construction. One formatter is built in init
 * with the locale's short time style and shared by every bind, so all rows use that zone.
 * onCreateViewHolder inflates a row and hands it the click listener. onBindViewHolder fills in the
 * text and then calls the holder's bind, which turns clicks on only for blocks that have a cached
 * place.
 */
package com.soldelio.data.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldelio.R
import com.soldelio.data.place.Place
import com.soldelio.data.web.ScheduleBlock

import java.text.DateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class ScheduleActivityAdapter(
        private val context: Context,
        private val scheduleBlockList: MutableList<ScheduleBlock>,
        private val listener: ObjectViewHolder.IlistClickListener?,
        val timeZone: String) :
        RecyclerView.Adapter<ScheduleActivityAdapter.ScheduleItemViewHolder>() {
    private val formatter: DateFormat

    init {
        formatter = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault())
        // TimeZone.getTimeZone falls back to GMT for an unknown ID, so an unrecognised timeZone
        // string shows times in GMT rather than failing.
        formatter.timeZone = TimeZone.getTimeZone(timeZone)

    }


    // ****** Interface Callbacks *********************************
    override fun getItemCount(): Int {
        return scheduleBlockList.size
    }
    // ****** Interface Callbacks ********************************* end

    override fun onBindViewHolder(holder: ScheduleItemViewHolder, position: Int) {

        val scheduleBlock = scheduleBlockList[position]

        holder.activityTitle.text = scheduleBlock.title.toString()
        val tv = holder.activityLocation

        val place = scheduleBlock.cachedPlace
        // Visibility is set in both branches because recycled holders keep whatever state the
        // previous block left; INVISIBLE, unlike GONE, keeps the space the location line takes up.
        if (place != null) {
            tv.text = place.name
            tv.visibility = View.VISIBLE
        } else
            tv.visibility = View.INVISIBLE


        // The block times are seconds since the epoch and Date takes milliseconds, e.g.
        // 1,700,000,000 becomes 1,700,000,000,000; the Long literal keeps the product in Long
        // range.
        val startDate = Date(1000L * scheduleBlock.startDate)
        val endDate = Date(1000L * scheduleBlock.endDate)
        // Gives text such as "9:00 AM - 10:30 AM" in a US English locale.
        val displayStartEnd =  String.format("%s - %s", formatter.format(startDate), formatter.format(endDate))
        holder.activityTime.text = displayStartEnd

        holder.bind(scheduleBlock, position)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScheduleItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_schedule_activity, parent, false)
        return ScheduleItemViewHolder(view, listener)
    }

    class ScheduleItemViewHolder(itemView: View,
                                                private val listener: ObjectViewHolder.IlistClickListener?) : RecyclerView.ViewHolder(itemView) {
        var item: ScheduleBlock? = null
        val activityTitle: TextView = itemView.findViewById<TextView>(R.id.activity_title)
        val activityLocation: TextView = itemView.findViewById<TextView>(R.id.location)
        val activityTime: TextView = itemView.findViewById<TextView>(R.id.time)

        fun bind(item: ScheduleBlock, position: Int) {
            this.item = item
            val l = listener
            val place = item.cachedPlace
            // Clicks are enabled only when there is both a listener and a cached place; the
            // position passed to the listener is the one captured at bind time.
            if (l != null && place != null) {
                itemView.setOnClickListener{
                    l.listClicked(itemView, item, position)
                }
            }
            else
                itemView.isClickable = false

        }

    }  // Class scheduleItemViewHolder



}
