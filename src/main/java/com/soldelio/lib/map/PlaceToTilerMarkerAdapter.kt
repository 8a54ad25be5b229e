/*
 * Supplies map markers for a list of places to the mapme Mapbox adapter, and shows only the places
 * that match the current floor selection. Each marker starts with a generated icon. The icon
 * depends on numbering mode, on the selection and on whether the place has beacons. For a beacon
 * place with a parent institution, an async cache lookup followed by a Glide bitmap load later
 * replaces that icon with the institution's isotype. Pending loads are kept per places index in
 * iconLoadingSubscriptions and are cancelled when places is replaced.
 */
package com.soldelio.lib.map

import android.content.Context
import android.graphics.Bitmap
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.google.common.base.Optional
import com.soldelio.R
import com.soldelio.data.place.Place
import com.soldelio.data.place.PlaceCategory
import com.soldelio.data.web.Institution
import com.soldelio.lib.FloorSelection
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.cache.LzCache
import io.reactivex.rxjava3.disposables.Disposable
import kotlin.properties.Delegates
import nz.co.trademe.mapme.annotations.MapAnnotation
import nz.co.trademe.mapme.annotations.MarkerAnnotation
import nz.co.trademe.mapme.mapbox.MapboxMapMeAdapter

class PlaceToTilerMarkerAdapter(context: Context, places: List<Place>) : MapboxMapMeAdapter(context) {
    private val requestManager = Glide.with(context)
    /**
     * When true, every marker is a pin labelled with the place's one-based index in places instead
     * of a category icon; changing it does not notify the adapter by itself.
     */
    var numberMarkers: Boolean = false

    // One slot per place; null until an isotype load has been started for that place.
    private var iconLoadingSubscriptions: MutableList<Pair<Disposable, Target<Bitmap>>?> = mutableListOf()

    /**
     * Replacing the list cancels every pending isotype load and resets the slots to one null per
     * new place, so slot indexes keep matching places indexes before the markers are rebuilt.
     */
    var places: List<Place> by Delegates.observable(listOf()) { _, _, newValue ->
        cancelConnections()
        iconLoadingSubscriptions = newValue.map { null }.toMutableList()
        notifyDataSetChanged()
    }

    init {
        this.iconLoadingSubscriptions = places.map { null }.toMutableList()
        this.places = places
        // The listener returns true for every annotation click.
        setAnnotationClickListener { true }
    }

    // Refreshes the old and new selection; only places given at construction can be selected.
    var selectedPlace: Place? by Delegates.vetoable(null) { _, oldValue, newValue ->
        val visiblePlaces = visiblePlaces
        // Both the old and the new selection are refreshed by their position in visiblePlaces; a
        // place hidden by the floor filter gives -1 and is skipped.
        val oldSelectedPlaceIndex = visiblePlaces.indexOf(oldValue)
        if (oldSelectedPlaceIndex != -1) {
            notifyItemChanged(oldSelectedPlaceIndex)
        }

        val newSelectedPlaceIndex = visiblePlaces.indexOf(newValue)
        if (newSelectedPlaceIndex != -1) {
            notifyItemChanged(newSelectedPlaceIndex)
        }
        // The notifications above are issued before this check, so they run even when the value is
        // rejected; the check is against the current places list, and a place absent from it
        // leaves the old selection unchanged.
        newValue == null || newValue in places
    }

    /**
     * Any floor change rebuilds all markers, because visiblePlaces and getItemCount depend on it.
     */
    var floorSelection by Delegates.observable<FloorSelection>(FloorSelection.All) { _, _, _ -> notifyDataSetChanged() }

    private fun createTextMarker(@DrawableRes background: Int, text: String): Bitmap {
        return TextMarker(context, background, text).bitmap
    }

    private fun disabledIcon(place: Place): Bitmap {
        val placeCategory = PlaceCategory.fromId(place.generalCategory)
        return PlaceCategoryMarker(context, R.color.coral, placeCategory).bitmap
    }

    private fun enabledIcon(place: Place): Bitmap {
        val placeCategory = PlaceCategory.fromId(place.generalCategory)
        return PlaceCategoryMarker(context, R.color.accent, placeCategory).bitmap
    }

    private fun indoorEnabledIcon(place: Place, enabled: Boolean): Bitmap {
        // A category id that fromId cannot resolve falls back to the generic foreground.
        val placeCategory: IndoorPlaceCategoryMarker.ForegroundDrawable = PlaceCategory.fromId(place.generalCategory)?.let { category ->
            IndoorPlaceCategoryMarker.ForegroundDrawable.Category(category)
        } ?: IndoorPlaceCategoryMarker.ForegroundDrawable.Generic

        return IndoorPlaceCategoryMarker(
            context,
            foregroundDrawable = placeCategory,
            enabled = enabled
        ).bitmap
    }

    /**
     * Takes an index into places; the place whose id matches the selection gets the enabled icon,
     * and every place gets the disabled icon when nothing is selected.
     */
    private fun defaultIconFor(position: Int): Bitmap {
        val place = places[position]
        val selectedPlace = selectedPlace
        return when {
            selectedPlace == null -> getDisabledIcon(place, position)
            selectedPlace.id == place.id -> getEnabledIcon(place, position)
            else -> getDisabledIcon(place, position)
        }
    }

