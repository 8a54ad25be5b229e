/*
 * Supplies a fixed set of four social categories to an AdapterView, each shown as a grid_item with
 * the category's icon and name. The list is filled once in init and never changes, so positions
 * map directly to categories.
 */
package com.soldelio.data.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.soldelio.R
import com.soldelio.data.SocialCategory

class SocialCategoriesAdapter(internal var context: Context) : BaseAdapter() {
    private val socialCategories: MutableList<SocialCategory> = ArrayList()

    override fun getCount(): Int {
        return socialCategories.size
    }

    override fun getItem(position: Int): Any {
        return socialCategories[position]
    }

    /**
     * Positions double as ids, which holds because the list never changes after init.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val socialCategory = getItem(position) as SocialCategory

        var view = convertView
        // A recycled view is reused as is; both icon and text are set on every call so it never
        // shows a previous category.
        if (view == null) {
            view = LayoutInflater.from(context)
                .inflate(R.layout.grid_item, parent, false)
        }

        view!!.findViewById<ImageView>(android.R.id.icon).setImageResource(socialCategory.drawableRes)
        view.findViewById<TextView>(android.R.id.text1).setText(socialCategory.nameResource)

        return view
    }

    init {
        val institutionsCategory = SocialCategory(
            R.string.institutions,
            R.drawable.ic_account_balance_black_48dp
        )

        val eventsCategory = SocialCategory(
            R.string.events,
            R.drawable.ic_event_black_48dp
        )

        val workshopsCategory = SocialCategory(
            R.string.workshops,
            R.drawable.ic_school_black_48dp
        )

        val jobsCategory = SocialCategory(
            R.string.jobs,
            R.drawable.ic_work_black_48dp
        )

        // Insertion order fixes the positions: 0 is institutions, 1 events, 2 workshops and 3
        // jobs.
        socialCategories.add(institutionsCategory)
        socialCategories.add(eventsCategory)
        socialCategories.add(workshopsCategory)
        socialCategories.add(jobsCategory)
    }
}
