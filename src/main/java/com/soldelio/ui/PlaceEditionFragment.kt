/*
 * Lets the user rename a place, describe it and pick a category, then stores it as a favourite.
 * The place comes from the fragment arguments. onViewCreated fills the name field, the description
 * field and a category spinner from it. Saving from the menu item or the button builds an updated
 * PlaceItem, hands it to the favourites helper and logs the add. It then sends the supplied
 * PendingIntent, or pops the fragment if there is none. save reads selectedCategory and
 * noCategoryIndex, which onViewCreated and the spinner listener set, so it relies on the view
 * having been set up first.
 */
package com.soldelio.ui

import android.app.PendingIntent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

import com.soldelio.R
import com.soldelio.data.Multilanguage
import com.soldelio.data.place.Place
import com.soldelio.data.place.PlaceItem
import com.soldelio.lib.FirebaseLoggingHelper
import com.soldelio.lib.databasehelper.FirebaseDatabaseHelper

import java.util.Locale

class PlaceEditionFragment : BaseLzFragment() {

    companion object {
        val ARG_PLACE = "place"
        val ARG_ON_PENDING_INTENT = "pending_intent"

        /**
         * Holds only the PendingIntent, so the caller must add ARG_PLACE to this bundle itself;
         * onCreate pops the fragment when that key is missing.
         */
        fun makeBundle(pIntent: PendingIntent): Bundle = Bundle().apply {
            putParcelable(ARG_ON_PENDING_INTENT, pIntent)
        }

        fun makeInstance(place: Place) = PlaceEditionFragment().apply {
            arguments = Bundle().apply {
                putSerializable(ARG_PLACE, place)
            }
        }

        fun makeInstance(place: Place, pIntent: PendingIntent) = PlaceEditionFragment().apply {
            arguments = Bundle().apply {
                putSerializable(ARG_PLACE, place)
                putParcelable(ARG_ON_PENDING_INTENT, pIntent)
            }
        }
    }

    /**
     * Current spinner position. It stays 0 until the item listener reports a selection.
     */
    private var selectedCategory: Int = 0
    /**
     * Spinner position of the "no category" entry. It is 0 when the place has no localized
     * category and the last position otherwise.
     */
    private var noCategoryIndex: Int = 0

    /**
     * Read from the arguments once, on first access; later changes to the arguments are not seen.
     */
    private val onSaveActivity : PendingIntent? by lazy {
        arguments?.getParcelable<PendingIntent>(ARG_ON_PENDING_INTENT)
    }

    /**
     * Each getter looks the view up again on every access, and view!! throws if it is used before
     * onCreateView or after the view is destroyed.
     */
    private val buttonSave : Button get() = view!!.findViewById(R.id.save)
    /**
     * Deserialized from the arguments on each access and cast to PlaceItem.
     */
    private val place : PlaceItem get() = arguments?.getSerializable(ARG_PLACE) as PlaceItem
    private val spCategory : Spinner get() = view!!.findViewById(R.id.category)
    private val tvDescription : EditText get() = view!!.findViewById(R.id.description)
    private val tvDescriptionLabel : TextView get() = view!!.findViewById(R.id.description_label)
    private val tvName : TextView get() = view!!.findViewById(R.id.name)

    /**
     * Builds a new item with source "User", keeping only the address and coordinates of the
     * original. Positions 1 and 2 are home and work because onViewCreated always puts those two
     * entries right after position 0. With category "Cafe" the list is [Cafe, Home, Work, No
     * category] and noCategoryIndex is 3. Picking 3 gives userAttribute "" and showCategory false,
     * while picking 0 gives "" and true.
     */
    private fun lzPlaceToFavouritePlace(): PlaceItem {
        return PlaceItem(
            _name = Multilanguage.defaultBuild(tvName.text.toString()),
            _summary = Multilanguage.defaultBuild(tvDescription.text.toString()),
            address = place.address,
            source = "User",
            latitude = place.latitude,
            longitude = place.longitude,
            userAttribute = when(selectedCategory) {
                1 -> "home"
                2 -> "work"
                else -> ""
            },
            showCategory = selectedCategory != noCategoryIndex
        )
    }

    private fun save() {
        val favouritesHelper = FirebaseDatabaseHelper().favouritesHelper
        // "Brightpath" places become a fresh user item. Any other place keeps all its fields
        // through copy, with only name, summary and category fields replaced.
        val item: PlaceItem = if (place.source == "Brightpath") {
            lzPlaceToFavouritePlace()
        } else {
            place.copy(
                _name = Multilanguage.defaultBuild(tvName.text.toString()),
                userAttribute = when(selectedCategory) {
                    1 -> "home"
                    2 -> "work"
                    else -> ""
                },
                showCategory = selectedCategory != noCategoryIndex,
                _summary = Multilanguage.defaultBuild(tvDescription.text.toString())
            )
        }
        favouritesHelper.addFavourite(item, requireContext())
        activity?.let {
            FirebaseLoggingHelper(it).logFavouriteAdd()
        }
        // A supplied PendingIntent replaces popping. If it was cancelled, the exception is only
        // printed and the fragment stays open.
        if (onSaveActivity != null) {
            try {
                onSaveActivity?.send()
            } catch (e: PendingIntent.CanceledException) {
                e.printStackTrace()
            }
        } else {
            popThis()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a place there is nothing to edit, so the fragment removes itself.
        if (arguments == null || !arguments!!.containsKey(ARG_PLACE)) {
            popThis()
        } else {
            setTitle(R.string.edit_place)
            setHasOptionsMenu(true)
            setExplorationFeatures(0xFFFF, false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_place_edition, container, false)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.fragment_place_edition, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Returning true marks the save item as handled.
            R.id.save -> {
                save()
                true
            }
            else -> false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sets the category spinner.
        spCategory.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onNothingSelected(parent: AdapterView<*>?) {}
            override fun onItemSelected(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
                selectedCategory = position
            }
        }
        // Fills the maximum description length into the label hint, using the US locale for the
        // number format.
        tvDescriptionLabel.text = String.format(Locale.US, getString(R.string.add_favourite_description_hint), resources.getInteger(R.integer.place_description_max_length))
        tvName.text = place.name
        val adapter = ArrayAdapter<String>(requireContext(), R.layout.place_spinner_item, android.R.id.text1)
        adapter.setDropDownViewResource(R.layout.place_spinner_item)
        adapter.add(getString(R.string.home))
        adapter.add(getString(R.string.work))
        // An empty localized category puts "no category" first. Otherwise the place's own category
        // comes first and "no category" is appended at the end.
        when (place.localizedCategory.length) {
            0 -> {
                adapter.insert(getString(R.string.no_category), 0)
                noCategoryIndex = 0
            }
            else -> {
                adapter.insert(place.localizedCategory, 0)
                adapter.add(getString(R.string.no_category))
                noCategoryIndex = adapter.count - 1
            }
        }
        spCategory.adapter = adapter
        // "home" and "work" select 1 and 2. Otherwise the spinner shows noCategoryIndex when
        // showCategory is false and 0 when it is true. With an empty category these are both 0.
        spCategory.setSelection(
            when (place.userAttribute) {
                "home" -> 1
                "work" -> 2
                else ->
                    if (!place.showCategory)
                        noCategoryIndex
                    else 0
            }
        )
        tvDescription.setText(place.summary)
        buttonSave.setOnClickListener { save() }
    }
}
