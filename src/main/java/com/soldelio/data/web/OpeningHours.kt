/*
 * Models opening hours as a serializable interface whose implementations are keyed either by day
 * names or by dates. fromObject inspects the raw map's keys to choose the implementation, then
 * passes each key's open/close pairs to addPeriod. checkIfOpeningHoursIsOpen is a shared
 * time-of-day test over such pairs.
 */
package com.soldelio.data.web

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import timber.log.Timber

interface OpeningHours : Serializable {
    fun toList(): List<Pair<String, String>>

    fun isOpen(timezone: String = "America/Santiago"): Boolean

    val dailyString: String?
    val dailyContextString: String?

    fun addPeriod(key: String, periods: List<Pair<String, String>>)

    companion object {

        private const val OPEN = "open"
        private const val CLOSE = "close"

        // Returns null for null input, for keys that are neither all known day names nor all
        // parseable dates, and when a value has the wrong runtime type. An empty map counts as all
        // day names and yields an empty DailyOpeningHours.
        fun fromObject(rawHours: Map<String, List<Map<String, String>>>?): OpeningHours? {
            if (rawHours == null) return null
            try {
                val entries = rawHours.entries.toList()

                val availableDayUid = entries.all { DailyOpeningHours.orderedDays.contains(it.key) }
                val hours: OpeningHours =
                        if (!availableDayUid) {
                            val properDateUid = !entries.any { DateOpeningHours.parseString(it.key) == null }
                            if (properDateUid) {
                                DateOpeningHours()
                            } else {
                                return null
                            }
                        } else {
                            DailyOpeningHours()
                        }

                // Entries lacking either open or close are dropped rather than failing the whole
                // parse.
                entries.forEach { (key, openingHourEntry) ->
                    // Have now confirmed key is one or the other
                    val opens = openingHourEntry
                            .filter { it[OPEN] != null && it[CLOSE] != null }
                            .map { it[OPEN]!! to it[CLOSE]!! }
                    hours.addPeriod(key, opens)
                }
                return hours
            } catch (cE: ClassCastException) {
                // Bad parse, not valid opening hours
                return null
            }
        }

        fun checkIfOpeningHoursIsOpen(openingHours: List<Pair<String, String>>,
                                      calendar: Calendar): Boolean {
            for (pair in openingHours) {
                val dateFormat = SimpleDateFormat("HH:mm", Locale.US)
                dateFormat.timeZone = calendar.timeZone
                val beginTime = dateFormat.parse((pair.first))
                val endTime = dateFormat.parse(pair.second)

                // Round-trips the current time through the HH:mm format so it and both bounds
                // compare on time of day alone.
                val currentTime = dateFormat.format(calendar.time)
                val current = dateFormat.parse(currentTime)

                // Both ends are inclusive: for 09:00–18:00, 18:00 counts as open and 18:01 does
                // not. An empty list gives false.
                if (!current.before(beginTime) && !current.after(endTime)) {
                    Timber.d("assistanceLog is still opened")
                    return true
                }
            }
            return false
        }
    }
}
