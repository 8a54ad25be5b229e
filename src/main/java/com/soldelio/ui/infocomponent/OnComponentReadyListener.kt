package com.soldelio.ui.infocomponent

/**
 * A listener notified when a loadable component is ready to be used.
 */
interface OnComponentReadyListener {
    /**
     * Called once the component can be used.
     */
    fun onComponentReady(component: LoadableComponent)
}
