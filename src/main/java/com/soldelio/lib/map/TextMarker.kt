/*
 * Builds a marker view from the map_text_marker layout, with a chosen background drawable and a
 * text label drawn over it.
 */
package com.soldelio.lib.map

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.soldelio.R

class TextMarker(
    context: Context,
    @DrawableRes val backgroundDrawableId: Int,
    val text: String,
) : MapMarkerView(context) {
    override val desiredHeightDp: Float = 48f

    /**
     * Inflated once on first access and then reused, so the background and text stay as given at
     * construction.
     */
    override val view: View by lazy {
        LayoutInflater.from(context).inflate(R.layout.map_text_marker, null).apply {
            findViewById<ImageView>(R.id.background_drawable).setImageResource(backgroundDrawableId)
            findViewById<TextView>(R.id.text).text = text
        }
    }
}
