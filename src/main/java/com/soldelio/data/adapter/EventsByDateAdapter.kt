/*
 * Filters and sorts the events given to setEventList by the country given to updateCountry, and
 * rebuilds the shown list whenever either one changes. Places arrive later through
 * setPlaceForEvent, keyed by event id, and only redraw the row of that event. Each row shows the
 * title, a date range and the place name once it is known. A click on a row is re-emitted on
 * eventClicked.
 */
package com.soldelio.data.adapter

import android.content.Context
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.soldelio.R
import com.soldelio.data.place.Place
import com.soldelio.data.web.Event
import com.soldelio.lib.SoldelioUtils
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

/**
 * The published events of the user's country that have not ended yet, soonest first, each with
 * its dates and, once known, its place. Ready once both the events and the country are known.
 */
class EventsByDateAdapter(private val context: Context) :
    RecyclerView.Adapter<EventsByDateAdapter.EventViewHolder>(), ObjectViewHolder.IlistClickListener {

    /**
     * This stays null until setEventList is called, and that is what ready tests. An empty list
     * counts as received.
     */
    private var allEvents: List<Event>? = null
    private var country: String? = null
    /**
     * The map survives refresh(), so a place found before the list changes still shows afterwards.
     */
    private val placesByEvent = mutableMapOf<String, Place>()
    private val eventClickedSubject = PublishSubject.create<Event>()

    /**
     * The events shown, in the order shown.
     */
    var events: List<Event> = emptyList()
        private set

    val eventClicked: Observable<Event>
        get() = eventClickedSubject

    val ready: Boolean
        get() = allEvents != null && country != null

    class EventViewHolder(container: View, listener: ObjectViewHolder.IlistClickListener?) :
        ObjectViewHolder(container, listener)

    fun updateCountry(iso2Code: String) {
        country = iso2Code
        refresh()
    }

    fun setEventList(events: List<Event>) {
        allEvents = events
        refresh()
    }

    fun setPlaceForEvent(event: Event, place: Place) {
        val id = event.id ?: return
        placesByEvent[id] = place
        // indexOf compares with equals. For an event that is not currently shown, only the map is
        // updated.
        val position = events.indexOf(event)
        if (position >= 0) notifyItemChanged(position)
    }

    private fun refresh() {
        val now = System.currentTimeMillis()
        val country = country
        // Nothing is shown until a country is known. Event times are in seconds, hence the *1000:
        // an event ending at 100 s stays listed until the clock passes 100 000 ms. Events without
        // a country show in every country, and events with the same start are ordered by end.
        events = if (country == null) emptyList() else allEvents.orEmpty()
            .filter { it.published && it.endDate * 1000 >= now }
            .filter { it.country == null || it.country.equals(country, ignoreCase = true) }
            .sortedWith(compareBy<Event>({ it.startDate }, { it.endDate }))
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = events.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_3, parent, false)
        return EventViewHolder(view, this).also {
            it.icon.setImageResource(R.drawable.ic_event_black_48dp)
            it.icon.visibility = View.VISIBLE
        }
    }

    override fun onBindViewHolder(holder: EventViewHolder, position: Int) {
        val event = events[position]
        // Clears whatever the recycled holder showed before.
        holder.clear()
        holder.`object` = event
        holder.text1.text = event.title.toString()

        // Times are added only when the event both starts and ends today. Other ranges show
        // abbreviated dates alone.
        val sameDay = DateUtils.isToday(event.startDate * 1000) && DateUtils.isToday(event.endDate * 1000)
        val flags = DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_ABBREV_MONTH or
            (if (sameDay) DateUtils.FORMAT_SHOW_TIME else 0)
        holder.text2.text = SoldelioUtils.formatDateRange(context, event.startDate * 1000,
            event.endDate * 1000, flags, event.localTimeZone)
        holder.text2Container.visibility = View.VISIBLE

        val place = event.id?.let { placesByEvent[it] }
        if (place != null) {
            holder.text3.text = place.name
            holder.text3.visibility = View.VISIBLE
        } else {
            holder.text3.visibility = View.GONE
        }
    }

    /**
     * Clicks on items that are not an Event are ignored.
     */
    override fun listClicked(view: View, item: Any?, position: Int) {
        (item as? Event)?.let { eventClickedSubject.onNext(it) }
    }
}
