/*
 * Base fragment that passes each lifecycle step and several UI requests to a BaseFragmentHelper,
 * and serves that helper back through the HelpedFragment interface. Calls flow from the fragment
 * into the helper. visibleHint, resumed and the super_ methods let the helper read Fragment's
 * state and reach Fragment's own setters. Nearly every accessor and forwarder dereferences the
 * helper with !!, so it must exist when they run.
 */
package com.soldelio.ui

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.soldelio.lib.LzPreferences
import com.soldelio.lib.databasehelper.FirebaseDatabaseHelper
import com.soldelio.network.ConnectionsManager
import org.jdeferred2.Promise

open class BaseLzFragment : Fragment(), BaseFragmentHelper.HelpedFragment {

    /**
     * Created along with the fragment and replaced in onCreate, so calls made before onCreate
     * reach a different helper instance than calls made after it.
     */
    internal var fragmentHelper: BaseFragmentHelper? = BaseFragmentHelper(this)

    val lzPreferences: LzPreferences?
        get() = fragmentHelper!!.lzPreferences

    val lzActivity: BaseLzActivity?
        get() = fragmentHelper!!.lzActivity

    /**
     * Throws if either the helper or its ConnectionsManager is null, instead of returning null
     * like the two properties above.
     */
    val connectionsManager: ConnectionsManager
        get() = fragmentHelper!!.connectionsManager!!

    override fun onCreate(savedInstanceState: Bundle?) {
        // A fresh helper is built and its onCreate runs before Fragment's own onCreate, while the
        // later callbacks forward only after super.
        fragmentHelper = BaseFragmentHelper(this)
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

    open fun onResetView() = Unit

    fun popThis(): Promise<*,*,*> {
        return fragmentHelper!!.popThis()
    }

    override val visibleHint: Boolean
        get() = super.getUserVisibleHint()

    override val resumed: Boolean
        get() = super.isResumed()

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // With no helper, the hint is dropped entirely and is not passed on to Fragment either.
        if (fragmentHelper != null) {
            fragmentHelper!!.setUserVisibleHint(isVisibleToUser)
        }
    }

    /**
     * Reaches Fragment's setter directly; calling the override above would route back into the
     * helper.
     */
    override fun super_setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
    }

    override fun setHasOptionsMenu(hasMenu: Boolean) {
        fragmentHelper!!.setHasOptionsMenu(hasMenu)
    }

    override fun super_setHasOptionsMenu(hasMenu: Boolean) {
        super.setHasOptionsMenu(hasMenu)
    }

    fun setExplorationFeatures(availableFeatures: Int, persistent: Boolean) {
        fragmentHelper!!.setExplorationFeatures(availableFeatures, persistent)
    }

    override fun shouldHideActionbar(): Boolean {
        return false
    }

    open fun openNewContentFragment(f: Fragment) {
        fragmentHelper!!.openNewContentFragment(f)
    }

    protected fun registerItemLoader(loader: FirebaseDatabaseHelper.ItemLoader<*>) {
        fragmentHelper!!.registerItemLoader(loader)
    }

    open fun setTitle(titleId: Int) = fragmentHelper!!.setTitle(titleId)

    open fun setTitle(title: String) = fragmentHelper!!.setTitle(title)
}
