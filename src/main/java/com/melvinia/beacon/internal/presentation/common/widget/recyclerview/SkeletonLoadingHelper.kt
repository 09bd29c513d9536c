/*
 * Covers a RecyclerView with placeholder bars in the skeleton color while loading, by adding a
 * drawing decoration; removing it reveals the list.
 */
package com.melvinia.beacon.internal.presentation.common.widget.recyclerview

import android.graphics.Canvas
import android.graphics.Paint
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.melvinia.beacon.internal.presentation.extensions.view.dpToPx
import com.melvinia.beacon.ui.R

internal class SkeletonLoadingHelper(private val recyclerView: RecyclerView) {

    private var showing = false

    private val placeholder = object : RecyclerView.ItemDecoration() {
        private val background = ContextCompat.getColor(recyclerView.context, R.color.hs_beacon_background)
        private val paint = Paint().apply {
            color = ContextCompat.getColor(recyclerView.context, R.color.hs_beacon_skeleton)
        }

        override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            // Filling with the background color first hides the rows that sit under the bars.
            c.drawColor(background)
            val margin = 16.dpToPx().toFloat()
            val row = 64.dpToPx().toFloat()
            var top = margin
            // In dp, bars start at 16, 96, 176 and so on (64 high, 16 apart) until a top reaches
            // the list height; the last bar may be cut off.
            while (top < parent.height) {
                c.drawRect(margin, top, parent.width - margin, top + row, paint)
                top += row + margin
            }
        }
    }

    fun show() {
        // The flag keeps the decoration from being added twice or removed when absent.
        if (showing) return
        showing = true
        recyclerView.addItemDecoration(placeholder)
    }

    fun hide() {
        if (!showing) return
        showing = false
        recyclerView.removeItemDecoration(placeholder)
    }
}
