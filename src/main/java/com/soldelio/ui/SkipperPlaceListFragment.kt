/*
 * Skips the list when loading finds exactly one place and opens that place's PlaceInfoFragment
 * instead; with any other count, the normal list handling runs and onMultiplePlaces is called.
 */
package com.soldelio.ui

abstract class SkipperPlaceListFragment : PlaceListFragment() {
    var invalid = false


    final override fun onLoadedAllPlaces() {
        // Set once the single-place redirect starts, so a repeated load callback does nothing.
        if (invalid) return
        if (places.size == 1) {
            invalid = true
            val fragment = parentFragment as BackstackHostFragment
            val backstackCount = fragment.childFragmentManager.backStackEntryCount
            val d = PlaceInfoFragment.makeInstance(places[0])
            // With an empty back stack the detail replaces this fragment; otherwise this fragment
            // is popped first and the detail opens when the pop's promise completes.
            if (backstackCount == 0) {
                fragment.replaceFragment(d,false)
            } else {
                val promise = popThis()
                promise?.done{
                    fragment.openNewContentFragment(d)
                }

            }
        } else {
            super.onLoadedAllPlaces()
            onMultiplePlaces()
        }
    }

    abstract fun onMultiplePlaces()
}
