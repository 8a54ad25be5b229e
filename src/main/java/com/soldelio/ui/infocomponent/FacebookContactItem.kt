/*
 * A contact row for a profile URL that opens it in a viewer app.
 */
package com.soldelio.ui.infocomponent

import android.content.Intent
import com.soldelio.R
import com.soldelio.lib.SoldelioUtils

data class FacebookContactItem(private val url: String) : ContactItem {
    override val title: Int = R.string.facebook_profile
    override val drawable: Int = R.drawable.ic_facebook_box_black_48dp
    override val info: String = url
    override val actionStr: String = "open_facebook"
    override val intent: Intent?
        get() {
            // If the URL cannot be normalized, the row has no intent at all. Callers must handle a
            // null intent.
            val parsed = SoldelioUtils.normalizeURL(url) ?: return null
            return Intent(Intent.ACTION_VIEW, parsed )
        }
}
