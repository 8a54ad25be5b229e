/*
 * Logs a category search event, building a new FirebaseLoggingHelper from the given context on
 * each call.
 */
package com.soldelio.ui

import android.content.Context
import com.soldelio.lib.FirebaseLoggingHelper

object OpenCategoryLogger: (String, Context) -> Unit  {
    override fun invoke(eventName: String, ctx: Context) {
        FirebaseLoggingHelper(ctx).logCategorySearch(eventName)
    }
}
