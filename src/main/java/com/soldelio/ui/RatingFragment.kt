/*
 * Shows a two-tab pager of the user's ratings for one place. onCreate checks that a Place was
 * passed. onCreateView builds a RatingTabsAdapter over that place and wires the TabLayout and
 * ViewPager so each follows the other. The place travels as a serializable argument that
 * makeInstance sets.
 */
package com.soldelio.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.soldelio.R
import com.soldelio.data.adapter.RatingTabsAdapter
import com.soldelio.data.place.Place

/**
 * The user's ratings for a place, in two tabs: the place itself and Soldelio's guidance there.
 */
class RatingFragment : BaseLzFragment() {

    /**
     * What a rating is about; the id is the type stored with the rating.
     */
    enum class RatingType(val id: String) {
        /**
         * The id strings are compared with Rating.type when RatingTabFragment picks the latest
         * rating, so changing them stops stored ratings from matching their tab.
         */
        PLACE("place"),
        SOLDELIO("lz")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a place there is nothing to rate, so the screen removes itself, and the return
        // keeps the title and exploration settings from being applied while it is popped.
        if (arguments?.getSerializable(ARG_PLACE) !is Place) {
            popThis()
            return
        }
        setTitle(R.string.rate)
        setExplorationFeatures(BaseLzActivity.EXPLORATION_FEATURE_ALL, false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_rating, container, false)
        // Without a place only the bare layout is returned, with no pager adapter or tabs.
        val place = arguments?.getSerializable(ARG_PLACE) as? Place ?: return view
        val pager = view.findViewById<ViewPager>(R.id.pager)
        val tabLayout = view.findViewById<TabLayout>(R.id.tab_layout)
        pager.adapter = RatingTabsAdapter(childFragmentManager, place)
        // The tabs are added by hand in the adapter's page order, place first. The two listeners
        // below keep the selected tab and the current page in step in both directions.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.rating_tab_place))
        tabLayout.addTab(tabLayout.newTab().setText(R.string.rating_tab_soldelio))
        pager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // A tapped tab scrolls smoothly to the page with the same index.
                pager.setCurrentItem(tab.position, true)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        return view
    }

    companion object {
        private const val ARG_PLACE = "place"

        fun makeInstance(place: Place): RatingFragment {
            val fragment = RatingFragment()
            fragment.arguments = Bundle().apply { putSerializable(ARG_PLACE, place) }
            return fragment
        }
    }
}
