/*
 * A text view that reports itself to accessibility services as a Button. It shows a hand pointer
 * when it is clickable and enabled and no pointer icon was set explicitly.
 */
package com.soldelio.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.PointerIcon
import android.widget.Button

import androidx.appcompat.widget.AppCompatTextView

class AutoResizeButton : AppCompatTextView {
  constructor(context: Context) : super(context)

  constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
  constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs,
      defStyleAttr)

  override fun getAccessibilityClassName(): CharSequence = Button::class.java.name

  override fun onResolvePointerIcon(event: MotionEvent, pointerIndex: Int): PointerIcon {
    if (pointerIcon == null && isClickable && isEnabled) {
      return PointerIcon.getSystemIcon(context, PointerIcon.TYPE_HAND)
    }
    // An explicitly set icon, or a disabled or unclickable state, falls through to default
    // resolution.
    return super.onResolvePointerIcon(event, pointerIndex)
  }
}
