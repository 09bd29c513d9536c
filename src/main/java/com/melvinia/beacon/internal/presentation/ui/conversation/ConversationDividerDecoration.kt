/*
 * Draws a thin divider under each visible conversation row except the one at adapter position 0.
 * The line spans the list's width minus its padding and an adjustable horizontal inset.
 */
package com.melvinia.beacon.internal.presentation.ui.conversation

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melvinia.beacon.ui.R

internal class ConversationDividerDecoration(
    private val recyclerView: RecyclerView,
    context: Context,
    activity: Activity,
    private val layoutManager: LinearLayoutManager
) : RecyclerView.ItemDecoration() {

    /**
     * A stroke width of one display density gives a line about one dp thick.
     */
    private val paint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.hs_beacon_conversation_divider)
        strokeWidth = context.resources.displayMetrics.density
    }
    private var horizontalSpacing = 0

    fun setHorizontalSpacing(px: Int) {
        horizontalSpacing = px
        // Forces the dividers to be redrawn with the new inset.
        recyclerView.invalidateItemDecorations()
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until layoutManager.childCount) {
            val child = layoutManager.getChildAt(i) ?: continue
            // Skips the first row and any child with no adapter position, which RecyclerView
            // reports as -1.
            if (parent.getChildAdapterPosition(child) <= 0) continue
            // Adding translationY keeps the line under a row while it is animating.
            val y = child.bottom + child.translationY
            c.drawLine(
                (parent.paddingLeft + horizontalSpacing).toFloat(), y,
                (parent.width - parent.paddingRight - horizontalSpacing).toFloat(), y, paint
            )
        }
    }
}
