/*
 * Plain preference that, on each bind, paints the title and summary found in its row with the
 * high-contrast positive color from StyleUtils, and gives accessibility services Button as its
 * class name.
 */
package com.soldelio.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.TextView
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.soldelio.lib.StyleUtils

/**
 * Generic Preference with contrast colors
 */
class AccessiblePreference(context: Context, attrs: AttributeSet?) : Preference(context, attrs) {

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val context = context

        // Find the title and summary views
        val titleView = holder.findViewById(android.R.id.title) as TextView?
        val summaryView = holder.findViewById(android.R.id.summary) as TextView?

        // Apply high-contrast color
        if (titleView != null) {
            // Either view can be absent from the row layout; findViewById then returns null and
            // that text keeps its color.
            titleView.setTextColor(StyleUtils(context).highContrastPositiveColor())
        }
        if (summaryView != null) {
            summaryView.setTextColor(StyleUtils(context).highContrastPositiveColor())
        }
    }

    override fun onInitializeAccessibilityNodeInfo(info: AccessibilityNodeInfoCompat?) {
        super.onInitializeAccessibilityNodeInfo(info)
        if (info != null) {
            // Overwriting className after super keeps the other node fields the base class set.
            info.className = Button::class.java.name
        }
    }
}
