/*
 * Feeds a RecyclerView with exploration categories, drawn as icon tiles in grid mode or as plain
 * rows otherwise. Every item is paired with an on/off flag, and only items switched on are
 * counted, bound and reported, so every adapter position indexes the filtered list. Dynamic
 * categories are merged in by priority, the two setters flip flags on special categories in place,
 * and each change redraws the whole list.
 */
package com.soldelio.data.adapter

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.LayerDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView

import com.soldelio.R
import com.soldelio.data.place.DynamicCategory
import com.soldelio.data.place.ExplorationItem
import com.soldelio.data.place.SpecialCategory
import com.soldelio.data.place.StaticCategory
import com.soldelio.lib.SoldelioUtils
import com.soldelio.lib.MutablePair
import com.soldelio.lib.StyleUtils

import kotlin.math.max
import kotlin.math.min

class ExplorationCategoriesAdapter(
    private val mContext: Context,
    totalCategories: List<ExplorationItem>,
    private val itemListener: IListClickListener,
    val isShownAsGrid: Boolean
) : RecyclerView.Adapter<ExplorationCategoriesAdapter.CustomViewHolder>() {
    /**
     * Special categories start switched off, apart from RecentlyAnnounced; all other items start
     * on.
     */
    private var categoriesWithSwitches: List<MutablePair<ExplorationItem, Boolean>> =
        totalCategories.map { MutablePair(it, it !is SpecialCategory || it == SpecialCategory.RecentlyAnnounced) }

    /**
     * Returns a mutated copy of the active-item layer list whose main_drawable layer is swapped
     * for the given drawable, tinted in the high-contrast negative colour; mutating both keeps the
     * tint out of shared drawable state.
     */
    private fun getLayerDrawable(mainDrawableRes: Int): LayerDrawable {
        val layerDrawable = AppCompatResources.getDrawable(mContext, R.drawable.exploration_fragment_item_active)?.mutate() as LayerDrawable
        val mainDrawable = AppCompatResources.getDrawable(mContext, mainDrawableRes)!!.mutate()
        mainDrawable.setColorFilter(StyleUtils(mContext).highContrastNegativeColor(), PorterDuff.Mode.SRC_ATOP)
        layerDrawable.setDrawableByLayerId(R.id.main_drawable, mainDrawable)
        return layerDrawable
    }

    interface IListClickListener {
        fun listClicked(v: View, index: Int)
    }

    /**
     * The list is rebuilt from the static categories, so each call replaces the non-static items
     * added before. Hidden special categories stay in the list, switched off.
     */
    fun addDynamicCategories(categories: List<ExplorationItem>) {
        val updated = categoriesWithSwitches.map { it.first }.filterIsInstance<StaticCategory>().toMutableList<ExplorationItem>()
        // Each insertion grows the list, so the size and effective priorities are recomputed for
        // every new item and later items are placed among earlier ones.
        categories.forEach { ex ->
            val xl = updated.size
            // Negative priorities are counted from the end of the list
            val lst = updated.map {
                if (it.priority >= 0) {
                    it.priority
                } else {
                    it.priority + xl
                }
            }
            if (ex.priority >= 0) {
                // Goes before the first item whose effective priority is at least the new one;
                // with effective priorities [0, 2, 4], priority 3 lands at index 2, and priority
                // 10 matches nothing and falls back to min(3, 10), the end.
                var index = lst.indexOfFirst { it >= ex.priority }
                if (index == -1) {
                    index = min(xl, ex.priority)
                }
                updated.add(index, ex)
            } else {
                // A negative priority targets xl + priority and the item goes right after the
                // match, capped at the end; with [0, 1, 2] and priority -1 the target is 2, the
                // match is index 2, and the insert is at min(3, 3), so -1 means last.
                var index = lst.indexOfFirst { it >= xl + ex.priority }
                if (index == -1) {
                    index = max(xl + ex.priority, 0)
                }
                updated.add(min(index + 1, xl), ex)
            }
        }
        // Flags carry over by equality: a special category keeps its earlier switch, one not seen
        // before stays off, and all other items are on.
        categoriesWithSwitches = updated.map { category ->
            val switchValue = categoriesWithSwitches.find {
                it.first == category
            }?.second
            MutablePair(category, category !is SpecialCategory || switchValue == true)
        }
        notifyDataSetChanged()
    }

    /**
     * Recomputed on every call, including each item count and bind.
     */
    fun getCurrentCategories(): List<ExplorationItem> {
        return categoriesWithSwitches.asSequence().filter { it.second }.map { it.first }.toList()
    }

    /**
     * Gives null for an index outside the visible list, for an item of neither type, and for a
     * static category without an event resource.
     */
    fun getEventNameFor(index: Int): String? {
        val item = getCurrentCategories().getOrNull(index)
        return if (item is StaticCategory) {
            item.firebaseEventResId?.let { mContext.getString(it) }
        } else if (item is DynamicCategory) {
            item.analyticsEventId
        } else null
    }

    inner class CustomViewHolder(
        val view: View
    ) : RecyclerView.ViewHolder(view) {
        var titleView: TextView
        var image: ImageView? = null
        /**
         * Set on each bind so the listener, attached once in init, reports the position last
         * bound.
         */
        var index = 0

        init {
            titleView = view.findViewById<View>(android.R.id.text1) as TextView
            image = view.findViewById<View>(android.R.id.icon) as? ImageView

            view.setOnClickListener { v -> itemListener.listClicked(v, index) }
        }
    }

    override fun getItemCount(): Int {
        return getCurrentCategories().size
    }

    fun setAccessiblePlacesEnabled(enabled: Boolean) {
        // The filtered list holds the same pair objects, so setting second changes the stored
        // flags; if the category is absent nothing changes.
        categoriesWithSwitches.filter { it.first == SpecialCategory.AccessiblePlace }.forEach { it.second = enabled }
        notifyDataSetChanged()
    }

    fun setEventsEnabled(enabled: Boolean) {
        categoriesWithSwitches.filter { it.first == SpecialCategory.Event }.forEach { it.second = enabled }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(customViewHolder: CustomViewHolder, i: Int) {
        // An item that is neither static nor dynamic is left unbound.
        when (val category = getCurrentCategories()[i]) {
            is StaticCategory -> {
                val title = mContext.getString(category.nameResId)
                val imageRes = category.imageResource
                // Special categories are announced by name alone; other static ones are wrapped in
                // the search-nearby string.
                val accessibilityTitle = when(category) {
                    is SpecialCategory -> title
                    else -> mContext.getString(R.string.search_nearby_category, mContext.getString(category.nameResId))
                }
                customViewHolder.run {
                    titleView.text = title
                    titleView.contentDescription = accessibilityTitle
                    if (isShownAsGrid) {
                        image?.setImageDrawable(getLayerDrawable(imageRes))
                    }
                    index = i
                }
            }
            is DynamicCategory -> {
                customViewHolder.run {
                    titleView.text = category.title.toString()
                    titleView.contentDescription = category.title.toString()
                    if (isShownAsGrid) {
                        // Falls back to the red circle when no icon matches the category's image
                        // name.
                        val iconResId: Int =
                            SoldelioUtils(mContext).getIconUsingName(category.image)
                                ?: R.drawable.red_circle_48dp
                        image?.setImageDrawable(getLayerDrawable(iconResId))
                    }
                    index = i
                }
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, itemType: Int): CustomViewHolder {
        // The view type is ignored; only the grid flag picks the layout.
        val layoutResId = when(isShownAsGrid) {
            true -> R.layout.grid_item
            false -> R.layout.list_item
        }
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(layoutResId, viewGroup, false)
        return CustomViewHolder(view)
    }
}
