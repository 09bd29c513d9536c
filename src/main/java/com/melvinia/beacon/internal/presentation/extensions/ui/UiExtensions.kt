package com.melvinia.beacon.internal.presentation.extensions.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.Button
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.Snackbar
import com.melvinia.beacon.internal.presentation.common.BeaconColors
import com.melvinia.beacon.internal.presentation.extensions.view.hide as hideGone
import com.melvinia.beacon.internal.presentation.extensions.view.invisible as makeInvisible
import com.melvinia.beacon.internal.presentation.extensions.view.setVisible as setShown
import com.melvinia.beacon.internal.presentation.extensions.view.show as makeVisible
import com.melvinia.beacon.internal.presentation.extensions.views.applyBeaconColors

// Visibility: the same helpers as extensions.view

internal fun View.show() = makeVisible()

internal fun View.hide() = hideGone()

internal fun View.invisible() = makeInvisible()

internal fun View.showView() = makeVisible()

internal fun View.hideView() = hideGone()

internal fun View.setVisible(visible: Boolean) = setShown(visible)

/** Empties a text view before hiding it; any other view is only hidden. */
internal fun View.clearAndHide() {
    if (this is TextView) text = ""
    hideGone()
}

// Theme

internal fun Button.applyTheme(themeProvider: BeaconColors) = applyBeaconColors(themeProvider)

internal fun TextView.applyTitleTheme(config: BeaconColors) = setTextColor(config.textColor)

internal fun TextView.applySubtitleTheme(config: BeaconColors) =
    setTextColor(ColorUtils.setAlphaComponent(config.textColor, 0xB3))

internal fun AppBarLayout.expand() = setExpanded(true, true)

internal fun AppBarLayout.collapse() = setExpanded(false, true)

// Messages

internal fun View.showSnackbar(message: String) = Snackbar.make(this, message, Snackbar.LENGTH_LONG).show()

/** A short message about this view's content, shown as a snackbar. */
internal fun View.showEmptyMessage(message: String) = showSnackbar(message)

// Activities and files

internal fun Activity.closeWithResult(resultCode: Int) {
    setResult(resultCode)
    finish()
}

internal fun Activity.getExtraString(key: String): String = intent.getStringExtra(key) ?: ""

internal fun Activity.openFilePicker() {
    val intent = Intent(Intent.ACTION_GET_CONTENT)
        .setType("*/*")
        .addCategory(Intent.CATEGORY_OPENABLE)
    startActivityForResult(intent, FILE_PICKER_REQUEST)
}

/** Opens the file in a viewer app; a failure (e.g. no app for the type) goes to onError. */
internal fun Context.openFile(uri: Uri, onError: (Throwable) -> Unit = {}) {
    val type = contentResolver.getType(uri)
        ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()))
    try {
        startActivity(
            Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, type)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        )
    } catch (e: Exception) {
        onError(e)
    }
}

private const val FILE_PICKER_REQUEST = 1009
