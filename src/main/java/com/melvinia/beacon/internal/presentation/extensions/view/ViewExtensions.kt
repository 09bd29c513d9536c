/*
 * View helpers for visibility and fades, margins, dp conversion, debounced clicks, colors,
 * animated drawables, image loading, keyboard hiding and editor actions. A hidden view here is
 * always GONE.
 */
package com.melvinia.beacon.internal.presentation.extensions.view

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Animatable
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EdgeEffect
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView
import com.melvinia.beacon.internal.presentation.common.BeaconColors
import com.melvinia.beacon.internal.presentation.common.ClickDebouncer
import com.melvinia.beacon.internal.presentation.common.ImageLoader
import com.melvinia.beacon.internal.presentation.common.widget.BeaconImageListener
import kotlin.math.roundToInt

internal fun View.show() {
    visibility = View.VISIBLE
}

internal fun View.hide() {
    visibility = View.GONE
}

internal fun View.invisible() {
    visibility = View.INVISIBLE
}

/**
 * False hides with GONE, not INVISIBLE.
 */
internal fun View.setVisible(visible: Boolean) = if (visible) show() else hide()

internal fun View.animateVisibility(delay: Long = 0L, duration: Long = 300L) {
    // Alpha goes to 0 before the view is shown, so it fades in from transparent instead of
    // flashing.
    alpha = 0f
    show()
    animate().alpha(1f).setStartDelay(delay).setDuration(duration)
}

internal fun View.hideAnimated() {
    // Restoring alpha after hiding means a later show() is fully opaque.
    animate().alpha(0f).setStartDelay(0L).setDuration(200L).withEndAction {
        hide()
        alpha = 1f
    }
}

internal fun View.setMargins(top: Int? = null, bottom: Int? = null) {
    // Views whose params have no margins are left unchanged.
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.setMargins(
        params.leftMargin,
        top ?: params.topMargin,
        params.rightMargin,
        bottom ?: params.bottomMargin
    )
    // Reassigning the params makes the view lay out again.
    layoutParams = params
}

/**
 * Uses the system display density: at 2.75, 16 dp gives 44 px.
 */
internal fun Int.dpToPx() = (this * Resources.getSystem().displayMetrics.density).roundToInt()

internal fun View.setDebouncedClickListener(action: () -> Unit) {
    // One debouncer per call, so debouncing is per view and per listener.
    val debouncer = ClickDebouncer()
    setOnClickListener { debouncer.debounce(action) }
}

internal fun View.applyColors(colors: BeaconColors) = setBackgroundColor(colors.primaryColor)

internal fun RecyclerView.applyColors(colors: BeaconColors) {
    // Tints the overscroll glow with the primary color.
    edgeEffectFactory = object : RecyclerView.EdgeEffectFactory() {
        override fun createEdgeEffect(view: RecyclerView, direction: Int) =
            EdgeEffect(view.context).apply { color = colors.primaryColor }
    }
}

/**
 * Optionally swaps the drawable, then starts or stops it if it is Animatable; other drawables are
 * left alone.
 */
internal fun ImageView.animate(@DrawableRes drawableRes: Int? = null, shouldStart: Boolean) {
    drawableRes?.let { setImageResource(it) }
    (drawable as? Animatable)?.let { if (shouldStart) it.start() else it.stop() }
}

/**
 * Creates a new ImageLoader on each call.
 */
internal fun loadImage(view: ImageView, imageUrl: String, callback: BeaconImageListener) =
    ImageLoader(view).loadCached(imageUrl, callback::onSuccess, callback::onError)

internal fun View.hideKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(windowToken, 0)
}

internal fun EditText.moveCursorToEnd() = setSelection(text.length)

internal fun EditText.setCursorVisibilityListener(listener: (Boolean) -> Unit) {
    setOnFocusChangeListener { _, hasFocus -> listener(hasFocus) }
    // A click on an already focused field reports true again.
    setOnClickListener { listener(true) }
}

internal fun TextView.setupEditorAction(imeAction: Int, singleLine: Boolean, action: () -> Unit) {
    imeOptions = imeAction
    if (singleLine) setSingleLine()
    setOnEditorActionListener { _, actionId, event ->
        val handled = actionId == imeAction ||
            event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN
        if (handled) action()
        // Returning false lets other actions keep their default handling.
        handled
    }
}
