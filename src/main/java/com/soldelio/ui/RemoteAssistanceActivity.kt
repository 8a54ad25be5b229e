/*
 * Activity whose back stack shows RemoteAssistanceFragment. It supplies Dagger injection to its
 * fragments and lets the topmost fragment adjust the action bar after the up arrow is set.
 */
package com.soldelio.ui

import android.os.Bundle
import androidx.appcompat.app.ActionBar
import com.soldelio.lib.StyleUtils
import dagger.android.AndroidInjection
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector
import javax.inject.Inject

/**
 * Hosts a remote assistance video call (RemoteAssistanceFragment) on its own, so the call keeps
 * the whole screen and ends when the activity closes.
 */
class RemoteAssistanceActivity : SingleBackstackFragmentActivity(),
    HasAndroidInjector,
    ActionBarUpdater {

    @Inject
    lateinit var fragmentInjector: DispatchingAndroidInjector<Any>

    override fun androidInjector(): AndroidInjector<Any> {
        return fragmentInjector
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme and injection come before super.onCreate, so restored fragments inflate with
        // the app theme and find fragmentInjector already filled.
        setTheme(StyleUtils(this).getAppTheme())
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun updateActionBar(supportActionBar: ActionBar) {
        // The up arrow is shown whatever fragment is on top. Only a RemoteAssistanceFragment on
        // top gets to change the bar further.
        supportActionBar.setDisplayHomeAsUpEnabled(true)
        val f = currentFragment.topmostFragment
        if (f is RemoteAssistanceFragment) {
            f.updateActionBar(supportActionBar)
        }
    }
}
