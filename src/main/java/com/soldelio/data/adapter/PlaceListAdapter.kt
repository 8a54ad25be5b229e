/*
 * Feeds a sticky-header list of places, grouped into sections and re-sorted by distance, floor or
 * name. On construction it groups the places at once and starts one single-value database read per
 * place with a category. A shared listener counts the replies; when the count reaches the number
 * of places, it copies the fetched category names onto the places, regroups, sorts and refreshes.
 * placesPerSection holds each section's list and sortedSections fixes the section order, so every
 * index-based method goes through sortedSections into placesPerSection and the two must be rebuilt
 * together.
 */
package com.soldelio.data.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.location.Location
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import com.fasterxml.jackson.core.type.TypeReference
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.soldelio.R
import com.soldelio.data.DynamicOrder
import com.soldelio.data.Multilanguage
import com.soldelio.data.place.Place
import com.soldelio.data.place.PlaceCategory
import com.soldelio.data.place.PlaceItem
import com.soldelio.data.routing.LzLocation
import com.soldelio.lib.SoldelioUtils
import com.soldelio.lib.StyleUtils
import com.soldelio.lib.parsing.LzObjectMapper
import com.soldelio.ui.PlaceToCardAdapter
import java.util.Collections
import java.util.Vector
import org.zakariya.stickyheaders.SectioningAdapter
import timber.log.Timber

/**
 * When userLocation is null, sortPlaces keeps every order as it is. enableSections chooses between
 * beacon-based sections and one ALL section.
 */
