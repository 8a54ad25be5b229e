/*
 * Builds a map marker for an indoor place whose icon comes from one of three sources: a category's
 * drawable resource, a ready bitmap, or a fixed generic resource. The sealed ForegroundDrawable
 * decides how the icon is put on the ImageView. The marker inflates its layout lazily, once, and
 * MapMarkerView renders it at 52 dp when enabled or 42 dp otherwise.
 */
package com.soldelio.lib.map

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.soldelio.R
import com.soldelio.data.place.PlaceCategory

class IndoorPlaceCategoryMarker(
        context: Context,
        foregroundDrawable: ForegroundDrawable,
        enabled: Boolean = false
) : MapMarkerView(context) {
    sealed class ForegroundDrawable {
        class Category(
                val placeCategory: PlaceCategory
        ) : ForegroundDrawable() {
            override fun displayOn(imageView: ImageView) {
                //noinspection ConstantConditions
				val bitmap = ContextCompat.getDrawable(imageView.context, placeCategory.imageResource)!!
                        .mutate()
                bitmap.clearColorFilter()
                imageView.setImageDrawable(bitmap)
            }
        }
        class Isotype(val bitmap: Bitmap) : ForegroundDrawable() {
            override fun displayOn(imageView: ImageView) {
                imageView.setImageBitmap(bitmap)
            }
        }
        object Generic : ForegroundDrawable() {
            override fun displayOn(imageView: ImageView) {
                imageView.setImageResource(R.drawable.ic_lugares_accesibles)
            }
        }
        abstract fun displayOn(imageView: ImageView)
    }

    override val desiredHeightDp = if (enabled) 52f else 42f

    override val view: View by lazy {
        val view = LayoutInflater.from(context).inflate(R.layout.map_indoor_place_marker, null)
        val foregroundDrawableView = view.findViewById<ImageView>(R.id.foreground_drawable)
		foregroundDrawable.displayOn(foregroundDrawableView)
        view
    }
}
