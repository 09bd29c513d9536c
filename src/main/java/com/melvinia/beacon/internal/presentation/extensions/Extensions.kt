/*
 * Small helpers for showing preview text, linking plain text, opening a local file and reading an
 * intent's data URI.
 */
package com.melvinia.beacon.internal.presentation.extensions

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.SpannableString
import android.text.util.Linkify
import android.widget.TextView
import com.melvinia.beacon.internal.presentation.extensions.ui.openFile
import com.melvinia.beacon.internal.presentation.extensions.view.show
import java.io.File

internal fun String.bindPreviewText(textView: TextView) {
    textView.text = this
    textView.show()
}

/**
 * A null string becomes empty. Only web URLs and email addresses become links, and no HTML is
 * parsed.
 */
internal fun String?.linkifyWithoutFromHtml(): CharSequence =
    SpannableString(orEmpty()).also { Linkify.addLinks(it, Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES) }

/**
 * Wraps the file in a file URI and delegates to Context.openFile.
 */
internal fun openFile(context: Context, file: File, onError: (Throwable) -> Unit) =
    context.openFile(Uri.fromFile(file), onError)

internal fun Intent?.getDataUri(): Uri? = this?.data
