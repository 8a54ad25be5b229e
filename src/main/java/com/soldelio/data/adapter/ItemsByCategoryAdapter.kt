/*
 * Turns a list of items into a flat list for a BaseAdapter, in which each category row is followed
 * by its items, and leaves the row views and the grouping rules to subclasses. The flat list is
 * built once, in the constructor, and never changes afterwards. Subclasses must report view type 0
 * for category rows and 1 for item rows, because getView and isEnabled rely on it.
 */
package com.soldelio.data.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import java.util.Collections
import java.util.Comparator
import java.util.TreeMap

abstract class ItemsByCategoryAdapter<CategoryType, ItemType>(
    protected val context: Context,
    eventList: List<ItemType>,
) : BaseAdapter() {

    // Entries is a flat list where each category is followed by its items.
    private val entries = getEventByDateEntries(eventList)

    /**
     * Categories are TreeMap keys, so they come out in natural order and must be Comparable.
     * Example: items A (category 2), B (category 1) and C (category 2) with a null comparator give
     * [1, B, 2, A, C]. This runs during construction, before a subclass's own properties are set,
     * so getCategoryForItem and getComparator must not depend on them.
     */
    private fun getEventByDateEntries(eventList: List<ItemType>): List<Any> {
        val eventsMap = TreeMap<CategoryType, MutableList<ItemType>>()

        // Group items by category
        for (item in eventList) {
            val category = getCategoryForItem(item)
            if (!eventsMap.containsKey(category)) {
                eventsMap[category] = mutableListOf()
            }
            eventsMap[category]?.add(item)
        }

        val entries = mutableListOf<Any>()
        for ((category, items) in eventsMap) {
            getComparator()?.let {
                Collections.sort(items, it)
            }
            entries.add(category as Any)
            entries.addAll(items.map { it as Any })
        }

        return entries.toList()
    }

    override fun getCount(): Int {
        return entries.size
    }

    override fun getItem(position: Int): Any {
        return entries[position]
    }

    /**
     * The ids are just positions, and they stay stable because entries never changes after
     * construction.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    abstract override fun getItemViewType(position: Int): Int

    override fun getViewTypeCount(): Int {
        return 2
    }

    /**
     * Check that the current item is an event
     * @param position item position
     * @return true if the current item is an event
     */
    override fun isEnabled(position: Int): Boolean {
        return getItemViewType(position) == 1
    }

    /**
     * The casts are unchecked, so a wrong type from getItemViewType sends an entry to the wrong
     * builder, where it may fail with a ClassCastException on use.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return if (getItemViewType(position) == 0) {
            getViewForCategory(getItem(position) as CategoryType, position, convertView, parent)
        } else {
            getViewForItem(getItem(position) as ItemType, position, convertView, parent)
        }
    }

    protected abstract fun getViewForCategory(category: CategoryType, position: Int, convertView: View?, parent: ViewGroup): View
    protected abstract fun getViewForItem(item: ItemType, position: Int, convertView: View?, parent: ViewGroup): View

    protected abstract fun getCategoryForItem(item: ItemType): CategoryType
    protected abstract fun getComparator(): Comparator<ItemType>?
}
