/*
 * Hosts a property's place screens in their own activity: it sets the theme and runs Dagger
 * injection before creation, and it picks the home button's icon by whether the current fragment's
 * nested back stack holds entries.
 */
package com.soldelio.ui

import android.os.Bundle
import androidx.appcompat.app.ActionBar
import com.soldelio.R
import com.soldelio.lib.StyleUtils
import dagger.android.AndroidInjection
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector
import javax.inject.Inject

/**
 * Shows the places of a property (a place list and the screens opened from it) in a separate
 * activity, so closing it returns straight to the screen that held the property.
 */
class PropertiesHolderActivity : SingleBackstackFragmentActivity(),
    HasAndroidInjector,
    ActionBarUpdater {

    @Inject
    lateinit var fragmentInjector: DispatchingAndroidInjector<Any>

    override fun androidInjector(): AndroidInjector<Any> {
        return fragmentInjector
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so that views inflated during creation already
        // use it.
        setTheme(StyleUtils(this).getAppTheme())
        // Injection runs before super.onCreate, because fragments restored there may already ask
        // androidInjector for their injector.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun updateActionBar(supportActionBar: ActionBar) {
        supportActionBar.setDisplayHomeAsUpEnabled(true)
        // At the root a close icon ends the whole activity; deeper screens get a back arrow.
        if (currentFragment.childFragmentManager.backStackEntryCount > 0) {
            supportActionBar.setHomeAsUpIndicator(R.drawable.arrow_back_white_48)
        } else {
            supportActionBar.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp)
        }
    }
}
