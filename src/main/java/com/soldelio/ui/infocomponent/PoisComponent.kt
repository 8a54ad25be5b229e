/*
 * Row that shows points of interest whose parent is the given place and opens them as a list on
 * click. initialize requests the children from LzCache.placesFromParentCache and subscribes. Each
 * result sets the row's visibility and click handler. clear drops the fragment and cancels pending
 * subscriptions, so a recycled row does not react to an old place.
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

class PoisComponent(
    context: Context,
    attrs: AttributeSet,
) : ListItemComponent(context, attrs) {

    companion object {
        const val TAG = "RelatedPlacesComponent"
    }

    override var baseFragment: BaseLzFragment? = null

    /**
     * Holds every cache subscription made in initialize so clear can cancel them together.
     */
    private val disposables: CompositeDisposable

    init {
        text1.setText(R.string.pois)

        icon.setImageResource(R.drawable.ic_location_on_black_48dp)
        icon.setColorFilter(color)
        icon.visibility = View.VISIBLE

        text2Container.visibility = View.GONE
        text3.visibility = View.GONE

        disposables = CompositeDisposable()
    }

    override var isProperty = false

    override fun clear() {
        baseFragment = null
        // clear cancels the current subscriptions but leaves the composite usable for a later
        // initialize.
        disposables.clear()
    }

    override fun initialize(
        place: Place,
        tour: Tour?,
        showMoreInfoButton: Boolean,
        initialTextLines: Int
    ) {
        // Only shown for places if not in a tour
        if (tour != null || place.id == null) {
            visibility = View.GONE
            return
        }

        // This is never null here because of the check above; the local gives the lambdas a
        // non-null id.
        val placeId = place.id ?: return
        val poisCache = LzCache.placesFromParentCache
        // Until the first result arrives, the row keeps whatever visibility it had before. An
        // error is only recorded and does not change visibility or the click handler.
        disposables.add(
            poisCache[placeId].subscribe(
                { values ->
                    if (values.isNotEmpty()) {
                        visibility = View.VISIBLE
                        // The handler captures this result's list, so a later result replaces both
                        // the list and the handler.
                        setOnClickListener {
                            baseFragment?.openNewContentFragment(
                                SimpleSkipperPlaceListFragment.makeInstance(
                                    places = values,
                                    loadingMsg = R.string.loading,
                                    title = R.string.pois,
                                    showDistances = true,
                                    numberMarkers = false,
                                    parentPlace = placeId,
                                )
                            )
                        }
                    } else {
                        // Removing the handler ensures a hidden row keeps no click target left
                        // from an earlier non-empty result.
                        setOnClickListener(null)
                        visibility = View.GONE
                    }
                },

                { err -> LzCountlyAnalytics.instance.recordThrowable(err) }
            )
        )
    }
}
