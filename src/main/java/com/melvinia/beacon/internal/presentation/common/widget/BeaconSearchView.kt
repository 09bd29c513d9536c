/*
 * A text field that shows a clear icon at its end while it holds text. A tap released on that icon
 * empties the field and calls the clear listener.
 */
package com.melvinia.beacon.internal.presentation.common.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import com.melvinia.beacon.ui.R

internal class BeaconSearchView(
    context: Context,
    attrs: AttributeSet?
) : AppCompatEditText(context, attrs) {

    private var onClear: () -> Unit = {}

    fun setOnClearListener(listener: () -> Unit) {
        onClear = listener
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        // Null removes the icon, which also switches off the icon handling in onTouchEvent.
        val icon = if (text.isNullOrEmpty()) null else ContextCompat.getDrawable(context, R.drawable.hs_beacon_ic_search_clear)
        setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, icon, null)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The end is on the left in RTL. E.g. in LTR with width 400 px and totalPaddingEnd 48 px,
        // touches at x ≥ 352 hit the icon.
        val onIcon = if (layoutDirection == LAYOUT_DIRECTION_RTL) event.x <= totalPaddingEnd else event.x >= width - totalPaddingEnd
        if (compoundDrawablesRelative[2] != null && onIcon) {
            if (event.action == MotionEvent.ACTION_UP) {
                setText("")
                onClear()
            }
            // Every event in the icon area is consumed, so touching the icon does not move the
            // cursor.
            return true
        }
        return super.onTouchEvent(event)
    }
}
