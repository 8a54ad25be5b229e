/*
 * A list row labelled as entrances that appears only when the place has child places in either of
 * two fixed categories. It reads those children from a cache keyed by the place id and filters
 * them by category. On a non-empty result it shows itself and makes a tap open a list fragment of
 * those places through baseFragment. Subscriptions are kept so that clear() can cancel them, and
 * it also drops the fragment reference.
 */
package com.soldelio.ui.infocomponent

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.soldelio.R
import com.soldelio.data.place.Place
import com.soldelio.data.web.Tour
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.cache.LzCache
import com.soldelio.ui.BaseLzFragment
import com.soldelio.ui.SimpleSkipperPlaceListFragment
import io.reactivex.rxjava3.disposables.CompositeDisposable

class EntrancesComponent(context: Context, attrs: AttributeSet) :
    ListItemComponent(context, attrs), PlaceInfoComponent {
    /**
     * Collects every cache subscription made by initialize, so that clear() can dispose of the
     * pending ones.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()

    override var isProperty = false
    override var baseFragment: BaseLzFragment? = null

    init {
        text1.setText(R.string.entrances)
        icon.setImageResource(R.drawable.ic_entrada)
        icon.setColorFilter(color)
        icon.visibility = View.VISIBLE
        text2Container.visibility = View.GONE
        text3.visibility = View.GONE
    }

    override fun initialize(place: Place, tour: Tour?, propertyFlag: Boolean, index: Int) {
        // Inside a tour, or for a place without an id, the row is never shown.
        if (tour != null || place.id == null) {
            visibility = View.GONE
            return
        }
        // Copies the id into a non-null local so that the callbacks below can use it.
        val id = place.id ?: return

        // Keeps only the children whose category is one of the two listed ids.
        disposables.add(LzCache.placesFromParentCache.get(id)
                .map { it.filter { item -> item.category in listOf("1abcdefdf416104fd28d09ef", "-NhbJIzLVg_Oeb9NabaR") } }
                .subscribe(
                        { entrances ->
                            if (entrances.isNotEmpty()) {
                                visibility = View.VISIBLE
                                // The listener is set again on each emission. If baseFragment is
                                // null at the time of the tap, the tap does nothing.
                                setOnClickListener {
                                    baseFragment?.openNewContentFragment(
                                            SimpleSkipperPlaceListFragment.makeInstance(
                                                    entrances,
                                                    R.string.loading,
                                                    R.string.entrances,
                                                    true,
                                                    false,
                                                    null,
                                                    id,
                                                    null
                                            )
                                    )
                                }
                            } else {
                                // Removes any listener left from an earlier emission, so a hidden
                                // row cannot open a stale list.
                                setOnClickListener(null)
                                visibility = View.GONE
                            }
                        },
                        { LzCountlyAnalytics.getInstance().recordThrowable(it) }
                ))
    }

    /**
     * Cancels pending cache loads so that no callback touches the view after it is cleared.
     */
    override fun clear() {
        disposables.clear()
        baseFragment = null
    }
}
