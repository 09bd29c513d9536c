package com.melvinia.beacon.internal.presentation.ui.conversation

import android.os.Parcel
import android.os.Parcelable

/**
 * One thread of a conversation: its author, its HTML body, the article links in that body (URL to
 * article id) and its attachments.
 */
internal class ConversationItem(
    val id: String,
    val author: String,
    val html: String,
    val linkedArticles: Map<String, String>,
    val attachments: List<Attachment>
) : Parcelable {

    class Attachment(val name: String, val url: String) : Parcelable {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(name)
            dest.writeString(url)
        }

        override fun describeContents() = 0

        companion object CREATOR : Parcelable.Creator<Attachment> {
            override fun createFromParcel(source: Parcel) =
                Attachment(source.readString().orEmpty(), source.readString().orEmpty())

            override fun newArray(size: Int) = arrayOfNulls<Attachment>(size)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(author)
        dest.writeString(html)
        dest.writeStringList(linkedArticles.keys.toList())
        dest.writeStringList(linkedArticles.values.toList())
        dest.writeTypedList(attachments)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<ConversationItem> {
        override fun createFromParcel(source: Parcel): ConversationItem {
            val id = source.readString().orEmpty()
            val author = source.readString().orEmpty()
            val html = source.readString().orEmpty()
            val urls = source.createStringArrayList().orEmpty()
            val ids = source.createStringArrayList().orEmpty()
            val attachments = source.createTypedArrayList(Attachment).orEmpty()
            return ConversationItem(id, author, html, urls.zip(ids).toMap(), attachments)
        }

        override fun newArray(size: Int) = arrayOfNulls<ConversationItem>(size)
    }
}
