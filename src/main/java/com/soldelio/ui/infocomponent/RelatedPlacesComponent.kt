/*
 * Builds a list row for a place's related places. Each related id is looked up in the place cache,
 * and the results are combined. The row appears only if at least one place resolves. Tapping it
 * opens a SimplePlaceListFragment through baseFragment and first logs a property click when
 * isProperty is set. The subscription lives in disposables, which clear empties along with the
 * fragment reference.
 */
package com.soldelio.ui.infocomponent

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.google.common.base.Optional
import com.soldelio.R
import com.soldelio.data.place.Place
import com.soldelio.data.web.Tour
import com.soldelio.lib.FirebaseLoggingHelper
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.cache.LzCache
import com.soldelio.ui.BaseLzFragment
import com.soldelio.ui.SimplePlaceListFragment
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.addTo

class RelatedPlacesComponent(context: Context, attrs: AttributeSet) : ListItemComponent(context, attrs) {
    override var baseFragment: BaseLzFragment? = null

    override var isProperty: Boolean = false

    private val firebaseLoggingHelper: FirebaseLoggingHelper
    private val disposables = CompositeDisposable()

    init {
        text1.setText(R.string.related_places)

        icon.setImageResource(R.drawable.ic_location_on_black_48dp)
        icon.setColorFilter(color)
        icon.visibility = View.VISIBLE
        text2Container.visibility = GONE
        text3.visibility = GONE

        firebaseLoggingHelper = FirebaseLoggingHelper(context)
    }

    /**
     * Disposes the cache subscription; CompositeDisposable.clear keeps the container usable for
     * the next initialize.
     */
    override fun clear() {
        @Suppress("LeakingThis")
        baseFragment = null
        disposables.clear()
    }

    override fun initialize(place: Place, tour: Tour?, isProperty: Boolean, placeOrder: Int) {
        // Hidden until a lookup yields a place; a place with no related ids stays hidden.
        this@RelatedPlacesComponent.visibility = View.GONE

        if (place.relatedPlaces.isNotEmpty()) {
            val placeCache = LzCache.placeCache

            // Used both for the row and for the opened list's title, falling back to the
            // related_places string when no title is set.
            fun stringTitle(): String {
                val title = place.relatedPlacesTitle
                return title?.toString() ?: context.getString(R.string.related_places)
            }

            text1.text = stringTitle()

            val roadPOIs = place.relatedPlaces.map { placeCache[it] }
            // combineLatest emits only after every lookup has emitted once, then again whenever
            // any of them emits, as a list in relatedPlaces order.
            val roadPOIsObservable = Observable.combineLatest(roadPOIs) { results ->
                results.toList()
            } as? Observable<List<Optional<Place>>>

            roadPOIsObservable
                ?.subscribe({ placesOp ->
                    val placesPresent = placesOp.filter { it.isPresent }.map { it.get() }
                    if (placesPresent.isNotEmpty()) {
                        visibility = View.VISIBLE

                        setOnClickListener {
                            // Reads the component's field, which initialize does not set from its
                            // isProperty parameter.
                            if (this@RelatedPlacesComponent.isProperty) {
                                firebaseLoggingHelper.logPropertyClick(
                                    "open_related_places",
                                    Pair("place_id", place.id!!)
                                )
                            }
                            baseFragment?.let {
                                val fragment = SimplePlaceListFragment.makeInstance(
                                    placesPresent, R.string.loading, stringTitle(),
                                    true, false, false, false, place, false
                                )
                                it.openNewContentFragment(fragment)
                            }
                        }
                    } else {
                        // Removes the earlier listener, so tapping a hidden row cannot open a
                        // stale list.
                        setOnClickListener(null)
                        visibility = View.GONE
                    }
                }, { t ->
                    LzCountlyAnalytics.getInstance().recordThrowable(t)
                })?.addTo(disposables)
        }
    }

    companion object {
        const val TAG = "RelatedPlacesComponent"
    }
}
