/*
 * Builds the spoken text for an intersection from the names of its ways. The street the user is
 * estimated to be on moves to the front, may then be dropped, and the rest are joined with a
 * localized connector. The location and mode are copied from the AnnouncementContext at
 * construction, so later changes to that context are not seen.
 */
package com.soldelio.lib.exploration.announce

import android.content.Context
import android.location.Location

import com.soldelio.R
import com.soldelio.data.Intersection
import com.soldelio.lib.CurrentStreetInIntersectionEstimator
import com.soldelio.lib.LzPreferences
import com.soldelio.lib.exploration.mode.ExplorationMode
import com.soldelio.lib.exploration.mode.HighSpeedMode
import com.soldelio.lib.exploration.mode.HighSpeedStationaryMode

import java.util.Collections
import java.util.Locale

class IntersectionAnnouncementMaker(private val context: Context, announcementContext: AnnouncementContext) {
    private val userLocation: Location = announcementContext.location
    private val explorationMode: ExplorationMode = announcementContext.explorationMode

    fun makeAnnouncement(intersection: Intersection): String? {
        val intersectionAnnouncementFormat : String = context.getString(R.string.intersection_announcement)
        return makeSimpleAnnouncement(intersection)?.let {names ->
            String.format(
                Locale.US,
                intersectionAnnouncementFormat,
                names

            )
        }
    }
    fun makeSimpleAnnouncement(intersection: Intersection): String? {
        // Estimating the street being travelled needs a heading; without a bearing, no name is
        // moved to the front.
        val intersectingWayName = if (userLocation.hasBearing()) {
            CurrentStreetInIntersectionEstimator.estimateIntersectingWay(intersection, userLocation)
                ?.name
        } else {
            null
        }

        // Keeps distinct non-null names; for example, ways Main, Main, Oak and an unnamed way give
        // [Main, Oak].
        var allNames = intersection.ways.map { way -> way.name }.filterNotNull().toSet().toMutableList()

        // With fewer than two names, rebuild from distinct (name, type) pairs. Same-named ways of
        // different types then count twice; for example, Main/primary plus Main/service gives
        // [Main, Main].
        if (allNames.count() < 2) {
            allNames =
                intersection.ways.map { way -> Pair(way.name, way.type) }.distinct().mapNotNull { it.first }
                    .toMutableList()
        }

        // The index is -1 when there is no estimate or the estimate is not among the names.
        val indexOfIntersectingName : Int = allNames.indexOf(intersectingWayName)
        if (indexOfIntersectingName >= 0) {
            Collections.swap(allNames, indexOfIntersectingName, 0)
        }


        /**
         * Check that the announcement makes sense:
         * If the option enabled, and we are walking at high-speed, the first name should not be a
         * name that we are crossing, as it was already announced
         */
        var preferences = LzPreferences(context)

        // The crossed street is dropped only in crossed_street mode, at high speed, and when it
        // was found; after that, one remaining name suffices, while otherwise at least two names
        // are required.
        if (preferences.intersectionsAnnouncementMode == "crossed_street" && (explorationMode === HighSpeedMode.getInstance() || explorationMode === HighSpeedStationaryMode.getInstance()) && indexOfIntersectingName >= 0){
            allNames.removeAt(0) // index 0 should be the crossed way
            if (allNames.isEmpty()){
                return null
            }
        } else {
            if (allNames.size <= 1){
                return null
            }
        }

        val intersectionConnector : String = context.getString(R.string.intersection_connector)

        return allNames.joinToString(separator = intersectionConnector)
    }
}
