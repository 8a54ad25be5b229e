package com.soldelio.ui.infocomponent

/**
 * Component whose visibility waits until its data has loaded.
 */
interface LoadableComponent {
    var shouldBeShown: Boolean

    fun showIfSuccessful() //should show unless the initialization failed.

    // Notified when the component is ready to be shown.
    var listener: OnComponentReadyListener?
}
