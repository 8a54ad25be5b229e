package com.soldelio.ui

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle

/**
 * An entry point that is called when clicking a link to Soldelio.
 * It forwards the received intent to [SplashActivity] and finishes itself.
 */
class LinkEntryPointActivity : BaseLzActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Works on a copy so the incoming intent itself is left untouched; a link intent with no
        // explicit component is dropped silently.
        val intent = intent.clone() as Intent
        val currentComponentName = intent.component ?: return
        // Keeps the package of the original target and swaps only the class, so the same data and
        // extras reach SplashActivity.
        intent.component = ComponentName(currentComponentName.packageName, SplashActivity::class.java.name)
        startActivity(intent)
        finish()
    }
}