class PlaceListAdapter(
        private val context: Context,
        feedItemList: List<Place>,
        private val itemListener: PlaceViewHolder.PlaceListClickListener?,
        private var userLocation: Location?,
        private val enableSections: Boolean
) : SectioningAdapter() {

    /**
     * Its floors feed the floorAndLocation order and each card; setting it re-sorts at once.
     */
    var parentPlace: PlaceItem? = null
        set(value) {
            field = value
            sortPlaces()
        }

    /**
     * Read only when item holders are created, so a later change affects only holders made after
     * it.
     */
    var showIcon = false

    /**
     * Color resource id resolved with ContextCompat.getColor while binding; null leaves category
     * icons untinted.
     */
    var iconTint: Int? = null

    var currentFloor: String? = null

    var showDistance = true

    /**
     * The setter re-sorts, but the initial value goes straight into the backing field, so no sort
     * runs before placesPerSection is initialized.
     */
    var sortBy = DynamicOrder.floorAndLocation
        set(value) {
            field = value
            sortPlaces()
        }

    /**
     * -1 means no selection; with selectedSectionIndex it picks the single row that
     * onBindItemViewHolder highlights.
     */
    private var selectedItemIndex = -1

    private var selectedSectionIndex = -1

    /**
     * Counts every place, even ones filtered out later, to match progressCount, which gets one
     * increment per place without a category plus one per database reply.
     */
    private val totalPlaces = feedItemList.size

    private val placesPerSection = HashMap<Section, MutableList<Place>>()
    private var sortedSections = listOf<Section>()

    companion object {
        // Declaration order is display order, because sortedSections comes from sorting these enum
        // keys.
        enum class Section(val title: Int) {
            ACCESSIBLE(R.string.with_indoor_navigation),
            NON_ACCESSIBLE(R.string.without_indoor_navigation),
            ALL(R.string.no_category)
        }

        fun getSection(place: Place) =
                if (place.hasBeacons) Section.ACCESSIBLE else Section.NON_ACCESSIBLE
    }

    /**
     * Maps a category id to its fetched name and icon name; only the name is read, in
     * updatePlaces.
     */
    private val localizedCategoriesMap = mutableMapOf<String, Pair<Multilanguage, String>>()

    val databaseListener = object : ValueEventListener {

        override fun onCancelled(error: DatabaseError) {
            Timber.e("Error trying to set database listener for place")
        }

        override fun onDataChange(dataSnapshot: DataSnapshot) {

            // Counted before the existence check, so a missing category still moves the count
            // toward totalPlaces.
            ++progressCount

            val parser = LzObjectMapper.instance

            if (dataSnapshot.exists()) { //Found a specific category associated
                val categoryName =
                        dataSnapshot
                                .child("name")
                                .value
                                ?.let { nameObject ->
                                    parser.convertValue(nameObject, object :
                                            TypeReference<Multilanguage>() {})
                                }
                                ?: run {
                                    Timber.e("This category has no name: $dataSnapshot")
                                    // A category without a name is still stored, with a name built
                                    // from an empty string.
                                    Multilanguage.defaultBuild("")
                                }

                val categoryIconName =
                        (dataSnapshot
                                .child("icon")
                                .value
                                ?: "") as String

                // The key is the last path segment, which is the place.category used in the query,
                // so updatePlaces can look the entry up by that value.
                val categoryId = dataSnapshot.key!!

                localizedCategoriesMap[categoryId] = Pair(categoryName, categoryIconName)
            } else {
                Timber.e("Error finding specific category: $dataSnapshot")
            }

            // Example: with three places where one has no category, init counts 1, and the two
            // replies bring the count to 3, which triggers the rebuild. An earlier reply only
            // fills the map.
            if (progressCount == totalPlaces) {
                Timber.e("All queries done, update UI calling updatePLaces")
                updatePlaces(feedItemList)
            }
        }
    }

    private var progressCount = 0

    init {
        val firebaseDatabaseRoot = FirebaseDatabase.getInstance()
        feedItemList.forEach { place ->
            if (place.category.isNotEmpty()) {
                // Each place queries its own category, so places sharing a category each cost a
                // read and each reply counts once.
                val ref = firebaseDatabaseRoot.getReference("context/specific_category/${place.category}")

                ref.addListenerForSingleValueEvent(databaseListener)
            } else {
                Timber.i("This place has no category: $place")
                ++progressCount
            }
        }

        // Groups immediately so the list can show before any reply arrives, using whatever
        // localizedCategory the places already carry.
        setPlaces(feedItemList)

    }

    /**
     * A place with a blank name and a blank localized category is left out of every section.
     */
    private fun canBeDisplayed(place: Place): Boolean =
            with(place) {
                name.trim().isNotEmpty() ||
                        localizedCategory.trim().isNotEmpty()
            }

    /**
     * Rebuilds every section from scratch: it empties all lists, fills them, and drops the empty
     * ones. Removal iterates a filtered copy, so the map is not changed while it is being walked.
     * Section order is then taken from the enum order of the remaining keys.
     */
    private fun setPlaces(feedItemList: List<Place>) {
        //Prepare all Sections
        Section.values().forEach { placesPerSection[it] = mutableListOf() }

        //Filter out all places un-displayable
        val validPlaces =
                feedItemList.filter { place -> canBeDisplayed(place) }

        //Map remaining places to their sections.
        if (enableSections)
            for (place in validPlaces) {
                // A place with beacons goes to ACCESSIBLE and the others go to NON_ACCESSIBLE.
                placesPerSection[getSection(place)]?.add(place)
            }
        else {
            for (place in validPlaces) {
                placesPerSection[Section.ALL]?.add(place)
            }
        }


        //Remove all empty sections
        placesPerSection
                .filterValues { placeList -> placeList.isEmpty() }
                .forEach { (section, _) -> placesPerSection.remove(section) }

        //Store sorted sections, with only those with elements.
        sortedSections = placesPerSection.keys.sorted()

    }

    /**
     * The alphabetic and parent-based floor orders build new lists in updatedOrders, while the
     * distance orders sort the existing lists in place. All results end up in placesPerSection,
     * and every path ends in a full refresh.
     */
    private fun sortPlaces() {

        val location = userLocation

        val updatedOrders = mutableMapOf<Section, MutableList<Place>>()

        if (location != null) {
            when (sortBy) {
                DynamicOrder.alphabetic -> {
                    placesPerSection.forEach { (section, placeList) ->
                        updatedOrders[section] = placeList.sortedBy { it.name }.toMutableList()
                    }
                }
                DynamicOrder.location -> {
                    placesPerSection.forEach { (_, placeList) ->
                        Collections.sort(placeList, SoldelioUtils.getDistanceComparator(location))
                    }
                }
                DynamicOrder.floorAndLocation -> {
                    // A location that is not an LzLocation gives a null floor to findFloorLevel.
                    val userFloor = (location as? LzLocation)?.floor

                    parentPlace?.also { checkin ->
                        Timber.e("Ordering elements")

                        val currentFloorLevel = SoldelioUtils.findFloorLevel(userFloor, checkin, Int.MIN_VALUE)

                        Timber.d("Current floor: $currentFloorLevel")

                        // The comparator computes the factor for both places on every comparison
                        // and puts the lower factor first. The sorted copy is wrapped in a Vector.
                        placesPerSection.forEach { (section, placeList) ->
                            updatedOrders[section] = Vector(
                                    placeList
                                            .sortedWith(
                                                    Comparator { o1: Place, o2: Place ->
                                                        val p1Factor: Double = SoldelioUtils.calculateFactorDistanceWithFloor(o1, checkin, location, currentFloorLevel)
                                                        Timber.d("${o1.name}: $p1Factor")
                                                        val p2Factor: Double = SoldelioUtils.calculateFactorDistanceWithFloor(o2, checkin, location, currentFloorLevel)
                                                        Timber.d("${o2.name}: $p2Factor")
                                                        return@Comparator p1Factor.compareTo(p2Factor)
                                                    })
                            )
                        }
                    } ?: run {
                        // Without a parent place, floors cannot be weighed, so only distance
                        // decides the order.
                        Timber.i("Parent is null. Order just by location")
                        placesPerSection.forEach { (_, placeList) ->
                            Collections.sort(placeList, SoldelioUtils.getDistanceComparator(location))
                        }
                    }
                }
                // Keeps the current order.
                DynamicOrder.other -> {}
            }
        }


        updatedOrders.forEach { (section, placeList) ->
            placesPerSection[section] = placeList
        }

        notifyAllSectionsDataSetChanged()

    }

    /**
     * Headers show only when sections are enabled and at least two of them have places; a lone
     * section or the ALL section gets none.
     */
    override fun doesSectionHaveHeader(sectionIndex: Int): Boolean {
        return (getNumberOfSections() > 1 && enableSections)
    }

    override fun doesSectionHaveFooter(sectionIndex: Int): Boolean {
        return false
    }

    override fun getNumberOfItemsInSection(sectionIndex: Int): Int {
        // An out-of-range index yields 0 items instead of throwing.
        return if (sectionIndex < sortedSections.size) placesPerSection[sortedSections[sectionIndex]]?.size
                ?: 0
        else 0
    }

    /**
     * Equals sortedSections.size, because both are derived from the same keys in setPlaces.
     */
    override fun getNumberOfSections() = placesPerSection.size


    /**
     * Returns -1 for an unknown section index or for a place not found by equality in that
     * section.
     */
    fun getPositionInSectionForPlace(section: Int, selectedPlace: Place): Int {
        return if (section < sortedSections.size) {
            val sortedSection = sortedSections[section]
            placesPerSection[sortedSection]?.indexOf(selectedPlace)
                    ?: -1
        } else -1
    }

    /**
     * Returns -1 when the place's section currently holds no displayable places.
     */
    fun getSectionForPlace(p: Place): Int = if (enableSections) sortedSections.indexOf(getSection(p)) else sortedSections.indexOf(Section.ALL)

    override fun onBindHeaderViewHolder(viewHolder: SectioningAdapter.HeaderViewHolder, sectionIndex: Int, headerType: Int) {
        if (sectionIndex >= sortedSections.size) return

        // Colors are resolved on every header bind; the same color goes on the title and on the
        // whole header.
        val styleUtils = StyleUtils(context)

        val bgColor = styleUtils.blackOrGray()

        val section = sortedSections[sectionIndex]

        viewHolder.itemView.findViewById<TextView>(R.id.title).run {
            text = this@PlaceListAdapter.context.getString(section.title)
            setBackgroundColor(bgColor)
        }

        viewHolder.itemView.setBackgroundColor(bgColor)
    }

    override fun onBindItemViewHolder(itemViewHolder: SectioningAdapter.ItemViewHolder, sectionIndex: Int, itemIndex: Int, viewType: Int) {


        val pvh = itemViewHolder as? PlaceViewHolder ?: return

        if (sectionIndex >= sortedSections.size) return
        val section = sortedSections[sectionIndex]

        // Holders are recycled, so the old highlight and content are cleared before this row is
        // bound.
        pvh.clear()

        if (sectionIndex == selectedSectionIndex && itemIndex == selectedItemIndex) {
            pvh.highlight()
        }

        val place = placesPerSection[section]!![itemIndex]
        // The card fills the four texts and the small icon. It shows distance only when
        // showDistance is set, because otherwise it receives a null location.
        PlaceToCardAdapter(
                pvh.text1,
                pvh.text2,
                pvh.text3,
                pvh.smallIcon,
                place,
                7,
                pvh.text4,
                parentPlace?.innerFloors).run {
            if (showDistance)
                display(userLocation)
            else display(null)
        }

        // A known general category sets its icon, tinted when iconTint is set; an unknown one
        // falls back to the red location drawable.
        PlaceCategory.fromId(place.generalCategory)?.apply {
            Timber.d("Fount icon fro this category: ${place.generalCategory}")
            pvh.icon.setImageResource(imageResource)
            iconTint?.let {
                val tint = ContextCompat.getColor(context, it)

                ImageViewCompat.setImageTintList(pvh.icon, ColorStateList.valueOf(tint))
            }
        } ?: run {
            Timber.d("No resource found")
            pvh.icon.setImageResource(R.drawable.ic_ubicacion_roja)
        }

        // Stores the bound place on the holder so it travels with the row.
        pvh.place = place
    }

    override fun onCreateGhostHeaderViewHolder(parent: ViewGroup): SectioningAdapter.GhostHeaderViewHolder {
        // The ghost header is an empty plain View.
        return SectioningAdapter.GhostHeaderViewHolder(View(parent.context))
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup, headerType: Int): SectioningAdapter.HeaderViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_header, parent, false)

        return SectioningAdapter.HeaderViewHolder(view)
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): SectioningAdapter.ItemViewHolder {
        val v1 = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_3, parent, false)

        val placeListener = itemListener

        // No third argument is given to the holder. The show-more arrow is always hidden in this
        // list.
        return PlaceViewHolder(v1, placeListener, null).also {
            it.icon.visibility = if (showIcon) View.VISIBLE else View.GONE
            v1.findViewById<View>(R.id.show_more_icon).visibility = View.GONE
        }
    }

    /**
     * Refreshes the previously selected section only when it differs from the new one and was set,
     * then always refreshes the new section. Within the same section, one refresh clears the old
     * row and highlights the new one.
     */
    fun setSelectedItem(sectionIndex: Int, itemIndex: Int) {
        val previousSection = selectedSectionIndex
        selectedSectionIndex = sectionIndex
        selectedItemIndex = itemIndex

        if (previousSection != sectionIndex && previousSection != -1)
            notifySectionDataSetChanged(previousSection)

        notifySectionDataSetChanged(selectedSectionIndex)

    }

    /**
     * The stored location drives both the distance sorts and the distance shown on cards.
     */
    fun updateLocation(location: Location) {
        userLocation = location

        sortPlaces()

        notifyAllSectionsDataSetChanged()

    }

    /**
     * Applies the fetched category names, using an empty string where none was fetched, so places
     * with only a category become displayable. It then regroups and re-sorts.
     */
    fun updatePlaces(feedItemList: List<Place>) {
        feedItemList.forEach { place ->
            val localizedCategory =
                    localizedCategoriesMap[place.category]?.first?.toString() ?: ""

            place.localizedCategory = localizedCategory
        }

        setPlaces(feedItemList)

        sortPlaces()

        notifyAllSectionsDataSetChanged()
    }
}
