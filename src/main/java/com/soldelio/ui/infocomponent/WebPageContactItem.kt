/*
 * Describes a web link as a contact entry: it shows the URL as given and opens it with a view
 * intent. The intent is null when SoldelioUtils.normalizeURL returns null for the URL.
 */
package com.soldelio.ui.infocomponent

import android.content.Intent
import com.soldelio.R
import com.soldelio.lib.SoldelioUtils

data class WebPageContactItem(private val url: String) : ContactItem {
    override val title: Int = R.string.website

    override val drawable: Int = R.drawable.ic_link_black_48dp

    override val info: String = url

    override val intent: Intent? get() {
        val uri = SoldelioUtils.normalizeURL(url) ?: return null
        return Intent(Intent.ACTION_VIEW, uri)
    }

    override val actionStr: String = "open_url"
}
