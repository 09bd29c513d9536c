/*
 * A picked file with its name, MIME type, source URI string and size. Images and videos are told
 * apart only by the MIME type prefix, and the URI string is parsed again on each call.
 */
package com.melvinia.beacon.core.domain.model.attachment

import android.net.Uri

class Attachment(
    private val fileName: String,
    private val mimeType: String,
    private val originalUri: String,
    private val fileData: FileData
) {
    class FileData(private val size: Long) {
        fun size() = size
    }

    fun fileName() = fileName

    fun fileData() = fileData

    fun isImage() = mimeType.startsWith("image/")

    fun isVideo() = mimeType.startsWith("video/")

    fun getOriginalUriAsUri(): Uri = Uri.parse(originalUri)
}
