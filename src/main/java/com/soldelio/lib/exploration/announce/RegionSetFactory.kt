/*
 * Picks the set of rings to use for an exploration mode. The four sets are built once in init and
 * held by one inner visitor, so getForExplorationMode works by calling accept and then reading the
 * field that the visit method wrote. The static choice also depends on cachedLzPlace.
 * setLocationPlace fills that field asynchronously from the place cache, and resetLocationPlace
 * clears it.
 */
package com.soldelio.lib.exploration.announce

import android.location.Location
import com.google.common.base.Optional
import com.soldelio.data.place.PlaceItem
import com.soldelio.data.routing.LzLocation
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.UserCenteredCircleSectionBuilder
import com.soldelio.lib.cache.LzCache
import com.soldelio.lib.exploration.RegionSet
import com.soldelio.lib.exploration.mode.ExplorationMode
import com.soldelio.lib.exploration.mode.ExplorationModeVisitor
import io.reactivex.rxjava3.core.Observable

class RegionSetFactory {

    /**
     * A single instance is reused for every lookup, so its field carries over the result of the
     * previous call.
     */
    private val explorationModeVisitor: MyExplorationModeVisitor

    private inner class MyExplorationModeVisitor(
        private val mHighSpeedRings: RegionSet,
        private val mLowSpeedRings: RegionSet,
        private val mStaticSpeedRings: RegionSet,
        private val mExplorationStaticSpeedRings: RegionSet
    ) : ExplorationModeVisitor {

        /**
         * Stays null until some visit method has run. If accept calls no visit method, the
         * previous result is returned unchanged.
         */
        var cachedRegionSet: RegionSet? = null

        override fun visitStatic(explorationMode: ExplorationMode) {
            // Copied into a val because the property can change from the subscription callback,
            // and a smart cast needs a stable value.
            val cachedLzPlaceSafe = cachedLzPlace
            // If a place with exploration is known, the ring of radius 160 is used. If there is no
            // place, or the place has no exploration, the ring of radius 200 is used.
            if (cachedLzPlaceSafe != null && cachedLzPlaceSafe.hasExploration) {
                cachedRegionSet = mExplorationStaticSpeedRings
            } else {
                cachedRegionSet = mStaticSpeedRings
            }
        }

        override fun visitHighSpeed(explorationMode: ExplorationMode) {
            cachedRegionSet = mHighSpeedRings
        }

        /**
         * The stationary variants reuse the same sets as their moving counterparts.
         */
        override fun visitHighSpeedStationary(explorationMode: ExplorationMode) {
            cachedRegionSet = mHighSpeedRings
        }

        override fun visitLowSpeed(explorationMode: ExplorationMode) {
            cachedRegionSet = mLowSpeedRings
        }

        override fun visitLowSpeedStationary(explorationMode: ExplorationMode) {
            cachedRegionSet = mLowSpeedRings
        }

    }

    private var cachedLzPlace: PlaceItem? = null

    fun getForExplorationMode(explorationMode: ExplorationMode): RegionSet? {
        explorationMode.accept(explorationModeVisitor)
        return explorationModeVisitor.cachedRegionSet
    }

    /**
     * The val above has no initializer, so it must be assigned here. Each build method runs once
     * per factory instance.
     */
    init {
        this.explorationModeVisitor = MyExplorationModeVisitor(
            buildHighSpeedRings(),
            buildLowSpeedRings(),
            buildStaticSpeedRings(),
            buildStaticSpeedRingsExploration()
        )
    }

    fun buildHighSpeedRings(): RegionSet {
        val rings = ArrayList<UserCenteredCircleSectionBuilder>()
        rings.add(UserCenteredCircleSectionBuilder().setRadius(60.0).setDeadzoneAperture(180.0))
        return RegionSet(rings)
    }

    fun buildLowSpeedRings(): RegionSet {
        val rings = ArrayList<UserCenteredCircleSectionBuilder>()
        // The second ring starts at inner radius 20, which is exactly where the first ring's
        // radius ends.
        rings.add(UserCenteredCircleSectionBuilder().setDeadzoneAperture(160.0).setRadius(20.0))
        rings.add(
            UserCenteredCircleSectionBuilder().setDeadzoneAperture(120.0).setInnerRadius(20.0)
                .setRadius(200.0)
        )
        return RegionSet(rings)
    }

    fun buildStaticSpeedRings(): RegionSet {
        val rings = ArrayList<UserCenteredCircleSectionBuilder>()

        // Change the parameter here to increase or decrease the radius of user centered circles.
        rings.add(UserCenteredCircleSectionBuilder().setRadius(200.0))
        return RegionSet(rings)
    }

    fun buildStaticSpeedRingsExploration(): RegionSet {
        val rings = ArrayList<UserCenteredCircleSectionBuilder>()

        // Change the parameter here to increase or decrease the radius of user centered circles.
        rings.add(UserCenteredCircleSectionBuilder().setRadius(160.0))
        return RegionSet(rings)
    }

    /**
     * Only an LzLocation with a non-null building starts a lookup. Other locations, an absent
     * Optional, or an error leave cachedLzPlace as it was. The value arrives through the
     * subscription, so a mode lookup made right afterwards may still see the old place.
     */
    fun setLocationPlace(location: Location) {
        if (location is LzLocation) {
            val locationBuilding = location.building
            if (locationBuilding != null) {
                LzCache.placeCache.get(locationBuilding)
                    .also { myFuture ->
                        (myFuture as Observable<Optional<PlaceItem>>).run {
                            subscribe({ it: Optional<PlaceItem> ->
                                if (it.isPresent())
                                    cachedLzPlace = it.get()
                            }) { throwable -> LzCountlyAnalytics.getInstance().recordThrowable(throwable) }
                        }
                    }
            }
        }
    }

    /**
     * Until a new place arrives, static mode falls back to the radius 200 ring.
     */
    fun resetLocationPlace() {
        cachedLzPlace = null
    }
}
