/*
 * Writes the emitted status's class name plus a semicolon into the status TextView, and sets the
 * fragment's explorationStopped flag from the status type.
 */
package com.soldelio.ui

import android.widget.TextView
import com.soldelio.R
import com.soldelio.lib.exploration.ExplorationStatus
import com.soldelio.lib.exploration.StoppedStatus
import io.reactivex.rxjava3.functions.Consumer

class ExplorationStatusConsumer(private val fragment: ExplorationFragment): Consumer<ExplorationStatus> {
    override fun accept(it: ExplorationStatus) {
        var statusText = ""
        statusText = "${it::class.java.simpleName};"

        // Compares simple names, so a StoppedStatus emission sets the flag true and any other
        // status sets it false; this happens on the calling thread, before the UI update.
        fragment.explorationStopped = it::class.java.simpleName == StoppedStatus::class.java.simpleName
        fragment.activity?.runOnUiThread {
            fragment.view?.findViewById<TextView>(R.id.status)?.text = statusText
        }
    }

}
