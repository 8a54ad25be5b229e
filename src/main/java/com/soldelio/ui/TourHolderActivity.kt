/*
 * An activity that holds one tour fragment at a time. It shows a back arrow when that fragment's
 * child back stack has entries and a close icon otherwise. Back presses go to the base class while
 * that child stack has entries. Otherwise an exit-confirmation dialog is shown instead.
 */
package com.soldelio.ui

import android.os.Bundle
import androidx.appcompat.app.ActionBar
import com.soldelio.R

class TourHolderActivity : SingleBackstackFragmentActivity(), ActionBarUpdater {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // An empty title leaves the action bar without text.
        title = ""
    }

    override fun updateActionBar(supportActionBar: ActionBar) {

        val fragment = currentFragment

        // Up navigation is enabled in both branches; only the indicator icon differs.
        if(fragment.childFragmentManager.backStackEntryCount > 0){
            supportActionBar.setDisplayHomeAsUpEnabled(true)
            supportActionBar.setHomeAsUpIndicator(R.drawable.arrow_back_white_48)
        }
        else{

            supportActionBar.setDisplayHomeAsUpEnabled(true)
            supportActionBar.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp)
        }

    }

    override fun onBackPressed() {
        val currentFragment = currentFragment

        if(currentFragment.childFragmentManager.backStackEntryCount > 0)
            super.onBackPressed()
        else{
            ExitTourDialog.makeInstance().show(supportFragmentManager, "ExitTourDialog")
        }
    }
}
