/*
 * Loads the schedule of an event through its loader, or of a place through the place cache. It
 * groups the blocks by local day and hands them to a ScheduleByDayAdapter that makes one tab per
 * day. onCreateView creates the adapter, and onStart starts loading. showSchedule fills the
 * adapter at once and again whenever a block's place comes back from the cache.
 */
package com.soldelio.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.common.collect.Ordering
import com.google.common.collect.TreeMultimap
import com.soldelio.R
import com.soldelio.data.adapter.ScheduleByDayAdapter
import com.soldelio.data.web.Event
import com.soldelio.data.web.ScheduleBlock
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.cache.LzCache
import com.soldelio.lib.databasehelper.EventsHelper
import com.soldelio.lib.databasehelper.FirebaseDatabaseHelper
import io.reactivex.rxjava3.disposables.CompositeDisposable
import java.util.Calendar
import java.util.TimeZone

/**
 * The schedule (line-up) of an event or a place, one tab per day. Each block shows the place it
 * happens at, when that place is known.
 */
class ScheduleByDayFragment : BaseLzFragment(), EventRelatedFragment {

    /**
     * Holds the place-cache subscriptions from onStart and showSchedule; onStop clears them all.
     */
    private val disposables = CompositeDisposable()
    /**
     * Set in onCreateView. Until then showSchedule's adapter calls do nothing.
     */
    private var adapter: ScheduleByDayAdapter? = null

    override val eventId: String?
        get() = arguments?.getString(ARG_EVENT_ID)

    private val placeId: String?
        get() = arguments?.getString(ARG_PLACE_ID)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With neither id there is nothing to show; when both are present onStart uses the event
        // id.
        if (eventId == null && placeId == null) {
            popThis()
            return
        }
        setTitle(R.string.schedule)
        setExplorationFeatures(BaseLzActivity.EXPLORATION_FEATURE_ALL, false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_schedule, container, false)
        val viewPager = view.findViewById<ViewPager>(R.id.viewpager)
        val tabs = view.findViewById<TabLayout>(R.id.tabs)
        val pagerAdapter = ScheduleByDayAdapter(requireContext(), childFragmentManager, eventId)
        viewPager.adapter = pagerAdapter
        // The tabs take their count and titles from the pager adapter.
        tabs.setupWithViewPager(viewPager)
        adapter = pagerAdapter
        return view
    }

    override fun onStart() {
        super.onStart()
        val eventId = eventId
        val placeId = placeId
        if (eventId != null) {
            val loader = FirebaseDatabaseHelper().eventsHelper.loaderById(eventId)
            loader.registerListener(object : EventsHelper.EventListener {
                override fun onObjectLoaded(loadedObject: Event?) {
                    activity?.runOnUiThread {
                        // Results are moved to the UI thread and ignored once the fragment is
                        // detached. A null event closes the screen.
                        if (!isAdded) return@runOnUiThread
                        if (loadedObject == null) {
                            popThis()
                        } else {
                            showSchedule(loadedObject.schedule.orEmpty(), loadedObject.localTimeZone)
                        }
                    }
                }
            })
            // The loader goes to registerItemLoader rather than disposables, so onStop's clear
            // does not cover it.
            registerItemLoader(loader)
        } else if (placeId != null) {
            // take(1) uses only the first cache emission, so later changes to the place do not
            // redraw the schedule.
            disposables.add(LzCache.placeCache[placeId].take(1).subscribe({ optionalPlace ->
                activity?.runOnUiThread {
                    if (!isAdded) return@runOnUiThread
                    if (optionalPlace.isPresent) {
                        val place = optionalPlace.get()
                        // A place without its own schedule time zone uses the device's zone.
                        showSchedule(place.schedule.orEmpty(),
                            place.scheduleTimezone ?: TimeZone.getDefault().id)
                    } else {
                        popThis()
                    }
                }
            }) { err -> LzCountlyAnalytics.getInstance().recordThrowable(err) })
        }
    }

    override fun onStop() {
        disposables.clear()
        super.onStop()
    }

    /**
     * Groups the blocks by the day they start on, in the schedule's own time zone, and fills the
     * day tabs. The blocks' places are looked up first so the lists can name and open them.
     */
    private fun showSchedule(blocks: List<ScheduleBlock>, timeZone: String) {
        // java.util.TimeZone gives GMT for an unknown id, so a bad zone string groups by GMT days
        // rather than failing.
        val zone = TimeZone.getTimeZone(timeZone)
        // Days sort ascending, and within a day blocks follow comparatorByInitialDate; blocks that
        // comparator ranks equal on the same day are a single entry of the set.
        val grouped: TreeMultimap<Calendar, ScheduleBlock> = TreeMultimap.create(
            Ordering.natural<Calendar>(), ScheduleBlock.comparatorByInitialDate)
        for (block in blocks) {
            // startDate is in seconds, so it is multiplied by 1000 and cut back to midnight in the
            // schedule's zone. For example, starts at 01:30 and 23:00 on day D share D's key,
            // while 00:30 the following night goes under D+1.
            val day = Calendar.getInstance(zone).apply {
                timeInMillis = block.startDate * 1000L
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
            grouped.put(day, block)
        }
        // Drawn at once without places; the loop below redraws as places arrive.
        adapter?.setSchedule(grouped, timeZone)

        val placeCache = LzCache.placeCache
        for (block in blocks) {
            // Blocks with no associated place are skipped and stay without one.
            val associatedPlaceId = block.associatedLzPoint ?: continue
            disposables.add(placeCache[associatedPlaceId].take(1).subscribe({ optionalPlace ->
                if (optionalPlace.isPresent) {
                    // The place is stored on the block object that grouped also holds, so passing
                    // grouped again shows it. Each arriving place redraws every day tab.
                    block.cachedPlace = optionalPlace.get()
                    activity?.runOnUiThread {
                        if (isAdded) adapter?.setSchedule(grouped, timeZone)
                    }
                }
            }) { err -> LzCountlyAnalytics.getInstance().recordThrowable(err) })
        }
    }

    companion object {
        private const val ARG_EVENT_ID = "event_id"
        private const val ARG_PLACE_ID = "place_id"

        fun makeInstanceForEvent(eventId: String): ScheduleByDayFragment {
            val fragment = ScheduleByDayFragment()
            fragment.arguments = Bundle().apply { putString(ARG_EVENT_ID, eventId) }
            return fragment
        }

        fun makeInstanceForPlace(placeId: String): ScheduleByDayFragment {
            val fragment = ScheduleByDayFragment()
            fragment.arguments = Bundle().apply { putString(ARG_PLACE_ID, placeId) }
            return fragment
        }
    }
}
