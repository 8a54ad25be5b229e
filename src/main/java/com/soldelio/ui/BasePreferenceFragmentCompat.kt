/*
 * Preference-screen counterpart of BaseLzFragment. It builds a BaseFragmentHelper in onCreate and
 * forwards lifecycle steps, visibility hints, options-menu requests, titles and navigation calls
 * to it. The helper talks back through HelpedFragment, reading visibleHint and resumed and calling
 * the super_ setters to reach PreferenceFragmentCompat's own behaviour.
 */
package com.soldelio.ui

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.soldelio.lib.LzPreferences
import com.soldelio.lib.databasehelper.FirebaseDatabaseHelper
import com.soldelio.network.ConnectionsManager
import com.takisoft.preferencex.PreferenceFragmentCompat

abstract class BasePreferenceFragmentCompat : PreferenceFragmentCompat(), BaseFragmentHelper.HelpedFragment {

    /**
     * Null until onCreate, so any member that uses !! throws if called earlier; only
     * setUserVisibleHint checks for null.
     */
    internal var fragmentHelper: BaseFragmentHelper? = null

    val lzPreferences: LzPreferences?
        get() = fragmentHelper!!.lzPreferences

    val lzActivity: BaseLzActivity?
        get() = fragmentHelper!!.lzActivity

    val connectionsManager: ConnectionsManager
        get() = fragmentHelper!!.connectionsManager!!

    override fun onCreate(savedInstanceState: Bundle?) {
        fragmentHelper = BaseFragmentHelper(this)
        // The helper's onCreate runs before the superclass's, while the other lifecycle callbacks
        // call super first.
        fragmentHelper!!.onCreate()
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        fragmentHelper!!.onStart()
    }

    override fun onResume() {
        super.onResume()
        fragmentHelper!!.onResume()
    }

    override fun onPause() {
        super.onPause()
        fragmentHelper!!.onPause()
    }

    override fun onStop() {
        super.onStop()
        fragmentHelper!!.onStop()
    }

    override fun onInvisibleOrPaused() {
        fragmentHelper!!.onInvisibleOrPaused()
    }

    override fun onVisibleAndResumed() {
        fragmentHelper!!.onVisibleAndResumed()
    }

    protected fun openNewContentFragment(f: Fragment) {
        fragmentHelper!!.openNewContentFragment(f)
    }

    /**
     * Unlike BaseLzFragment.popThis, the helper's Promise is discarded here, so callers get
     * nothing to chain on.
     */
    fun popThis() {
        fragmentHelper!!.popThis()
    }

    protected fun registerItemLoader(loader: FirebaseDatabaseHelper.ItemLoader<*>) {
        fragmentHelper!!.registerItemLoader(loader)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // When this runs before onCreate, the hint is dropped and never reaches the superclass.
        if (fragmentHelper != null) {
            fragmentHelper!!.setUserVisibleHint(isVisibleToUser)
        }
    }

    override val visibleHint: Boolean
        get() = super.getUserVisibleHint()

    override val resumed: Boolean
        get() = super.isResumed()

    override fun super_setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
    }

    override fun setHasOptionsMenu(hasMenu: Boolean) {
        fragmentHelper!!.setHasOptionsMenu(hasMenu)
    }

    /**
     * Gives the helper a direct route to the superclass setter; the override above sends calls
     * through the helper instead.
     */
    override fun super_setHasOptionsMenu(hasMenu: Boolean) {
        super.setHasOptionsMenu(hasMenu)
    }

    fun setExplorationFeatures(availableFeatures: Int, persistent: Boolean) {
        fragmentHelper!!.setExplorationFeatures(availableFeatures, persistent)
    }

    override fun shouldHideActionbar(): Boolean {
        return false
    }

    protected fun setTitle(titleId: Int) = fragmentHelper!!.setTitle(titleId)

    protected fun setTitle(title: String) = fragmentHelper!!.setTitle(title)

    open fun onResetView() {}
}
