/*
 * Holds the state and lifecycle logic that fragments delegate to through HelpedFragment. It
 * combines the visible hint with the resumed state to fire onVisibleAndResumed and
 * onInvisibleOrPaused only when that combined state changes. Visibility also gates the options
 * menu, action bar, and exploration features. Navigation requests are sent up to the parent
 * fragment, and a connections manager and registered item loaders are paused or stopped with the
 * fragment.
 */
package com.soldelio.ui

import org.jdeferred2.impl.DeferredObject
import android.app.Activity
import android.content.Context
import android.os.Handler
import androidx.fragment.app.Fragment
import com.soldelio.lib.LzPreferences
import com.soldelio.lib.databasehelper.FirebaseDatabaseHelper
import com.soldelio.network.ConnectionsManager
import org.jdeferred2.Promise

class BaseFragmentHelper(private val mFragment: HelpedFragment) {

    private var persistentExplorationFeatures: Boolean = false
    private var VISIBLE_AND_RESUMED: Boolean = false
    /**
     * The menu state the fragment asked for; the real call is made only while visible.
     */
    private var hasOptionsMenu: Boolean = false
    /**
     * Last visibility state dispatched to the fragment, so repeated hints with the same value are
     * ignored.
     */
    private var hintedVisible: Boolean = false
    private val mLoaderList = ArrayList<FirebaseDatabaseHelper.ItemLoader<*>>()

    private var mConnectionsManager: ConnectionsManager? = null
    /**
     * -1 means no features were set, so nothing is sent to the activity.
     */
    private var explorationFeatures = -1

    val lzPreferences: LzPreferences?
        get() {
            return lzActivity?.lzPreferences
        }

    val mainActivity: MainActivity?
        get() = mFragment.getActivity() as? MainActivity

    internal var handler: Handler? = null

    fun onCreate() {
        handler = Handler()
    }

    private fun dispatchExplorationFeatures() {
        // Sent only when visible and resumed; setExplorationFeatures and onVisibleAndResumed both
        // call this, so whichever happens last delivers the value.
        if (mFragment.visibleHint && explorationFeatures != -1 && mFragment.resumed) {
            lzActivity?.setExplorationFeatures(explorationFeatures, persistentExplorationFeatures)
        }
    }


    private val context: Context?
        get() = mFragment.getContext()

    val lzActivity: BaseLzActivity?
        get() = mFragment.getActivity() as? BaseLzActivity

    fun onInvisibleOrPaused() {}
    fun onVisibleAndResumed() {
        lzActivity?.supportActionBar?.let { actionBar ->
            if (mFragment.shouldHideActionbar()) {
                actionBar.hide()
            } else {
                actionBar.show()
            }
        }

        dispatchExplorationFeatures()
    }

    fun onPause() {
        // Records the current hint so a later setUserVisibleHint with the same value is ignored.
        hintedVisible = mFragment.visibleHint
        mFragment.onInvisibleOrPaused()
    }

    fun onResume() {
        if (mFragment.visibleHint) {
            hintedVisible = true
            mFragment.onVisibleAndResumed()
        } else {
            hintedVisible = false
        }
    }


    fun openNewContentFragment(f: Fragment) {
        val parentFragment = mFragment.getParentFragment()
        // A BackstackHostFragment parent handles this by pushing f onto its child stack.
        if (parentFragment is BaseLzFragment) {
            parentFragment.openNewContentFragment(f)
        } else {
            throw IllegalStateException("Parent is not a BaseLzFragment.")
        }
    }


    fun popThis(): Promise<Unit, Throwable, Unit> {
        val d = DeferredObject<Unit, Throwable, Unit>()

        // Posted so the pop runs after the current call stack finishes; onCreate must have created
        // the handler, or nothing is posted and the promise never resolves.
        handler?.post {
            val parentFragment = mFragment.getParentFragment()
            if (parentFragment is BackstackHostFragment) {
                (parentFragment as BackstackHostFragment).handleBackpress()
            }
            d.resolve(Unit)
        }
        return d.promise()
    }

    val connectionsManager: ConnectionsManager?
        get() {
            // Created lazily the first time a context exists, so onStart resumes calls only after
            // first use.
            if (mConnectionsManager == null && context != null) {
                mConnectionsManager = ConnectionsManager(context!!)
            }

            return mConnectionsManager
        }

    fun onStart() {
        mConnectionsManager?.resumeCalls()
    }

    fun onStop() {
        mConnectionsManager?.pauseConnections()

        /* Unregister event listeners when the fragment is not visible */
        for (loader in mLoaderList) {
            loader.stopUpdates()
        }
        // Cleared after stopping, so loaders must be registered again after the next start.
        mLoaderList.clear()
    }

    fun registerItemLoader(loader: FirebaseDatabaseHelper.ItemLoader<*>) {
        mLoaderList.add(loader)
    }


    fun setExplorationFeatures(explorationFeatures: Int, persistentExplorationFeatures: Boolean) {
        this.explorationFeatures = explorationFeatures
        this.persistentExplorationFeatures = persistentExplorationFeatures
        dispatchExplorationFeatures()
    }

    fun setHasOptionsMenu(hasOptionsMenu: Boolean) {
        this.hasOptionsMenu = hasOptionsMenu
        /* Guard the menu options from leaking out into other views */
        if (!hasOptionsMenu || mFragment.visibleHint) {
            mFragment.super_setHasOptionsMenu(hasOptionsMenu)
        }
    }

    fun setTitle(title: String) {
        val parentFragment = mFragment.getParentFragment()
        // Under a backstack host the title is stored per child so it returns after popping;
        // otherwise it goes straight to the action bar.
        if (parentFragment is BackstackHostFragment) {
            parentFragment.setTitle(title)
        } else {
            val ab = lzActivity?.supportActionBar
            ab?.title = title
        }
    }


    fun setTitle(resId: Int) {
        // Without a context the title becomes an empty string.
        setTitle(context?.getString(resId) ?: "")
    }

    fun setUserVisibleHint(visible: Boolean) {
        mFragment.super_setUserVisibleHint(visible)

        /* Guard the menu options from leaking out into other views */
        mFragment.super_setHasOptionsMenu(hasOptionsMenu && visible)

        if (hintedVisible == visible) {
            return
        }
        // Flips to the new value, since it differs from the current one.
        hintedVisible = !hintedVisible

        // Becoming visible while paused calls onInvisibleOrPaused; onResume later calls
        // onVisibleAndResumed.
        if (visible && mFragment.resumed) {
            mFragment.onVisibleAndResumed()
        } else {
            mFragment.onInvisibleOrPaused()
        }
    }

    /**
     * Lets this helper call fragment methods, including the super implementations that the
     * fragment's overrides route through here.
     */
    interface HelpedFragment {
        val resumed: Boolean
        fun getParentFragment(): Fragment?
        fun getActivity(): Activity?
        fun getContext(): Context?
        val visibleHint: Boolean

        fun onVisibleAndResumed()
        fun onInvisibleOrPaused()
        fun super_setHasOptionsMenu(b: Boolean)
        fun shouldHideActionbar(): Boolean
        fun super_setUserVisibleHint(b: Boolean)
    }
}
