/*
 * Spaces a list's rows: the first row gets its own top margin, every other row a fixed gap above
 * it, and the last row its own bottom margin.
 */
package com.melvinia.beacon.internal.presentation.common.widget

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.RecyclerView

internal class ListPaddingDecoration(
    context: Context,
    @DimenRes itemGap: Int,
    @DimenRes firstItemTopMargin: Int,
    @DimenRes lastItemBottomMargin: Int
) : RecyclerView.ItemDecoration() {

    /**
     * Dimension resources are resolved to pixels once, at construction.
     */
    private val gap = context.resources.getDimensionPixelSize(itemGap)
    private val firstTop = context.resources.getDimensionPixelSize(firstItemTopMargin)
    private val lastBottom = context.resources.getDimensionPixelSize(lastItemBottomMargin)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // Rows without an adapter position keep outRect as passed in.
        if (position == RecyclerView.NO_POSITION) return
        outRect.top = if (position == 0) firstTop else gap
        // E.g. with 3 rows, row 0 gets firstTop, row 1 gets gap, and row 2 gets gap and
        // lastBottom. A single row gets both firstTop and lastBottom.
        outRect.bottom = if (position == state.itemCount - 1) lastBottom else 0
    }
}
