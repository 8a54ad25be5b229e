/*
 * Shows a list of places in a RecyclerView and drops any place whose name and localized category
 * are both blank, both at construction and when setPlaces replaces the list. Rows are drawn by
 * PlaceToCardAdapter from the last known user location. updateLocation stores a new location and
 * re-sorts the list with a distance comparator. One row can be highlighted by position through
 * setSelectedItem, and every change calls notifyDataSetChanged so all rows rebind.
 */
package com.soldelio.data.adapter

import android.content.Context
import android.location.Location
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.soldelio.R
import com.soldelio.data.place.Place
import com.soldelio.lib.SoldelioUtils
import com.soldelio.ui.PlaceToCardAdapter
import timber.log.Timber
import java.util.LinkedList

/**
 * Display places in an adapter that works like a [android.widget.ListView].
 *
 */
class MyRecyclerPlacesAdapter @JvmOverloads constructor(
    private val context: Context,
    private var feedItemList: MutableList<Place>?,
    private val itemListener: ObjectViewHolder.IlistClickListener,
    private var userLocation: Location?
) : RecyclerView.Adapter<ObjectViewHolder>() {
    /** The position of the highlighted item. */
    private var selectedItemPosition: Int

    /**
     * Filters the passed-in list in place, so the caller's own list loses the hidden places too.
     */
    init {
        feedItemList?.let {
            val it = it.iterator()
            while(it.hasNext()) {
                val p = it.next()
                if (!canBeDisplayed(p)) {
                    it.remove()
                }
            }
        }
        // -1 matches no adapter position, so no row starts highlighted.
        selectedItemPosition = -1
        setHasStableIds(true)
    }

    /**
     * A place is shown if its name or its localized category still has characters after trimming
     * spaces and control characters; for example, a name of three spaces with an empty category
     * gives false.
     */
    private fun canBeDisplayed(place: Place): Boolean {
        if (place.name.trim { it <= ' ' }.isNotEmpty()) {
            return true
        }
        if (place.localizedCategory.trim { it <= ' ' }.isNotEmpty()) {
            return true
        }

        return false
    }

    override fun getItemCount(): Int {
        return feedItemList?.size ?: 0
    }

    /**
     * Ids come from the hash of the place id, so a row keeps its id when updateLocation reorders
     * the list; a null id gives NO_ID.
     */
    override fun getItemId(position: Int): Long {
        return feedItemList!![position].id?.hashCode()?.toLong() ?: RecyclerView.NO_ID
    }

    /**
     * Uses equals against the current list and returns -1 when the item is absent.
     */
    fun getItemPosition(item: Any): Int {
        return feedItemList!!.indexOf(item)
    }

    /**
     * Builds a fresh ArrayList of the displayable places and leaves the caller's list unchanged.
     */
    fun setPlaces(places: List<Place>) {
        Timber.d("FavouritesAdapter: SETPLACES")
        var it = LinkedList(places).iterator()
        feedItemList = ArrayList()
        while(it.hasNext()) {
            val p = it.next()
            if(!canBeDisplayed(p)) {
                it.remove()
            }
            else {
                feedItemList!!.add(p)
            }
        }
        notifyDataSetChanged()
    }

    fun setSelectedItem(selectedItemPosition: Int) {
        Timber.d("FavouritesAdapter: SETSELECTEDITEM")
        this.selectedItemPosition = selectedItemPosition
        notifyDataSetChanged()
    }

    fun updateLocation(location: Location) {
        Timber.d("FavouritesAdapter: LOCATION UPDATED")
        this.userLocation = location
        feedItemList!!.sortWith(SoldelioUtils.getDistanceComparator(location))
        notifyDataSetChanged()
    }

    /**
     * clear() runs first so a recycled holder drops the text, highlight and item of the row it
     * last showed; object is set last so the holder's click handlers report this place.
     */
    override fun onBindViewHolder(customViewHolder: ObjectViewHolder, position: Int) {
        Timber.d("FavouritesAdapter: BIND")
        val item = feedItemList!![position]
        customViewHolder.clear()
        if (position == selectedItemPosition) {
            customViewHolder.highlight()
        }
        PlaceToCardAdapter(
            customViewHolder.text1,
            customViewHolder.text2,
            customViewHolder.text3,
            customViewHolder.icon,
            item,
            7
        ).display(userLocation)
        customViewHolder.`object` = item
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ObjectViewHolder {
        Timber.d("FavouritesAdapter: CREATE")
        val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.list_item_3, viewGroup, false)
        return ObjectViewHolder(v, itemListener, null)

    }
}
