/*
 * Shows the simple class name of each emitted exploration scope, followed by a semicolon, in the
 * exploration_context TextView.
 */
package com.soldelio.ui

import android.widget.TextView
import com.soldelio.R
import com.soldelio.lib.exploration.scope.ExplorationScope
import io.reactivex.rxjava3.functions.Consumer

class ExplorationScopeConsumer(private val fragment: ExplorationFragment): Consumer<ExplorationScope> {
    override fun accept(it: ExplorationScope) {
        // Runs on the UI thread; a detached fragment, missing view or missing TextView makes it a
        // no-op.
        fragment.activity?.runOnUiThread {
            fragment.view?.findViewById<TextView>(R.id.exploration_context)
                ?.text = "${it::class.java.simpleName};"
        }
    }
}
