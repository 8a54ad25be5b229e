package com.soldelio.ui

interface InfoComponent {
    var baseFragment: BaseLzFragment?

    fun onPause() {
        // default does nothing
    }

    fun clear()

    /**
     * Stopping always releases the component's resources through clear(), so implementations need
     * only override clear().
     */
    fun onStop() {
        clear()
    }

    /**
     * Called if the system is running low on memory.
     */
    fun onLowMemory() {
        // default does nothing
    }

    /* Called when the host resumes.
    * The default implementation does nothing.
    */
    fun onResume() {
        // default does nothing
    }
}
