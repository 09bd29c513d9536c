/*
 * Helpers for hiding and theming views, toggling an app bar, showing a snackbar, finishing an
 * activity with a result, and picking or opening files through intents.
 */
package com.melvinia.beacon.internal.presentation.extensions.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.Snackbar
import com.melvinia.beacon.internal.presentation.common.BeaconColors
import com.melvinia.beacon.internal.presentation.extensions.view.hide

internal fun View.clearAndHide() {
    // Only TextViews lose their text; every view is set to GONE.
    if (this is TextView) text = ""
    hide()
}

internal fun TextView.applyTitleTheme(config: BeaconColors) = setTextColor(config.textColor)

internal fun TextView.applySubtitleTheme(config: BeaconColors) =
    setTextColor(ColorUtils.setAlphaComponent(config.textColor, 0xB3))

internal fun AppBarLayout.expand() = setExpanded(true, true)

internal fun AppBarLayout.collapse() = setExpanded(false, true)

internal fun View.showSnackbar(message: String) = Snackbar.make(this, message, Snackbar.LENGTH_LONG).show()

internal fun Activity.closeWithResult(resultCode: Int) {
    setResult(resultCode)
    finish()
}

/**
 * A missing extra yields an empty string.
 */
internal fun Activity.getExtraString(key: String) = intent.getStringExtra(key) ?: ""

/**
 * Accepts any MIME type but only openable content; the result arrives with FILE_PICKER_REQUEST as
 * its request code.
 */
internal fun Activity.openFilePicker() = startActivityForResult(
    Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE),
    FILE_PICKER_REQUEST
)

internal fun Context.openFile(uri: Uri, onError: (Throwable) -> Unit = {}) {
    // The MIME type comes from the content resolver, or else from the URI's extension; it may
    // still be null.
    val type = contentResolver.getType(uri)
        ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()))
    try {
        startActivity(
            Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, type)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        )
    } catch (e: Exception) {
        // Failures to start a viewer, such as no matching app, go to onError; the default ignores
        // them.
        onError(e)
    }
}

internal const val FILE_PICKER_REQUEST = 1009
