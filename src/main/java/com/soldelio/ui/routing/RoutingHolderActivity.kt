/*
 * Hosts the routing fragments in a single backstack. When that backstack empties, it shows a close
 * dialog instead of the default handling. Only a positive answer stops RoutingService and runs the
 * base behaviour. It also themes and injects itself, supplies the injector for its fragments, and
 * lets a topmost RoutingFragment adjust the action bar.
 */
package com.soldelio.ui.routing

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.ActionBar
import com.soldelio.lib.StyleUtils
import com.soldelio.lib.routing.RoutingService
import com.soldelio.ui.ActionBarUpdater
import com.soldelio.ui.SingleBackstackFragmentActivity
import dagger.android.AndroidInjection
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector
import timber.log.Timber
import javax.inject.Inject

class RoutingHolderActivity : SingleBackstackFragmentActivity(),
  HasAndroidInjector,
  ActionBarUpdater,
  CloseRoutingDialogFragment.PositiveClickListener {

  @Inject
  lateinit var fragmentInjector: DispatchingAndroidInjector<Any>

  override fun onBackstackEmpty() {
    Timber.d("onBackStackEmpty")
    CloseRoutingDialogFragment().show(supportFragmentManager,"close routing fragment")
  }

  override fun onDialogPositiveClick() {
    // stop the service
    this.stopService(Intent(this, RoutingService::class.java))
    // Runs the base empty-backstack handling that onBackstackEmpty above replaces with the dialog.
    super.onBackstackEmpty()
  }

  override fun androidInjector(): AndroidInjector<Any> {
    return fragmentInjector
  }

  private fun setAppTheme() =
    setTheme(StyleUtils(this).getAppTheme())

  override fun onCreate(savedInstanceState: Bundle?) {
    // Theme and injection precede super.onCreate, so inflated views get the theme and restored
    // fragments can be injected.
    setAppTheme()
    AndroidInjection.inject(this)
    super.onCreate(savedInstanceState)
  }

  override fun updateActionBar(supportActionBar: ActionBar) {
    supportActionBar.setDisplayHomeAsUpEnabled(true)
    val f = currentFragment.topmostFragment
    if (f is RoutingFragment) {
      f.updateActionBar(supportActionBar)
    }
  }

  override fun onBackPressed() {
    Timber.d("onBackPressed")
    super.onBackPressed()
  }


}
