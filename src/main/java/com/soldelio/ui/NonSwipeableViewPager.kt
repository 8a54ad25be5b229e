/*
 * Returning false from onInterceptTouchEvent means the pager never takes touches away from its
 * pages. Returning false from onTouchEvent means it never handles a drag itself, so all touches
 * stay with the page views.
 */
package com.soldelio.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager whose pages change only through code (tabs, setCurrentItem); swipe gestures are
 * ignored so a horizontal drag inside a page is not taken for a page change.
 */
class NonSwipeableViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean = false

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean = false
}
