/*
 * Stores opening hours keyed by calendar date rather than weekday, and reports today's hours,
 * whether the place is open now, and a date-sorted display list. addPeriod stores only keys the
 * shared yyyy-MM-dd parser accepts, so later steps can assume parsing succeeds.
 */
package com.soldelio.data.web

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import org.parceler.Parcel

@Parcel
class DateOpeningHours: OpeningHours {
    // A map from yyyy-mm-dd to a list of periods, e.g {10:00 to 16:00, 16:13 to 22:00}
    val periods: MutableMap<String, List<TimePair>> = HashMap()

    override fun addPeriod(periodName: String, entryEntries: List<TimePair>) {
        // Unparseable keys are silently dropped, and an existing entry for the same date is
        // replaced.
        if (parseString(periodName) != null) {
            periods[periodName] = entryEntries
        }
    }

    override val dailyContextString: String? get() = dailyString

    override val dailyString: String? get() {
        val today = dateFormat.format(Date())
        return periods[today]?.joinToString(", ") { "%s-%s".format(it.first, it.second) }
    }

    override fun isOpen(timezone: String): Boolean {
        val calendar = Calendar.getInstance(TimeZone.getTimeZone(timezone))
        val now = calendar.time
        // The key is built in the given timezone, so near midnight it can name a different day
        // than the device's; a day with no periods counts as closed.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = calendar.timeZone }.format(now)
        return periods[today]?.let { OpeningHours.checkIfOpeningHoursIsOpen(it, calendar) } ?: false
    }

    override fun toList(): List<DatePair> {
        // Sorting by the parsed Date keeps dates in calendar order; the !! relies on keys having
        // passed addPeriod's parse check.
        return periods.entries.sortedBy { parseString(it.key)!! }.map {
            val date = parseString(it.key)!!
            val formattedDate = localDateFormat.format(date)
            val displayTime = it.value.joinToString(", ") { "%s-%s".format(it.first, it.second) }
            Pair(formattedDate, displayTime)
        }
    }

    companion object {
        val dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        val localDateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

        fun parseString(dateString: String): Date? {
            try {
                return dateFormat.parse(dateString)
            } catch(e: ParseException) {
                // Do nothing - date was invalid
            }
            return null
        }
    }
 }
