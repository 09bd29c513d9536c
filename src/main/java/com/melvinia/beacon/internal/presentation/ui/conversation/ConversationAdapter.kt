/*
 * Shows a conversation's threads in a RecyclerView, followed by an optional text header row placed
 * after all thread rows. The owner feeds rows through submitList, addItems and updateItems, which
 * send RecyclerView only the change notices each edit needs; submitList and addItems also report
 * the rows they added to onItemsRendered. Each thread row turns its HTML into styled text, makes
 * links to known articles call onArticleClick, and lists attachments as tappable text views.
 */
package com.melvinia.beacon.internal.presentation.ui.conversation

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.melvinia.beacon.internal.presentation.common.StringResolver
import com.melvinia.beacon.internal.presentation.extensions.view.dpToPx
import com.melvinia.beacon.ui.R

internal class ConversationAdapter(
    private val conversationId: String,
    private val onAttachmentClick: (ConversationItem.Attachment, String) -> Unit,
    private val onItemsRendered: (Int, List<ConversationItem>) -> Unit,
    stringResolver: StringResolver,
    private val onArticleClick: (String, Map<String, String>) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backs every thread row; positions 0 to size-1 are threads, so any edit must go through the
     * methods below to keep RecyclerView's notices in step.
     */
    val items = ArrayList<ConversationItem>()

    /**
     * Setting it, null included, redraws every row, since it adds or removes the trailing header
     * row.
     */
    var header: String? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * For example, 5 threads with a header give 6 rows; with a null header, 5.
     */
    override fun getItemCount() = items.size + if (header == null) 0 else 1

    /**
     * The only position not below items.size is the last one, so the header always sits after the
     * threads.
     */
    override fun getItemViewType(position: Int) = if (position < items.size) THREAD else HEADER

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == THREAD) {
            ThreadHolder(LayoutInflater.from(parent.context).inflate(R.layout.hs_beacon_item_conversation_thread, parent, false))
        } else {
            // The header row is a plain TextView built in code, with no layout file.
            object : RecyclerView.ViewHolder(TextView(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                setPadding(16.dpToPx(), 16.dpToPx(), 16.dpToPx(), 8.dpToPx())
                textSize = 20f
            }) {}
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ThreadHolder) holder.bind(items[position]) else (holder.itemView as TextView).text = header
    }

    /**
     * Replaces all rows and reports the whole list as rendered from position 0.
     */
    fun submitList(list: List<ConversationItem>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
        onItemsRendered(0, list)
    }

    /**
     * Appends after the current rows: with 20 rows, adding 10 notifies positions 20 to 29 and
     * reports start 20.
     */
    fun addItems(list: List<ConversationItem>) {
        val start = items.size
        items.addAll(list)
        notifyItemRangeInserted(start, list.size)
        onItemsRendered(start, list)
    }

    /**
     * Swaps in each item whose object differs by identity from the one at the same position; items
     * that would land past the end are dropped rather than appended.
     */
    fun updateItems(position: Int, list: List<ConversationItem>) {
        list.forEachIndexed { i, item ->
            if (position + i < items.size && items[position + i] !== item) {
                items[position + i] = item
                notifyItemChanged(position + i)
            }
        }
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    /**
     * Clears the rows without its own notice; the header setter's full refresh covers both
     * changes.
     */
    fun reset() {
        items.clear()
        header = null
    }

    private fun linkArticles(item: ConversationItem): CharSequence {
        val text = SpannableStringBuilder(HtmlCompat.fromHtml(item.html, HtmlCompat.FROM_HTML_MODE_COMPACT))
        // Only links whose URL is a key of linkedArticles become article clicks; every other link
        // keeps its URLSpan and opens as a plain URL.
        text.getSpans(0, text.length, URLSpan::class.java).filter { it.url in item.linkedArticles }.forEach { span ->
            val start = text.getSpanStart(span)
            val end = text.getSpanEnd(span)
            text.removeSpan(span)
            text.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) = onArticleClick(span.url, item.linkedArticles)
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // Drops trailing whitespace, such as the line breaks fromHtml leaves after a closing
        // paragraph.
        return text.trimEnd()
    }

    private inner class ThreadHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val author: TextView = view.findViewById(R.id.conversationThreadAuthor)
        private val body: TextView = view.findViewById(R.id.conversationThreadText)
        private val attachments: LinearLayout = view.findViewById(R.id.conversationThreadAttachments)

        init {
            // Set once per holder, so the ClickableSpan and URLSpan links in the body respond to
            // taps.
            body.movementMethod = LinkMovementMethod.getInstance()
        }

        fun bind(item: ConversationItem) {
            author.text = item.author
            body.text = linkArticles(item)
            // Holders are reused, so attachment views from the previous item are removed before
            // the new ones are added.
            attachments.removeAllViews()
            item.attachments.forEach { attachment ->
                attachments.addView(TextView(itemView.context).apply {
                    text = attachment.name
                    // Attachment names take the body's link colour so they look tappable.
                    setTextColor(body.linkTextColors)
                    setPadding(0, 8.dpToPx(), 0, 8.dpToPx())
                    setOnClickListener { onAttachmentClick(attachment, conversationId) }
                })
            }
        }
    }

    private companion object {
        const val THREAD = 0
        const val HEADER = 1
    }
}
