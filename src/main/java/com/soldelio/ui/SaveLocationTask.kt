/*
 * Periodically uploads the device's last known location for one assistance room. Each run saves
 * the location if there is one, then reposts itself on the logging handler.
 */
package com.soldelio.ui

import com.soldelio.data.AssistanceRoom
import com.soldelio.lib.MultipleLocationProvider

internal class SaveLocationTask(
    private val fragment: RemoteAssistanceFragment,
    val logging: RemoteAssistanceFragment.RemoteLocationLogging,
    val assistanceRoomId: String
) : Runnable {
    override fun run() {
        val multipleLocationProvider =
            MultipleLocationProvider.getInstance(
                fragment.requireContext()
            )
        val location = multipleLocationProvider.lastLocation
        if (location != null) {
            AssistanceRoom.saveLocation(assistanceRoomId, location)
        }
        // Reposts even when no location was available, so the loop keeps running until it is
        // removed from the handler.
        logging.handler.postDelayed(this, logging.frequency)
    }

}
