/*
 * Builds a place marker tinted with a color resource, showing its category icon or no icon when
 * the category is null; MapMarkerView renders it at 36 dp.
 */
package com.soldelio.lib.map

import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.soldelio.R
import com.soldelio.data.place.PlaceCategory

class PlaceCategoryMarker(
		context: Context,
		val backgroundColorId: Int,
		val category: PlaceCategory?
): MapMarkerView(context) {
	override val view: View by lazy {
		val view = LayoutInflater.from(context).inflate(R.layout.map_place_marker, null)
		// mutate keeps the tint from reaching other views that share this background drawable;
		// SRC_ATOP recolors only its drawn pixels.
		val backgroundDrawable = view.findViewById<ImageView>(R.id.background_drawable).drawable.mutate()
		backgroundDrawable.setColorFilter(ContextCompat.getColor(context, backgroundColorId), PorterDuff.Mode.SRC_ATOP)
		if (category != null) {
			view.findViewById<ImageView>(R.id.foreground_drawable).setImageResource(category.imageResource)
		} else {
			view.findViewById<ImageView>(R.id.foreground_drawable).setImageDrawable(null)
		}

		view
	}

	override val desiredHeightDp = 36f

}
