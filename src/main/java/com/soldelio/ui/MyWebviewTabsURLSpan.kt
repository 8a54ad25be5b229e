/*
 * A link span that, when tapped, opens WebViewActivity on its URL and passes finishOnRegex under
 * EXTRA_FINISH_URL_PATTERN_MATCH, starting the activity for a result with request code 1. A set
 * fragment starts the activity, and otherwise the activity does. The Parcel constructor and
 * CREATOR rebuild the span through URLSpan's own parcel constructor.
 */
package com.soldelio.ui

import android.app.Activity
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import android.text.style.URLSpan
import android.view.View
import androidx.fragment.app.Fragment

class MyWebviewTabsURLSpan : URLSpan {
    internal lateinit var activity: Activity
    internal var fragment: Fragment? = null
    internal lateinit var finishOnRegex: String

    constructor(activity: Activity, fragment: Fragment, url: String, finishOnRegex: String) : super(url) {
        this.activity = activity
        this.finishOnRegex = finishOnRegex
        this.fragment = fragment
    }

    override fun onClick(widget: View) {
        val activityStarter = Intent(activity, WebViewActivity::class.java)
        activityStarter
                .putExtra("EXTRA_URL", getURL())
                .putExtra("EXTRA_FINISH_URL_PATTERN_MATCH", finishOnRegex)
        // Starting through the fragment delivers the result to that fragment's onActivityResult.
        // The activity starts it only when fragment is null.
        fragment?.startActivityForResult(activityStarter, 1) ?: activity.startActivityForResult(activityStarter, 1)
    }

    companion object {
        var CREATOR: Parcelable.Creator<MyWebviewTabsURLSpan> = object : Parcelable.Creator<MyWebviewTabsURLSpan> {
            override fun createFromParcel(parcel: Parcel): MyWebviewTabsURLSpan {
                return MyWebviewTabsURLSpan(parcel)
            }

            override fun newArray(size: Int): Array<MyWebviewTabsURLSpan?> {
                return arrayOfNulls(size)
            }
        }
    }

    constructor(src: Parcel) : super(src)
}
