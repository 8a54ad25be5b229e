/*
 * Lists the places that belong to one institution on top of SkipperPlaceListFragment. makeInstance
 * puts the Parceler-wrapped institution into the arguments, and onCreate unwraps it into the
 * lateinit field that createPlaceLoaders and onMultiplePlaces later read. createPlaceLoaders asks
 * PlacesLoaderFactory for loaders keyed by the institution id and the last known location.
 * setTitle shows a loading title, which onMultiplePlaces replaces with a capitalized title naming
 * the place type and the institution. A null bundle makes onCreate pop the fragment, and a missing
 * key does the same in createPlaceLoaders and setTitle.
 */
package com.soldelio.ui

import android.os.Bundle
import android.os.Parcelable
import android.widget.Toast

import com.soldelio.R
import com.soldelio.data.PlacesLoaderFactory
import com.soldelio.data.web.Institution
import com.soldelio.lib.PlaceLoader

import java.util.ArrayList
import java.util.Locale

import org.parceler.Parcels

class InstitutionPlacesFragment : SkipperPlaceListFragment() {
    private lateinit var institution: Institution

    override fun createPlaceLoaders(baseLzActivity: BaseLzActivity): Collection<PlaceLoader> {
        // Without a context or a connections manager, the method returns no loaders instead of
        // failing.
        val context = context ?: return emptyList()
        val arguments = arguments
        val connectionsManager = connectionsManager ?: return emptyList()
        val loaderFactory: PlacesLoaderFactory = PlacesLoaderFactory(context, connectionsManager, baseLzActivity.api, baseLzActivity)

        return if (arguments != null && arguments.containsKey(ARG_INSTITUTION)) {
            loaderFactory.getPlaceLoadersForInstitution(
                institution.id,
                mLastLocation
            )
        } else {
            // After the error toast and the pop, an empty list is returned, so the caller starts
            // no loaders.
            Toast.makeText(context, R.string.error_unknown, Toast.LENGTH_SHORT).show()
            popThis()
            ArrayList()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = arguments
        if (arguments != null) {
            // Fills the lateinit field; any read of institution before this point would throw.
            institution = Parcels.unwrap(arguments.getParcelable<Parcelable>(ARG_INSTITUTION))
        } else {
            popThis()
        }
    }

    override fun setTitle() {
        val arguments = arguments ?: return
        if (arguments.containsKey(ARG_INSTITUTION)) {
            // This is only a placeholder title until onMultiplePlaces sets the descriptive one.
            val title: String = getString(R.string.loading)
            setTitle(title)
        } else {
            popThis()
        }
    }

    override fun onMultiplePlaces() {
        // getString needs the fragment to be attached, so a detached fragment keeps its current
        // title.
        if (isAdded) {
            // When placesListName is null, the default type string is used instead.
            val currentPlaceType = institution.placesListName?.toString()
                ?: getString(R.string.institution_locations_default_type)
            var title = getString(
                R.string.institution_locations,
                currentPlaceType,
                institution.name
            )
            // Upper-cases only the first character using the default locale, so "offices of X"
            // becomes "Offices of X". The empty check keeps title[0] from throwing.
            if (title.isNotEmpty()) {
                val first = title[0]
                title = (if (Character.isLowerCase(first)) {
                    first.uppercase(Locale.getDefault())
                } else {
                    first.toString()
                }) + title.substring(1)
            }
            setTitle(title)
        }
    }

    companion object {
        /**
         * Private to this class and distinct from the contact fragment's public key, though both
         * hold the same text.
         */
        private const val ARG_INSTITUTION = "institution"

        fun makeInstance(institution: Institution): InstitutionPlacesFragment {
            val fragment = InstitutionPlacesFragment()

            // Supply the institution as an argument.
            val args = Bundle()
            args.putParcelable(ARG_INSTITUTION, Parcels.wrap(institution))
            fragment.arguments = args
            return fragment
        }
    }
}
