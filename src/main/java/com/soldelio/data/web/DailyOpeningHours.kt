/*
 * Stores opening periods keyed by two-letter day codes and answers questions about today's hours.
 * Each day holds a list of start/end string pairs, and addPeriod replaces any earlier list for
 * that day. Today's code comes from java.util.Calendar's DAY_OF_WEEK through the dayNames map. The
 * open check passes that day's pairs and a calendar in the requested zone to
 * OpeningHours.checkIfOpeningHoursIsOpen. toList orders days Monday first by their position in
 * orderedDays.
 */
package com.soldelio.data.web

import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import org.joda.time.LocalDate
import org.parceler.Parcel

@Parcel(value = Parcel.Serialization.BEAN, implementations = [DailyOpeningHours::class])
class DailyOpeningHours : OpeningHours {

    private val periods: MutableMap<String, List<Pair<String, String>>> = HashMap()
    override fun addPeriod(periodName: String, entryEntries: List<Pair<String, String>>) {
        this.periods[periodName] = entryEntries
    }

    /**
     * Uses the default time zone and is null when today has no entry; periods ("09:00","12:00")
     * and ("14:00","18:00") give "09:00-12:00, 14:00-18:00".
     */
    override val dailyContextString: String?
        get() {
            val calendar = Calendar.getInstance()
            return this.periods[dayNames[calendar[Calendar.DAY_OF_WEEK]]]?.joinToString(
                ", ",
                transform = { "${it.first}-${it.second}" })
        }

    override val dailyString: String?
        get() {
            val calendar = Calendar.getInstance()
            return this.periods[dayNames[calendar[Calendar.DAY_OF_WEEK]]]?.joinToString(
                ", ",
                transform = { "${it.first}-${it.second}" })
        }

    /**
     * TimeZone.getTimeZone falls back to GMT for an unrecognised id, and a day without periods
     * yields false.
     */
    override fun isOpen(timezone: String): Boolean {
        val calendar = Calendar.getInstance(TimeZone.getTimeZone(timezone))
        return this.periods[dayNames[calendar[Calendar.DAY_OF_WEEK]]]?.let {
            OpeningHours.checkIfOpeningHoursIsOpen(
                it,
                calendar
            )
        } ?: false
    }

    override fun toList(): List<Pair<String, String>> {
        return this.periods.entries.sortedBy { orderedDays.indexOf(it.key) }.map {
            Pair(
                LocalDate().withDayOfWeek(orderedDays.indexOf(it.key)+1).dayOfWeek().asText
                    .replaceFirstChar { c -> if (c.isLowerCase()) c.titlecase(Locale.getDefault()) else c.toString() },
                it.value.joinToString(", ", transform = { i -> "${i.first}-${i.second}" })
            )
        }
    }

    companion object {
        // OpeningHours day strings
        val orderedDays = listOf(
            "mo",
            "tu",
            "we",
            "th",
            "fr",
            "sa",
            "su"
        )
        /**
         * Maps Calendar's Sunday-first constants to the same codes that orderedDays uses.
         */
        private val dayNames: Map<Int, String> = initDays()

        private fun initDays(): Map<Int, String> {
            val map = HashMap<Int, String>()
            map[Calendar.SUNDAY] = "su"
            map[Calendar.MONDAY] = "mo"
            map[Calendar.TUESDAY] = "tu"
            map[Calendar.WEDNESDAY] = "we"
            map[Calendar.THURSDAY] = "th"
            map[Calendar.FRIDAY] = "fr"
            map[Calendar.SATURDAY] = "sa"
            return map
        }
    }
}
