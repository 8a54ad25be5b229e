/*
 * Hosts one fragment, chosen by a class name in the intent, inside a BackstackHostFragment under a
 * toolbar whose back arrow behaves like the system back button. makeIntent puts the class name and
 * an argument bundle into extras. onCreate loads that class by reflection and installs the host
 * fragment under a fixed tag, which currentFragment later uses to find it. Back presses go to the
 * host first, and onBackstackEmpty finishes the activity. onFragmentChanged posts a focus
 * accessibility event on the toolbar title.
 */
package com.soldelio.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.accessibility.AccessibilityEvent
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.soldelio.R
import com.soldelio.lib.SoldelioUtils
import com.soldelio.lib.StyleUtils
import timber.log.Timber

open class SingleBackstackFragmentActivity : BaseLzActivity(), BackstackHostFragmentHolderActivity {
    /**
     * Found in onCreate and stays null when the intent lacks the class extra, so later uses go
     * through ?.
     */
    private var mToolbarTitleTv: TextView? = null

    /**
     * Created in onCreate and used only to defer the accessibility event.
     */
    private var handler : Handler? = null

    /**
     * Loads the class named in the extra with Class.forName; any failure, such as an unknown name,
     * is printed and returns null, and onCreate then adds no fragment.
     */
    private fun getFragmentFromIntent(intent: Intent): Class<out BaseLzFragment>? {
        return try {
            Class.forName(intent.getStringExtra(INTENT_FRAGMENT_CLASS_NAME)) as Class<out BaseLzFragment>
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

    }

    private fun setAppTheme() {
        val styleUtils = StyleUtils(this)
        setTheme(styleUtils.getAppTheme())
    }

    /**
     * Finds the host by the tag given in onCreate; the cast throws if no fragment has that tag,
     * for example when the class could not be loaded.
     */
    protected val currentFragment: BackstackHostFragment
        get() = supportFragmentManager.findFragmentByTag(BACKSTACK_HOST_FRAGMENT_TAG) as BackstackHostFragment

    /**
     * The host handles the press first, and the default back handling runs only while the host's
     * child back stack still has entries afterwards.
     */
    override fun onBackPressed() {
        currentFragment.handleBackpress()
        if (currentFragment.childFragmentManager.backStackEntryCount > 0) {
            super.onBackPressed()
        }
    }

    /**
     * Finishes the activity once the holder callback reports that the host's stack is empty.
     */
    override fun onBackstackEmpty() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate and setContentView so views inflated afterwards
        // use it.
        setAppTheme()
        super.onCreate(savedInstanceState)
        handler = Handler()
        val intent = intent
        // Without the class-name extra there is nothing to show, so the activity logs the problem
        // and finishes.
        if (intent != null && intent.hasExtra(INTENT_FRAGMENT_CLASS_NAME)) {
            setContentView(R.layout.activity_single_backstack)
            val toolbar = findViewById<Toolbar>(R.id.my_toolbar)
            toolbar.setNavigationIcon(R.drawable.arrow_back_white_48)
            setSupportActionBar(toolbar)
            mToolbarTitleTv = SoldelioUtils.findToolbarTitle(toolbar)
            val fragmentClass = getFragmentFromIntent(intent)
            // May be null; it is passed to makeInstance as it is.
            val fragmentArguments = intent.getBundleExtra(INTENT_FRAGMENT_ARGUMENTS)
            if (fragmentClass != null) {
                val rootFragment = BackstackHostFragment.makeInstance(fragmentClass, fragmentArguments)
                val transaction = supportFragmentManager.beginTransaction()
                // The fixed tag is what lets currentFragment find this host later.
                transaction.replace(R.id.container, rootFragment, BACKSTACK_HOST_FRAGMENT_TAG)
                transaction.commit()
            }
        } else {
            Timber.e("Fragment class not provided")
            finish()
        }

    }

    /**
     * Posting delays the focus event to a later pass of the main loop instead of sending it during
     * the fragment change.
     */
    override fun onFragmentChanged() {
        handler?.post {
            mToolbarTitleTv?.sendAccessibilityEvent(
                AccessibilityEvent.TYPE_VIEW_FOCUSED)
        }
    }

    /**
     * The toolbar arrow arrives as android.R.id.home and goes through onBackPressed; other items
     * return false and are not consumed.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return false
    }

    companion object {
        private val INTENT_FRAGMENT_CLASS_NAME = "FRAGMENT_CLASS_NAME"
        private val INTENT_FRAGMENT_ARGUMENTS = "FRAGMENT_ARGUMENTS"
        private val BACKSTACK_HOST_FRAGMENT_TAG = "BACKSTACK_HOST_FRAGMENT_TAG"

        /**
         * Builds the intent that onCreate expects: fragClass.name is what getFragmentFromIntent
         * passes to Class.forName, and args becomes the fragment arguments.
         */
        fun makeIntent(context: Context, fragClass: Class<out BaseLzFragment>, args: Bundle): Intent {
            val intent = Intent(context, SingleBackstackFragmentActivity::class.java)
            intent.putExtra(INTENT_FRAGMENT_CLASS_NAME, fragClass.name)
            intent.putExtra(INTENT_FRAGMENT_ARGUMENTS, args)
            return intent
        }
    }
}
