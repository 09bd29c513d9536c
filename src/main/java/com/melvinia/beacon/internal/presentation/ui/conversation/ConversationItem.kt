/*
 * Holds one conversation thread and writes it to and reads it from a Parcel. Map keys and values,
 * and attachment names and URLs, go out as separate parallel string lists.
 */
package com.melvinia.beacon.internal.presentation.ui.conversation

import android.os.Parcel
import android.os.Parcelable

internal class ConversationItem(
    val id: String,
    val author: String,
    val html: String,
    val linkedArticles: Map<String, String>,
    val attachments: List<Attachment>
) : Parcelable {

    class Attachment(val name: String, val url: String)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(author)
        dest.writeString(html)
        /**
         * Keys and values are written as two lists, in the order the map yields them, and rebuilt
         * by pairing them up.
         */
        dest.writeStringList(linkedArticles.keys.toList())
        dest.writeStringList(linkedArticles.values.toList())
        dest.writeStringList(attachments.map { it.name })
        dest.writeStringList(attachments.map { it.url })
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<ConversationItem> {
        override fun createFromParcel(source: Parcel): ConversationItem {
            val id = source.readString().orEmpty()
            val author = source.readString().orEmpty()
            val html = source.readString().orEmpty()
            // The read order must match the write order exactly; a null list becomes empty.
            val urls = source.createStringArrayList().orEmpty()
            val ids = source.createStringArrayList().orEmpty()
            val names = source.createStringArrayList().orEmpty()
            val attachmentUrls = source.createStringArrayList().orEmpty()
            // zip stops at the shorter list, so unequal lists lose their extra entries.
            return ConversationItem(id, author, html, urls.zip(ids).toMap(), names.zip(attachmentUrls, ::Attachment))
        }

        override fun newArray(size: Int) = arrayOfNulls<ConversationItem>(size)
    }
}