    private fun getDisabledIcon(place: Place, idx: Int): Bitmap {
        return if (numberMarkers) {
            // Labels are one-based, so the place at index 0 shows "1".
            createTextMarker(R.drawable.ic_ubicacion_roja, String.format("%d", idx + 1))
        } else {
            // Beacon places get the indoor marker in its disabled state; others get the category
            // marker tinted with R.color.coral.
            if (place.hasBeacons) {
                indoorEnabledIcon(place, enabled = false)
            } else {
                disabledIcon(place)
            }
        }
    }

    private fun getEnabledIcon(place: Place, idx: Int): Bitmap {
        return if (numberMarkers) {
            createTextMarker(R.drawable.ic_ubicacion_azul, String.format("%d", idx + 1))
        } else {
            // Same split as the disabled case, with the indoor marker enabled and the category
            // marker tinted with R.color.accent.
            if (place.hasBeacons) {
                indoorEnabledIcon(place, enabled = true)
            } else {
                enabledIcon(place)
            }
        }
    }

    /**
     * Only beacon places with a parent institution are handled, and the result is stored in slot
     * i, so i must be a valid index into both places and the slot list.
     */
    private fun loadIconIfNeeded(annotation: MarkerAnnotation, i: Int) {
        synchronized(iconLoadingSubscriptions) {
            val place = places[i]

            if (!place.hasBeacons)
                return
            if (place.parentInstitution == null)
                return

            // A rebind of the same slot first disposes the earlier cache subscription and clears
            // its Glide request, so the earlier load stops delivering to this marker.
            iconLoadingSubscriptions[i]?.let {
                it.first.dispose()
                requestManager.clear(it.second)
            }

            val target = object : SimpleTarget<Bitmap>() {
                // Runs when Glide delivers the isotype and swaps the marker's icon for an indoor
                // marker drawn around that bitmap.
                override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                    annotation.setIcon(
                        IndoorPlaceCategoryMarker(
                            context,
                            foregroundDrawable = IndoorPlaceCategoryMarker.ForegroundDrawable.Isotype(bitmap),
                        ).bitmap
                    )
                }
            }

            val subscription = LzCache.institutionsCache.get(place.parentInstitution!!)
                .subscribe(
                    { institution: Optional<Institution> ->
                        if (!institution.isPresent)
                            // With no institution or no isotypeUrl nothing is loaded, and the
                            // marker keeps its default icon.
                            return@subscribe
                        val isotypeUrl = institution.get().isotypeUrl ?: return@subscribe
                        requestManager.asBitmap().load(isotypeUrl.toString()).into(target)
                    },
                    { err: Throwable -> LzCountlyAnalytics.getInstance().recordThrowable(err) },
                )
            // Saved so that cancelConnections or the next bind of this slot can stop both stages.
            iconLoadingSubscriptions[i] = subscription to target
        }
    }

    fun cancelConnections() {
        // Slots are not reset to null here; the places observer does that when the list changes.
        iconLoadingSubscriptions.filterNotNull().forEach {
            it.first.dispose()
            requestManager.clear(it.second)
        }
    }

    fun clear() {
        cancelConnections()
        // Assigning the empty list goes through the places observer, which also empties the slots
        // and notifies the adapter.
        places = listOf()
    }

    /**
     * Counts only the filtered places, so positions the base adapter passes in refer to
     * visiblePlaces.
     */
    override fun getItemCount(): Int = visiblePlaces.size

    // Places on the selected floor, or every place when all floors are shown.
    val visiblePlaces: List<Place>
        get() {
            // Recomputed on every access by filtering the whole list; a Single selection matches
            // when its id is in inFloor or is a key of innerFloors.
            val selection = floorSelection
            return places.filter { place ->
                when (selection) {
                    is FloorSelection.All -> true
                    is FloorSelection.Single
                        -> place.inFloor.contains(selection.id) || place.innerFloors.containsKey(selection.id)
                }
            }
        }

    override fun onCreateAnnotation(factory: nz.co.trademe.mapme.annotations.AnnotationFactory<com.mapbox.mapboxsdk.maps.MapboxMap>, position: Int, annotationType: Int): MapAnnotation {
        // Out-of-range positions still yield a marker, iconless and untitled, at latitude and
        // longitude zero.
        if (position >= visiblePlaces.size) {
            return factory.createMarker(
                nz.co.trademe.mapme.LatLng(0.0, 0.0),
                null,
                null,
            )
        }

        val place = visiblePlaces[position]
        val bitmap = defaultIconFor(position)

        return factory.createMarker(
            nz.co.trademe.mapme.LatLng(place.latitude, place.longitude),
            bitmap,
            place.name,
        )
    }

    override fun onBindAnnotation(annotation: MapAnnotation, position: Int, payload: Any?) {
        // Out-of-range positions are ignored, and only MarkerAnnotation instances are updated.
        if (position >= visiblePlaces.size) return
        when (annotation) {
            is MarkerAnnotation -> {
                val place = visiblePlaces[position]
                annotation.setLatLng(nz.co.trademe.mapme.LatLng(place.latitude, place.longitude))
                annotation.setTitle(place.name)
                // The visible position is mapped back to its index in places, so numbering and
                // load slots use the full list; if the filter hides places 0 and 1, visible
                // position 0 is places[2] and is labelled "3".
                annotation.setIcon(defaultIconFor(places.indexOf(place)))
                // The default icon set just above stays until the isotype load, if one starts,
                // completes.
                loadIconIfNeeded(annotation, places.indexOf(place))
            }
        }
    }
}
