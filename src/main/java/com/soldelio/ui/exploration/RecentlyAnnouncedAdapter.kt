/*
 * Binds a fixed list of places to rows that show the name, a distance text measured from one given
 * location, an optional category and an indoor-navigation icon. onCreateViewHolder inflates each
 * row, and the ViewHolder looks up its four views once, so onBindViewHolder only fills them for
 * the requested position.
 */
package com.soldelio.ui.exploration

import android.location.Location
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.soldelio.R
import com.soldelio.data.place.Place
import com.soldelio.lib.SoldelioUtils

/**
 * RecyclerView adapter for showing recently announced places.
 */
class RecentlyAnnouncedAdapter(
    private val places: List<Place>,
    private val location: Location
) : RecyclerView.Adapter<RecentlyAnnouncedAdapter.ViewHolder>() {

    override fun getItemCount(): Int = places.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.titleView.text = places[position].name
        // The returned pair is used as shown text and spoken label: first is set as spannable
        // text, and second becomes the content description.
        val pair = SoldelioUtils.getDistancePair(
            holder.view.context,
            places[position],
            location,
            false
        )
        holder.subTitle1View.setText(pair.first, TextView.BufferType.SPANNABLE)
        holder.subTitle1View.contentDescription = pair.second
        // An empty category hides the second subtitle; otherwise the text gets a " - " prefix, so
        // "Cafe" is shown as " - Cafe".
        if (places[position].localizedCategory.isEmpty()) {
            holder.subTitle2View.visibility = View.GONE
        } else {
            holder.subTitle2View.visibility = View.VISIBLE
            holder.subTitle2View.text =
                " - " + places[position].localizedCategory
        }

        // Show the proper icon
        if (places[position].hasBeacons) {
            // Both branches set visibility because a recycled holder keeps the visibility left by
            // the row it showed before.
            holder.indoorImageView.visibility = View.VISIBLE
        } else {
            holder.indoorImageView.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_recently_announced, parent, false)
        return ViewHolder(v)
    }

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        var titleView: TextView
        var subTitle1View: TextView
        var subTitle2View: TextView
        var indoorImageView: ImageView

        init {
            titleView = view.findViewById(R.id.title)
            subTitle1View = view.findViewById(R.id.subtitle1)
            subTitle2View = view.findViewById(R.id.subtitle2)
            indoorImageView = view.findViewById(R.id.indoor_navigation_image)
        }
    }
}
