/*
 * Hosts a private stack of child fragments inside one container, so each tab or section keeps its
 * own back history. A child is shown through replaceFragment, which tags it "frag" plus a running
 * counter; that counter is what lets topmostFragment, the per-fragment title map and the action
 * bar find the child currently on top. Back presses pop the child stack and step the counter back,
 * and an empty stack is reported to the holder activity. The counter and titles go into saved
 * state, so tags still match after the fragment is recreated.
 */
package com.soldelio.ui

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.ActionBar
import androidx.fragment.app.Fragment
import com.soldelio.R
import com.soldelio.lib.LzCountlyAnalytics
import org.parceler.Parcels
import timber.log.Timber

class BackstackHostFragment : BaseLzFragment() {

    /**
     * Set when onReopen runs before this fragment is added, visible and resumed;
     * onVisibleAndResumed then runs the reopen later.
     */
    private var mShouldReopen: Boolean = false
    /**
     * Starts at -1 on a fresh instance, so the first replaceFragment yields tag "frag0". It must
     * equal the child stack depth plus one's offset: each push increments it and each successful
     * pop decrements it.
     */
    private var fragmentIdCounter: Int = 0
    /**
     * Custom titles keyed by child tag ("frag0", "frag1", ...), so popping back restores the
     * previous child's title.
     */
    internal var mTitles = HashMap<String, String>()

    val topmostFragment: Fragment?
        get() {
            // childFragmentManager cannot be used before attach, so this reports the case and
            // returns null instead.
            if (!isAdded) {
                LzCountlyAnalytics.getInstance().recordThrowable(IllegalStateException("BackstackHostFragment: Fragment is not attached"))
                return null
            }
            return childFragmentManager.findFragmentByTag(topmostFragmentTag)
        }

    val startingFragmentClassName: String?
        get() = arguments?.getString(ARG_FRAGMENT_CLASS)

    internal var activity: BackstackHostFragmentHolderActivity? = null

    internal var handler: Handler? = null

    val actionBar: ActionBar?
        get() = lzActivity?.supportActionBar

