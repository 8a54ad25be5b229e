/*
 * Pages through a schedule by day. Each distinct Calendar key of the grouped blocks becomes one
 * page, titled with its abbreviated month and day and holding a list fragment of that day's
 * blocks. Keys sort in natural order, and blocks within a day sort by the initial-date comparator,
 * so page index follows the days in ascending order. setSchedule swaps in a new grouping and zone
 * and notifies the pager; because getItemPosition always returns POSITION_NONE, every existing
 * page is rebuilt from the new data.
 */
package com.soldelio.data.adapter

import android.content.Context
import android.text.format.DateUtils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.google.common.collect.Ordering
import com.google.common.collect.SortedSetMultimap
import com.google.common.collect.TreeMultimap
import com.soldelio.data.web.ScheduleBlock
import com.soldelio.lib.SoldelioUtils
import com.soldelio.ui.ScheduleListFragment

import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class ScheduleByDayAdapter
(private val context: Context, manager: FragmentManager,
 private val eventId: String?) : FragmentStatePagerAdapter(manager) {

    // Empty until setSchedule is called, so the pager starts with zero pages.
    private var groupedBlocks: SortedSetMultimap<Calendar, ScheduleBlock> = TreeMultimap.create<Calendar, ScheduleBlock>(
        Ordering.natural<Calendar>(),
        ScheduleBlock.comparatorByInitialDate)
    // The device's default zone ID is used until setSchedule supplies the schedule's own zone.
    private var timeZone = TimeZone.getDefault().id



    //*** Interface Callbacks ***************
    override
    fun getCount(): Int {
        return groupedBlocks.keySet().size
    }

    override
    fun getItem(position: Int): Fragment {
        val cal = this.calendarForPosition(position)
        // The day's sorted set is copied to a list, so the fragment gets a snapshot in start-date
        // order.
        val list = groupedBlocks[cal].toList()
        return ScheduleListFragment.makeInstance(list, timeZone, eventId)
    }

    // Pages are made again on each setSchedule, so they show the blocks' places once looked up.
    override
    fun getItemPosition(`object`: Any): Int = POSITION_NONE

    override
    fun getPageTitle(position: Int): CharSequence? {
        val cal = this.calendarForPosition(position)
        return getCategoryNameFor(cal)
    }
    //*** Interface Callbacks *************** end

    // *** Public Methods ***************************************
    fun setSchedule(groupedBlocks: TreeMultimap<Calendar, ScheduleBlock>, localTimeZone: String) {
        timeZone = localTimeZone
        // The caller's multimap is stored by reference, not copied.
        this.groupedBlocks = groupedBlocks
        notifyDataSetChanged()
    }

    // *** Public Methods *************************************** end

    // *** Private Methods **************************************

    private fun calendarForPosition(position: Int): Calendar {
        val set = groupedBlocks.keySet()
        // The key set is copied to an array on every call. Positions follow ascending Calendar
        // order, e.g. keys for Mar 3 and Mar 5 map 0 to Mar 3 and 1 to Mar 5; a position past the
        // last day throws ArrayIndexOutOfBoundsException.
        return set.toTypedArray<Calendar>()[position]

    }

    private fun getCategoryNameFor(cal: Calendar): String {
        val abbrevMonth = DateUtils.FORMAT_ABBREV_MONTH

        // The flags request the date only, without the year and with an abbreviated month, giving
        // something like "Mar 5" in English.
        var result = SoldelioUtils.formatDate(context, cal.timeInMillis,
                DateUtils.FORMAT_NO_YEAR or DateUtils.FORMAT_SHOW_DATE or abbrevMonth, timeZone)
        // Capitalize the first letter:
        if (result.isNotEmpty()) {
            // Only a lowercase first character is title-cased, e.g. a leading "m" becomes "M"; a
            // leading digit or capital is left as it is.
            result = StringBuilder().append((if (Character.isLowerCase(result[0]))
                result[0].titlecase(Locale.getDefault())
            else
                result[0]).toString()).append(result.substring(1)).toString()
        }

        return result

    }
    // *** Private Methods ************************************** end

}
