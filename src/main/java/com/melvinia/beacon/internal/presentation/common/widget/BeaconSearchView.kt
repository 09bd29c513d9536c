package com.melvinia.beacon.internal.presentation.common.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import com.melvinia.beacon.ui.R

/** Search box with a clear button at its end while it holds text; the button empties it. */
internal class BeaconSearchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatEditText(context, attrs) {

    private var onClear: () -> Unit = {}

    fun setOnClearListener(listener: () -> Unit) {
        onClear = listener
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        // Also runs inside the super constructor, where the text is still empty.
        val icon = if (text.isNullOrEmpty()) null else ContextCompat.getDrawable(context, R.drawable.hs_beacon_ic_search_clear)
        setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, icon, null)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val onIcon = if (layoutDirection == LAYOUT_DIRECTION_RTL) event.x <= totalPaddingEnd else event.x >= width - totalPaddingEnd
        if (compoundDrawablesRelative[2] != null && onIcon) {
            if (event.action == MotionEvent.ACTION_UP) {
                setText("")
                onClear()
            }
            return true
        }
        return super.onTouchEvent(event)
    }
}
