package com.soldelio.ui

import android.app.Activity
import android.graphics.Rect
import android.text.Spannable
import android.text.method.TransformationMethod
import android.text.style.URLSpan
import android.text.util.Linkify
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment

/**
 *
 * This class contains a method that transforms links that appear in text to links that open
 * in-app (with [MyWebviewTabsURLSpan]) instead of just opening the default
 * browser when clicked.
 *
 * It also passes on a regex that, when it matches a page's URL, makes the opened
 * web view close itself.
 *
 */
class LinkTransformationMethod(
    // A URL to finish the web view activity when opened (or when redirected to a URL
    // that matches the regex)
    internal var finishOnRegex: String,
    // The main activity where this text view is located in
    internal var activity: Activity,
    internal var fragment: Fragment
) : TransformationMethod {

    override fun getTransformation(source: CharSequence, view: View): CharSequence {

        if (view is TextView) {
            val tv = view

            Linkify.addLinks(tv, Linkify.WEB_URLS)
            val currentText: Spannable = if (tv.text == null || tv.text !is Spannable) {
                // do nothing
                return source
            } else {
                tv.text as Spannable
            }
            // Spans are read back from the text view, because Linkify stored them there and not in
            // source.
            val spans: Array<URLSpan>? = currentText.getSpans(0, tv.length(), URLSpan::class.java)

            // Walks backwards so that removing and re-adding spans does not disturb the spans not
            // yet visited.
            for (i in spans!!.indices.reversed()) {
                val span = spans[i]
                val start: Int = currentText.getSpanStart(span)
                val end: Int = currentText.getSpanEnd(span)
                val url: String = span!!.url
                currentText.removeSpan(span)

                // The in-app span is only used when the view sits in an Activity context;
                // otherwise the link gets a plain URLSpan again.
                if(view.context is Activity) {
                    currentText.setSpan(
                        MyWebviewTabsURLSpan(
                            activity,
                            fragment,
                            url,
                            finishOnRegex
                        ), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                } else {
                    currentText.setSpan(URLSpan(url), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }

            return currentText
        }

        return source
    }

    override fun onFocusChanged(
        view: View,
        sourceText: CharSequence,
        focused: Boolean,
        direction: Int,
        previouslyFocusedRect: Rect?
    ) {

    }
}
