/*
 * Describes a Twitter profile as a contact entry: it shows the handle with a leading @ and opens
 * the profile with a view intent. The intent is null when SoldelioUtils.normalizeURL returns null.
 */
package com.soldelio.ui.infocomponent

import android.content.Intent
import com.soldelio.R
import com.soldelio.lib.SoldelioUtils

data class TwitterContactItem(private val username: String) : ContactItem {
    override val title: Int = R.string.twitter_profile

    override val drawable: Int = R.drawable.ic_twitter_black_48dp

    override val info: String = "@$username"

    override val intent: Intent? get() {
        val uri = SoldelioUtils.normalizeURL("https://www.twitter.com/$username") ?: return null
        return Intent(Intent.ACTION_VIEW, uri)
    }

    override val actionStr: String = "open_twitter"
}
