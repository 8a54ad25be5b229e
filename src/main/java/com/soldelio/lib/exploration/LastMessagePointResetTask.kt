/*
 * Timer task that clears the service's last message point when it runs.
 */
package com.soldelio.lib.exploration

import java.util.TimerTask

class LastMessagePointResetTask(private val service: ExplorationService) : TimerTask() {

    override fun run() {
        service.lastMessagePoint = null
    }

}
