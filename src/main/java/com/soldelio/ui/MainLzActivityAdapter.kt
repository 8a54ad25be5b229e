/*
 * Shows a list of fragment classes as pager pages, each wrapped in a BackstackHostFragment. Page
 * ids come from the class name's hash, and getItemPosition finds an existing host again by its
 * starting class name. After setFragmentClasses, hosts whose class is still in the list move to
 * its new index, and the others are removed.
 */
package com.soldelio.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class MainLzActivityAdapter(supportFragmentManager: FragmentManager, mFragmentClasses: List<Class<out Fragment>>?) : FragmentPagerAdapter(supportFragmentManager) {

    private var mFragmentClasses: List<Class<out Fragment>>? = mFragmentClasses

    override fun getCount(): Int {
        // Throws if the adapter was built with a null list and setFragmentClasses was never
        // called.
        return mFragmentClasses!!.size
    }

    override fun getItem(position: Int): Fragment {
        return BackstackHostFragment.makeInstance(
                mFragmentClasses!![position])
    }

    /**
     * The same class always gets the same id, so a reordered list reuses its existing fragment.
     */
    override fun getItemId(position: Int): Long = mFragmentClasses!![position].name.hashCode().toLong()

    override fun getItemPosition(obj: Any): Int {
        val className = (obj as BackstackHostFragment).startingFragmentClassName

        var idx = 0
        for (fragmentClass in mFragmentClasses!!) {
            when (fragmentClass.name == className) {
                true -> return idx
                false -> idx++
            }
        }

        // No class matches, so the pager destroys this page.
        return POSITION_NONE
    }

    fun setFragmentClasses(fragmentsClasses: List<Class<out Fragment>>) {
        mFragmentClasses = fragmentsClasses
        // Makes the pager call getItemPosition again for every live page.
        notifyDataSetChanged()
    }
}
