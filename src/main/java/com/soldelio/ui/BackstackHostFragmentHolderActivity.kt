package com.soldelio.ui

/**
 * The class which instantiates or hosts a backstack fragment must implement this class.
 */
interface BackstackHostFragmentHolderActivity {

    /**
     * Called when a back press finds nothing left to pop in the host.
     */
    fun onBackstackEmpty()

    fun onFragmentChanged()

}