    override fun onCreate(savedInstanceState: Bundle?) {

        // Restoring the counter before super.onCreate keeps tags matching the fragments the
        // framework restores into the child manager.
        if (savedInstanceState != null) {
            fragmentIdCounter = savedInstanceState.getInt("fragmentIdCounter")
            mTitles = Parcels.unwrap(savedInstanceState.getParcelable<Parcelable>("mTitles"))
        } else {
            // -1 marks "no starting fragment yet", which onViewCreated checks.
            fragmentIdCounter = -1
            mTitles = HashMap()
        }

        super.onCreate(savedInstanceState)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        /* Create a container for the fragments */
        val view = inflater.inflate(R.layout.fragment_backstack, container, false)

        /* The starting fragment class must be given in the arguments */
        val args = arguments
        // makeInstance always sets this key; an instance built any other way fails here when its
        // view is created.
        if (args != null) {
            if (!args.containsKey(ARG_FRAGMENT_CLASS)) throw IllegalStateException("BackstackHostFragment instance does not have an associated fragment class")
        } else throw IllegalStateException("BackstackHostFragment instance does not have an associated fragment class")

        return view
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        /* Only create the beginning fragment if the savedInstanceState is empty.
         * Otherwise, the backstack will store it.  */
        if (savedInstanceState == null) {
            try {
                val fragmentClassName = startingFragmentClassName
                // A view rebuilt without saved state keeps the counter from the earlier view, so
                // the starting fragment is created only once per instance.
                if (fragmentIdCounter == -1 && fragmentClassName != null) {
                    /* Either the app has been reopened or this is the first opening of this instance of the BackstackHostFragment */
                    val startingFrag = Class.forName(fragmentClassName!!).newInstance() as Fragment
                    startingFrag.setArguments(arguments!!.getBundle(ARG_FRAGMENT_ARGUMENTS))
                    replaceFragment(startingFrag, false)
                }
            } catch (e: ClassNotFoundException) {
                // On any of these failures no starting fragment is added and the container stays
                // empty.
                e.printStackTrace()
            } catch (e: InstantiationException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }

        }
    }


    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("fragmentIdCounter", fragmentIdCounter)
        outState.putParcelable("mTitles", Parcels.wrap(mTitles))
        super.onSaveInstanceState(outState)
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)

        // If the host does not implement the holder interface, activity stays null and changes and
        // empty-stack events are not reported; handleBackpress still dereferences it when the
        // stack is empty.
        if (context is BackstackHostFragmentHolderActivity) {
            activity = context
        }
    }


    override fun setTitle(title: String) {
        // Stored under the current top tag, so a title set by a child belongs to that child only.
        mTitles[topmostFragmentTag] = title
        updateActionBar()
    }

    override fun setTitle(resId: Int) {
        setTitle(getString(resId))
    }


    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Forwards the host's visibility to the top child only after resume, when the child
        // manager holds the restored child.
        if (isResumed) {
            val topmost = topmostFragment
            if (topmost != null) {
                Timber.d("Topmost: " + topmost)
                topmost.userVisibleHint = isVisibleToUser
            }
        }

        updateActionBar()
    }

    override fun onResume() {
        super.onResume()

        val topmost = topmostFragment
        if (topmost != null) {
            // Re-applies this host's hint to the top child, since a child can resume with a stale
            // hint.
            topmost.userVisibleHint = userVisibleHint
        }

        updateActionBar()
    }

    override fun onVisibleAndResumed() {
        super.onVisibleAndResumed()
        if (mShouldReopen) {
            onReopen()
        }
    }


    override fun openNewContentFragment(f: Fragment) {
        replaceFragment(f, true)
        // Safe to dereference because replaceFragment executed the transaction synchronously.
        topmostFragment!!.userVisibleHint = true

        /* There is now a fragment to go back to */
        lzActivity!!.supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }


    fun handleBackpress() {
        if (isAdded && !isStateSaved) {
            /* Remove custom title associated with this fragment */
            mTitles.remove(topmostFragmentTag)

            // popBackStackImmediate returns false when only the unstacked starting fragment is
            // left; then the counter stays and the activity decides what to do.
            if (!childFragmentManager.popBackStackImmediate()) {
                activity!!.onBackstackEmpty()
            } else {
                fragmentIdCounter--
            }
            if (activity != null) {
                activity!!.onFragmentChanged()
            }

            // After a pop the previous child becomes the top; it is marked visible again because
            // it was hidden when covered.
            topmostFragment!!.userVisibleHint = true

            updateActionBar()
        }
    }


    fun onReopen(forgetNodeLocation: Boolean = false) {
        // Reopening is only acted on while the user can see this host; otherwise it is deferred
        // through mShouldReopen.
        if (isAdded && userVisibleHint && isResumed) {
            mShouldReopen = false

            // With no entries the starting fragment is already on top, so it is asked to reset its
            // own view instead of popping.
            if (childFragmentManager.backStackEntryCount == 0) {
                val f = topmostFragment
                if (f is BaseLzFragment) {
                    f.onResetView()
                } else if (f is SettingsFragment) {
                    f.onResetView()
                } else {
                    Timber.e("No action taken to reset the current view")
                }
                /* This is a "user has returned" event;thereby return */
                return
            }

            if (forgetNodeLocation) {
                // Flag 1 is POP_BACK_STACK_INCLUSIVE: popping to the first entry inclusive removes
                // every pushed child and leaves only "frag0".
                childFragmentManager.popBackStackImmediate(firstBackstackTag, 1)

                // Matches the tag of the starting fragment that is on top again.
                fragmentIdCounter = 0

                if (activity != null) {
                    activity!!.onFragmentChanged()
                }

                topmostFragment!!.userVisibleHint = true
            }

            updateActionBar()
        } else {
            mShouldReopen = true
        }
    }


    fun replaceFragment(nextFragment: Fragment, addToBackstack: Boolean) {
        // Incremented before building the tag: from 0 after the starting fragment, the next push
        // gets tag "frag1".
        fragmentIdCounter++

        val transaction = childFragmentManager.beginTransaction()
                .replace(R.id.backstack_container, nextFragment, topmostFragmentTag)
                .setCustomAnimations(
                        android.R.anim.fade_in,
                        android.R.anim.fade_out,
                        android.R.anim.fade_in,
                        android.R.anim.fade_out)
        if (addToBackstack) {
            // Named from the entry count before this entry is added, so the first push is "back0".
            transaction.addToBackStack(currentBackstackTag)
        }
        transaction.commit()

        // Runs the commit now so topmostFragment and callers find the new child at once.
        childFragmentManager.executePendingTransactions()

        if (activity != null) {
            activity!!.onFragmentChanged()
        }
    }


    private fun updateActionBar() {
        // Skipped while hidden or paused so a background host cannot overwrite the visible host's
        // action bar.
        if (isResumed && userVisibleHint) {
            val title = mTitles[topmostFragmentTag]

            /* Update actionbar only when it is visible & set title of entire activity as well! */
            val ab = lzActivity!!.supportActionBar
            if (null != title) {
                ab?.title = mTitles[topmostFragmentTag]
                lzActivity!!.title = title
            }
            val backstackEntries = childFragmentManager.backStackEntryCount
            // The up arrow is shown exactly when there is a pushed child to go back to.
            ab?.setDisplayHomeAsUpEnabled(backstackEntries != 0)
            if (activity is ActionBarUpdater) {
                (activity as ActionBarUpdater).updateActionBar(lzActivity!!.supportActionBar!!)
            }
        }
    }

    private val currentBackstackTag: String
        get() = "back" + childFragmentManager.backStackEntryCount

    /**
     * Only called after checking the back stack is not empty.
     */
    private val firstBackstackTag: String
        get() = childFragmentManager.getBackStackEntryAt(0).name ?: ""

    private val topmostFragmentTag: String
        get() = "frag" + fragmentIdCounter

    companion object {

        private val ARG_FRAGMENT_CLASS = "fragment_class"
        private val ARG_FRAGMENT_ARGUMENTS = "fragment_arguments"

        @JvmOverloads
        fun makeInstance(aClass: Class<out Fragment>, data: Bundle? = null): BackstackHostFragment {
            val fragment = BackstackHostFragment()

            val extras = Bundle()
            extras.putString(ARG_FRAGMENT_CLASS, aClass.name)
            extras.putBundle(ARG_FRAGMENT_ARGUMENTS, data)
            fragment.arguments = extras

            return fragment
        }
    }

}
