/*
 * Base for plugins that feed announcements to one Announcer: a plugin is linked once, then turned
 * on, and then receives locations through updateLocation, which hands them to the subclass hook
 * onLocationUpdated only while on. Misuse, such as turning on while unlinked or sending a location
 * while off, is recorded as a throwable and not thrown.
 */
package com.soldelio.lib.exploration.announce.plugin

import android.location.Location
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.exploration.Announcer

abstract class AnnouncerPlugin {

    internal var announcer: Announcer? = null
    private var mLinked: Boolean = false
    var isOn: Boolean = false
        private set
    private var isPaused = false


    /**
     * Throws if a link already exists; unlink must come first before linking to another announcer.
     */
    fun link(announcer: Announcer) {
        if (this.announcer != null) {
            throw IllegalStateException("Cannot be linked to more than one announcer")
        }
        this.announcer = announcer
    }

    protected fun getAnnouncer(): Announcer? {
        return announcer
    }

    /**
     * Without a linked announcer the plugin stays off, so later locations are reported and not
     * delivered.
     */
    open fun turnOn() {
        if(announcer == null) {
            LzCountlyAnalytics.getInstance().recordThrowable(IllegalStateException("Plugin is not linked to an announcer."))
            return
        }
        isOn = true
    }

    fun updateLocation(userLocation: Location) {
        if (isOn) {
            onLocationUpdated(userLocation)
        } else {
            LzCountlyAnalytics.getInstance().recordThrowable(IllegalStateException("Trying to set a location to plugin " + javaClass.simpleName + " that was turned off"))
        }
    }

    open fun onLocationUpdated(location: Location) {

    }

    open fun turnOff() {
        isOn = false
    }

    /**
     * Clears only the link; isOn keeps its current value.
     */
    fun unlink() {
        announcer = null
    }
}
