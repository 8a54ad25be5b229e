package com.soldelio.data.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.soldelio.data.place.Place
import com.soldelio.ui.RatingFragment
import com.soldelio.ui.RatingTabFragment

/**
 * Two fixed tabs for one place, tab 0 for the place's own rating and tab 1 for the Soldelio
 * rating.
 */
class RatingTabsAdapter(fm: FragmentManager, val place: Place) : FragmentStatePagerAdapter(fm) {


    override
    fun getItem(index: Int): Fragment {
        when (index) {
            0 -> return RatingTabFragment.Companion.makeInstance(place, RatingFragment.RatingType.PLACE)
            1 -> return RatingTabFragment.Companion.makeInstance(place, RatingFragment.RatingType.SOLDELIO)
        }

        // Any index other than 0 or 1 gets an empty fragment instead of throwing.
        return Fragment()
    }

    override
    fun getCount(): Int {
        return 2
    }
}
