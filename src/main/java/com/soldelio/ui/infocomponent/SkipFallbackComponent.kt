/*
 * A button that appears only during a tour when the place has no head multimedia, and lets the
 * user go to the next step or finish the tour. initialize decides whether the current step is the
 * last one, then swaps the top compound drawable and the text to match. It binds a click that
 * casts baseFragment to PlaceInfoFragment, so the owner must set baseFragment to that type before
 * any click. clear drops the place and fragment references.
 */
package com.soldelio.ui.infocomponent

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatButton
import com.soldelio.R
import com.soldelio.data.place.Place
import com.soldelio.data.web.Tour
import com.soldelio.lib.StyleUtils
import com.soldelio.ui.BaseLzFragment
import com.soldelio.ui.PlaceInfoFragment

/**
 * Fallback skip for if place has no multimedia.
 */
class SkipFallbackComponent(context: Context, attrs: AttributeSet) :
    AppCompatButton(context, attrs),
    PlaceInfoComponent {

  var place: Place? = null

  override var isProperty: Boolean = false
  override var baseFragment: BaseLzFragment? = null

  override fun initialize(
      place: Place,
      tour: Tour?,
      isTour: Boolean,
      stepPosition: Int
  ) {

    if (tour == null || place.headMultimedia != null) {
      visibility = View.GONE
      return
    }

    visibility = View.VISIBLE

    val tourEnds = if (isTour)
      // A tour compares against all steps; otherwise only steps with valid places count. For
      // example, if the last stepIndex is 4, a stepPosition of 4 ends the tour and 3 does not.
      // last() throws on an empty list.
      tour.steps.last().stepIndex <= stepPosition
    else
      tour.stepsWithValidPlaces.last().stepIndex <= stepPosition

    // Index 1 is the top drawable in the (left, top, right, bottom) array. Its bounds are reused
    // so the replacement keeps the same size, which means the layout must supply a top drawable.
    val oldLeft = compoundDrawables[1].bounds
    val newLeft = AppCompatResources.getDrawable(
        context,
        if (tourEnds) R.drawable.ic_entrada else R.drawable.ic_directions_walk_black_48dp
    )
    newLeft?.setBounds(oldLeft)
    newLeft?.setColorFilter(
        StyleUtils(context).highContrastPositiveColor(),
        PorterDuff.Mode.SRC_ATOP
    )
    // setCompoundDrawables, unlike the WithIntrinsicBounds variant, uses the bounds copied above.
    setCompoundDrawables(null, newLeft, null, null)

    setText(
        if (tourEnds)
          R.string.finish_tour
        else
          R.string.go_to_next
    )

    if (!tourEnds) {
      // The cast throws if baseFragment is null or is not a PlaceInfoFragment at click time.
      this.setOnClickListener { (baseFragment as PlaceInfoFragment).stepTourForwards() }
    } else {
      this.setOnClickListener { (baseFragment as PlaceInfoFragment).finishTour() }
    }
  }

  override fun clear() {
    place = null
    baseFragment = null
  }
}
