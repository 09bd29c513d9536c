/*
 * Shows a shadow view whenever a RecyclerView or NestedScrollView it listens to is scrolled away
 * from the top, and hides it at the top.
 */
package com.melvinia.beacon.internal.presentation.common.scroll

import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

internal class ScrollShadowListener(private val shadowView: View) :
    RecyclerView.OnScrollListener(), NestedScrollView.OnScrollChangeListener {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) =
        update(recyclerView.canScrollVertically(-1))

    override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) =
        update(scrollY > 0)

    private fun update(scrolled: Boolean) {
        // INVISIBLE keeps the shadow's layout space, so nothing shifts when it toggles.
        shadowView.visibility = if (scrolled) View.VISIBLE else View.INVISIBLE
    }
}
