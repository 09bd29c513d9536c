/*
 * More view helpers: a text-change hook, button coloring, focus with the cursor at the end, 250 ms
 * fades, showing the keyboard and a fullscreen check.
 */
package com.melvinia.beacon.internal.presentation.extensions.views

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import androidx.core.view.ViewCompat
import com.melvinia.beacon.internal.presentation.common.BeaconColors
import com.melvinia.beacon.internal.presentation.extensions.view.show

internal fun EditText.addEditableChangeListener(listener: (Editable) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        // Only after-change events reach the listener, which receives the live Editable.
        override fun afterTextChanged(s: Editable) = listener(s)
    })
}

internal fun Button.applyBeaconColors(colors: BeaconColors) {
    // Tints the button background with the primary color, then sets the text color.
    ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(colors.primaryColor))
    setTextColor(colors.textColor)
}

internal fun EditText.clearInputFocus() = clearFocus()

internal fun EditText.requestInputFocus() {
    requestFocus()
    // Moves the cursor to the end of the existing text.
    setSelection(text.length)
}

internal fun View.fadeIn() {
    alpha = 0f
    show()
    animate().alpha(1f).setDuration(FADE_MILLIS)
}

internal fun View.fadeOut(invisible: Boolean) {
    animate().alpha(0f).setDuration(FADE_MILLIS).withEndAction {
        // When invisible is true the view becomes INVISIBLE and keeps its layout space; otherwise
        // it becomes GONE. Alpha is reset so the next show is opaque.
        visibility = if (invisible) View.INVISIBLE else View.GONE
        alpha = 1f
    }
}

internal fun View.showKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

internal fun Activity.isActivityInFullscreen() =
    (window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0

private const val FADE_MILLIS = 250L
