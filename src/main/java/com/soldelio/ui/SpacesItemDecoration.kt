/*
 * Computes grid item offsets so that spanCount columns share equal spacing, with or without
 * spacing on the outer edges.
 */
package com.soldelio.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpacesItemDecoration(
    private val spanCount: Int,
    private val spacing: Int,
    private val includeEdge: Boolean
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect, view: View, parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view) // item position
        val column = position % spanCount // item column
        if (includeEdge) {
            // Neighbouring right and left shares add up to spacing. With spanCount 3 and spacing
            // 30, the left/right offsets are 30/10 for column 0, 20/20 for column 1 and 10/30 for
            // column 2.
            outRect.left =
                spacing - column * spacing / spanCount
            outRect.right =
                (column + 1) * spacing / spanCount
            if (position < spanCount) { // top edge
                outRect.top = spacing
            }
            outRect.bottom = spacing // item bottom
        } else {
            // The outer sides get zero. With spanCount 3 and spacing 30, the left/right offsets
            // are 0/20 for column 0, 10/10 for column 1 and 20/0 for column 2.
            outRect.left =
                column * spacing / spanCount
            outRect.right =
                spacing - (column + 1) * spacing / spanCount
            if (position >= spanCount) {
                outRect.top = spacing // item top
            }
        }
    }
}
