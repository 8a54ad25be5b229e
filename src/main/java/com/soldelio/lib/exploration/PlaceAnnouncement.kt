/*
 * Announcement with the isotipo icon, titled by the current place's announcement string.
 */
package com.soldelio.lib.exploration

import android.content.Context

import com.soldelio.R
import com.soldelio.data.place.Place

class PlaceAnnouncement(var place: Place) : Announcement(R.drawable.isotipo) {
    override fun getTitle(context: Context) : String{
        return place.getAnnouncementString()
    }
}
