/*
 * Shows one tab and one pager page per announcement policy type, where each page is a
 * CategoryFilterTabFragment fed the category filter. Selecting a tab moves the pager and asks the
 * activity for the current filter. FilterTabsAdapter then broadcasts that filter through a
 * PublishSubject to the tab fragments it has created. The reset menu action follows the same route
 * after restoring defaults in memory and in preferences. The adapter's subscriptions are collected
 * in disposables and disposed in onDestroy.
 */
package com.soldelio.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.soldelio.R
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.LzPreferences
import com.soldelio.lib.exploration.ExplorationCategoryFilterListener
import com.soldelio.lib.exploration.announce.filter.CategoryVoiceAnnouncementsFilter
import com.soldelio.lib.exploration.announce.filter.CategoryVoiceAnnouncementsFilter.PolicyType
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.subjects.PublishSubject
import java.util.ArrayList

class CategoryFilterFragment : BaseLzFragment() {

    /**
     * Shared with FilterTabsAdapter, which adds one subscription per page it creates; onDestroy
     * disposes all of them.
     */
    val disposables: MutableList<Disposable> = ArrayList()
    /**
     * Index of the tab selected when the view is created; it is restored from the saved-state
     * bundle and written back to it.
     */
    var position: Int = 0

    companion object {
        val SAVE_STATE_POSITION = "position"

        fun makeInstance() = CategoryFilterFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.filter_by_category)
        setHasOptionsMenu(true)
        setExplorationFeatures(BaseLzActivity.EXPLORATION_FEATURE_ALL, false)
        // Only a bundle that holds the key overrides the default of 0.
        savedInstanceState?.run {
            if (containsKey(SAVE_STATE_POSITION)) {
                position = getInt(SAVE_STATE_POSITION)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_filter, menu)
        super.onCreateOptionsMenu(menu, menuInflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_filter, container, false)
        val tabLayout = view.findViewById<TabLayout>(R.id.tab_layout)

        // Tabs follow PolicyType.values(), the same order the adapter uses for pages, so a tab
        // index and a page index name the same type.
        PolicyType.values().forEach {
            val tab = tabLayout.newTab().setText(it.title)
            tabLayout.addTab(tab)
        }

        val viewPager = view.findViewById<ViewPager>(R.id.pager)
        val adapter = FilterTabsAdapter(childFragmentManager, disposables)
        viewPager.adapter = adapter
        // Keeps the tab strip in step with swipes; the tab listener below covers the opposite
        // direction.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(
                object: TabLayout.OnTabSelectedListener {
                    override fun onTabSelected(tab: TabLayout.Tab) {
                        viewPager.setCurrentItem(tab.position, true)

                        // The activity supplies the filter through a callback; if lzActivity is
                        // null, no update reaches the pages.
                        lzActivity?.requestExplorationCategoryFilter(object : ExplorationCategoryFilterListener {
                            override fun onExplorationCategoryFilter(categoryFilter: CategoryVoiceAnnouncementsFilter) {
                                adapter.update(categoryFilter)
                            }
                        })
                    }

                    override fun onTabUnselected(tab: TabLayout.Tab) { }

                    // The first tab is already selected when added, so selecting it below comes here.
                    override fun onTabReselected(tab: TabLayout.Tab) = onTabSelected(tab)
                }
        )

        viewPager.setCurrentItem(position, false)

        // Selecting the tab fires the listener and so the first filter fetch. With position 0 the
        // tab is already selected and onTabReselected runs; with position 2, onTabSelected runs.
        // An index with no tab gives null, and nothing is fetched.
        tabLayout.getTabAt(position)?.select()

        return view
    }

    override fun onDestroy() {
        super.onDestroy()

        for (disposable: Disposable in disposables) {
            disposable.dispose()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Without an attached context, the item is reported as not handled.
        val context = context ?: return false

        return when (item.itemId) {
            R.id.action_help -> {
                // The OK handler is empty, so pressing it only closes the dialog through
                // AlertDialog's default dismiss.
                val dialog = AlertDialog.Builder(context)
                        .setMessage(R.string.filter_description)
                        .setPositiveButton(R.string.button_ok_text) { _, _ -> }
                        .create()
                dialog.show()
                true
            }
            R.id.action_reset -> {
                lzActivity?.requestExplorationCategoryFilter(object : ExplorationCategoryFilterListener {
                    override fun onExplorationCategoryFilter(categoryFilter: CategoryVoiceAnnouncementsFilter) {
                        // Defaults are restored on the filter object first and then stored for its
                        // categories, so memory and preferences agree before the pages refresh.
                        categoryFilter.resetToDefaults()
                        getContext()?.let {
                            val preferences = LzPreferences(it)
                            preferences.resetCategoryFilterToDefaults(categoryFilter.categories)
                        }
                        // Found through the view rather than a field; if the view or adapter is
                        // gone, the reset is still saved but no page is refreshed.
                        val adapter = (view?.findViewById<ViewPager>(R.id.pager)?.adapter
                                as? FilterTabsAdapter)
                        adapter?.update(categoryFilter)
                    }
                })
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putInt(SAVE_STATE_POSITION, position)
    }

    class FilterTabsAdapter(
            fm: FragmentManager,
            val disposables: MutableList<Disposable>
    ) : FragmentPagerAdapter(fm) {

        /**
         * PublishSubject replays nothing, so a page created after an update sees the filter only
         * from the next update onward.
         */
        private val filterUpdates = PublishSubject.create<CategoryVoiceAnnouncementsFilter>()

        override fun getCount(): Int {
            return PolicyType.values().size
        }

        override fun getItem(position: Int): Fragment {
            // An out-of-range position yields a blank Fragment instead of throwing.
            val type = PolicyType.values().getOrNull(position)
            if (type == null) {
                return Fragment()
            }

            val fragment: CategoryFilterTabFragment = CategoryFilterTabFragment.makeInstance(type)

            // Each getItem call adds one subscription; stream errors are recorded to analytics
            // rather than thrown.
            disposables.add(
                    filterUpdates.subscribe(
                            { categoryFilter: CategoryVoiceAnnouncementsFilter ->
                                fragment.update(categoryFilter)
                            },
                            { err: Throwable -> LzCountlyAnalytics.getInstance().recordThrowable(err) }
                    )
            )

            return fragment
        }

        fun update(categoryFilter: CategoryVoiceAnnouncementsFilter) {
            filterUpdates.onNext(categoryFilter)
        }
    }
}
