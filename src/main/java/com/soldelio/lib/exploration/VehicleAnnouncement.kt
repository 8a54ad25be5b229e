/*
 * An announcement with the transport drawable, whose title is the vehicle's title converted to
 * text.
 */
package com.soldelio.lib.exploration

import android.content.Context

import com.soldelio.R
import com.soldelio.data.transport.TransportVehicle

class VehicleAnnouncement(var vehicle: TransportVehicle) :
        Announcement(R.drawable.ic_transporte){
    override fun getTitle(context: Context): String {
        return vehicle.title.toString()
    }
}
