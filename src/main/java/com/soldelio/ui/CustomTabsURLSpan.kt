/*
 * A link span that opens its URL in a Custom Tab whose toolbar is coloured from R.color.lz_red,
 * launched from the activity given to the constructor. Spans can also be rebuilt from a Parcel
 * through CREATOR.
 */
package com.soldelio.ui

import android.app.Activity
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.text.style.URLSpan
import android.view.View
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import com.soldelio.R

class CustomTabsURLSpan: URLSpan {

    internal lateinit var activity: Activity

    constructor(activity: Activity, url: String) : super(url) {
        this.activity = activity
    }

    constructor(src: Parcel) : super(src)

    override fun onClick(widget: View) {
        val url = getURL()
        // The toolbar colour is resolved from the clicked view's context, but the tab is launched
        // from the stored activity.
        val customTabsIntent = CustomTabsIntent.Builder()
            .setToolbarColor(ContextCompat.getColor(widget.getContext(),
                R.color.lz_red))
            .build()
        customTabsIntent.launchUrl(activity, Uri.parse(url))
    }

    companion object {
        var CREATOR: Parcelable.Creator<CustomTabsURLSpan> =
            object : Parcelable.Creator<CustomTabsURLSpan> {
                override fun createFromParcel(parcel: Parcel): CustomTabsURLSpan {
                    return CustomTabsURLSpan(parcel)
                }

                override fun newArray(i: Int): Array<CustomTabsURLSpan?> {
                    return arrayOfNulls(i)
                }
            }
    }
}
