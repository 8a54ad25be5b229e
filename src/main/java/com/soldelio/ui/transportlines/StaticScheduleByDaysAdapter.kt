/*
 * Binds a fixed list of StaticScheduleByDays entries to a RecyclerView, one data-bound card per
 * entry. Each card's title joins the abbreviated day names, and its body lists the entry's times.
 * onCreateViewHolder inflates the item layout, and onBindViewHolder passes the entry at that
 * position to the holder's bind, which rebuilds the card. The list is set once at construction,
 * and nothing here notifies the view of changes.
 */
package com.soldelio.ui.transportlines

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.soldelio.R
import com.soldelio.data.transport.StaticScheduleByDays
import com.soldelio.databinding.ItemStaticScheduleByDaysBinding
import com.soldelio.lib.SoldelioUtils
import timber.log.Timber

class StaticScheduleByDaysAdapter(
    val schedulesList : List<StaticScheduleByDays>
) : RecyclerView.Adapter<StaticScheduleByDaysAdapter.StaticScheduleByDaysViewHolder>() {
    override fun getItemCount(): Int {
        return schedulesList.size
    }

    override fun onBindViewHolder(holder: StaticScheduleByDaysViewHolder, position: Int) {
        // getOrNull skips out-of-range positions instead of throwing, leaving that holder's views
        // as they were.
        val item = schedulesList.getOrNull(position)
        item?.let {
            holder.bind(item)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): StaticScheduleByDaysViewHolder {
        val binding = DataBindingUtil
            .inflate<ItemStaticScheduleByDaysBinding>(
                LayoutInflater.from(parent.context),
                R.layout.item_static_schedule_by_days, parent, false
            )
        return StaticScheduleByDaysViewHolder(binding)
    }


    /**
     * Binds the content to the views
     */
    class StaticScheduleByDaysViewHolder(val binding: ItemStaticScheduleByDaysBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(targetSchedule: StaticScheduleByDays) {
            with(binding) {
                var titleString = ""
                // Each day key is looked up in dayAbbreviationMapper to get a string resource, and
                // ", " is added after every day but the last, so three days give "A, B, C".
                targetSchedule.days.forEachIndexed { index, s ->
                    titleString += SoldelioUtils
                        .dayAbbreviationMapper[s]?.let { binding.root.context.getString(it) }
                    if (index != targetSchedule.days.lastIndex) titleString = "$titleString, "
                }
                ssdTvTitle.text = titleString

                // A single params object, full width and wrap height, is shared by every time row
                // added below.
                val lp = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                )

                Timber.d("Static Schedule detail: ${Gson().toJson(targetSchedule)}")

                // Holders are recycled, so earlier rows are cleared first; otherwise the previous
                // entry's times would stay above the new ones.
                ssdLlContent.removeAllViews()
                targetSchedule.times.forEach { timeString ->
                    TextView(binding.root.context).also {
                        // Each time gets its own TextView prefixed with "- ", so two times give
                        // two rows.
                        it.text = "- $timeString"
                        it.layoutParams = lp
                        ssdLlContent.addView(it)
                    }
                }
            }
        }
    }
}
