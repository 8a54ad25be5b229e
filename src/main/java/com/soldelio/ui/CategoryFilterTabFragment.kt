/*
 * The fragment draws the filter given through update() as a checked list. It keeps the filter
 * object and redraws whenever a view exists, showing a progress bar until a filter has arrived.
 * The argument set by makeInstance decides which speed's policy the rows read and write. A tap
 * flips the row in the in-memory filter and stores the new state in preferences, so both stay in
 * step.
 */
package com.soldelio.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soldelio.R
import com.soldelio.data.place.DynamicCategory
import com.soldelio.data.place.ExplorationItem
import com.soldelio.data.place.SpecialCategory
import com.soldelio.data.place.StaticCategory
import com.soldelio.lib.LzPreferences
import com.soldelio.lib.exploration.announce.filter.CategoryVoiceAnnouncementsFilter
import com.soldelio.lib.exploration.announce.filter.CategoryVoiceAnnouncementsFilter.PolicyType

/**
 * One tab of the category filter: every category with a check telling whether its places are
 * announced while moving at the tab's speed (slow or fast). The filter arrives through update().
 */
class CategoryFilterTabFragment : BaseLzFragment() {

    /**
     * Null until update() is called. In that state showFilter shows only the progress bar.
     */
    private var categoryFilter: CategoryVoiceAnnouncementsFilter? = null

    /**
     * Falls back to SLOW when the argument is missing or holds another type.
     */
    private val policyType: PolicyType
        get() = arguments?.getSerializable(ARG_TYPE) as? PolicyType ?: PolicyType.SLOW

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_simple_list, container, false)
        val context = requireContext()
        view.findViewById<RecyclerView>(R.id.list_items).apply {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(DividerItemDecoration(context, LinearLayout.VERTICAL))
        }
        // Covers both orders of events: a filter that arrived before the view existed is drawn
        // now.
        showFilter(view)
        return view
    }

    /**
     * Shows the given filter; called by the filter screen whenever the filter is (re)loaded.
     */
    fun update(categoryFilter: CategoryVoiceAnnouncementsFilter) {
        this.categoryFilter = categoryFilter
        // Before onCreateView, or after the view is gone, the filter is only stored and drawn once
        // a view is created.
        view?.let { showFilter(it) }
    }

    private fun showFilter(view: View) {
        val progressBar = view.findViewById<ProgressBar>(R.id.progress_bar)
        val empty = view.findViewById<TextView>(android.R.id.empty)
        val list = view.findViewById<RecyclerView>(R.id.list_items)
        val filter = categoryFilter
        if (filter == null) {
            progressBar.visibility = View.VISIBLE
            empty.visibility = View.GONE
            list.visibility = View.GONE
            return
        }
        progressBar.visibility = View.GONE
        // Special categories are never listed. If nothing is left after filtering, only the empty
        // text shows.
        val categories = filter.categories.filter { it !is SpecialCategory }
        empty.visibility = if (categories.isEmpty()) View.VISIBLE else View.GONE
        list.visibility = if (categories.isEmpty()) View.GONE else View.VISIBLE
        // A new adapter on every call makes the rows reflect the latest filter object.
        list.adapter = CategoriesAdapter(filter, categories)
    }

    /**
     * Static categories take their name from a string resource and dynamic ones from their title;
     * any other item shows its raw id.
     */
    private fun nameOf(item: ExplorationItem): String = when (item) {
        is StaticCategory -> getString(item.nameResId)
        is DynamicCategory -> item.title.toString()
        else -> item.id
    }

    /**
     * The key a category is stored under in the filter: dynamic categories go by their first tag.
     */
    private fun policyKey(item: ExplorationItem): String =
        if (item is DynamicCategory) item.optionalFilters?.tags?.firstOrNull() ?: "" else item.id

    private inner class CategoriesAdapter(
        private val filter: CategoryVoiceAnnouncementsFilter,
        private val categories: List<ExplorationItem>
    ) : RecyclerView.Adapter<CategoriesAdapter.CategoryViewHolder>() {

        inner class CategoryViewHolder(val checkedTextView: CheckedTextView) :
            RecyclerView.ViewHolder(checkedTextView)

        /**
         * Reads the policy map of this tab's speed under the item's key. An entry is looked up on
         * every call, so rows always show the filter's current value.
         */
        private fun isEnabled(item: ExplorationItem): Boolean {
            val policy = if (policyType == PolicyType.FAST) filter.fastPolicy else filter.slowPolicy
            /**
             * A category with no stored entry shows the default from LzPreferences for this speed.
             */
            return policy[policyKey(item)] ?: LzPreferences.categoryFilterDefaults(policyType, item)
        }

        override fun getItemCount(): Int = categories.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(android.R.layout.simple_list_item_multiple_choice, parent, false) as CheckedTextView
            return CategoryViewHolder(view)
        }

        override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
            val item = categories[position]
            holder.checkedTextView.text = nameOf(item)
            holder.checkedTextView.isChecked = isEnabled(item)
            holder.checkedTextView.setOnClickListener {
                // The new state is computed from the filter, not from the check mark, so a tap
                // always flips what the filter holds.
                val enabled = !isEnabled(item)
                filter.setCategoryEnabled(policyType, item, enabled)
                // Preferences are written only while the fragment has a context; the in-memory
                // filter is updated either way.
                context?.let { LzPreferences(it).setExplorationCategoryFilter(policyType, item, enabled) }
                holder.checkedTextView.isChecked = enabled
            }
        }
    }

    companion object {
        private const val ARG_TYPE = "type"

        fun makeInstance(type: PolicyType): CategoryFilterTabFragment {
            val fragment = CategoryFilterTabFragment()
            // The type travels as a Serializable and is read back by policyType.
            fragment.arguments = Bundle().apply { putSerializable(ARG_TYPE, type) }
            return fragment
        }
    }
}
