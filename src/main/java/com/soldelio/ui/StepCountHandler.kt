/*
 * Writes each step count into the step_counter TextView, for example 42 as Steps: 42; nothing
 * happens when the fragment has no view.
 */
package com.soldelio.ui

import android.widget.TextView
import com.soldelio.R

class StepCountHandler(private val fragment: ExplorationFragment): (Int) -> Unit {
    override fun invoke(steps: Int) {
        val viewToUpdate = fragment.view?.findViewById<TextView>(R.id.step_counter)
        if (viewToUpdate != null) {
            viewToUpdate.text = String.format("%s: %d", "Steps", steps)
        }
    }
}
