/*
 * Backs a RecyclerView of articles followed by up to two extra rows: an optional load-more row and
 * a footer that is always present. Subclasses supply the item and footer layouts and holders. The
 * adapter maps each position to one of three view types and binds articles with the click
 * callback. Changing the articles or the load-more flag redraws the whole list.
 */
package com.melvinia.beacon.internal.presentation.common.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.melvinia.beacon.ui.R

abstract class ArticleAdapter<T>(private val itemClick: (T) -> Unit) :
    RecyclerView.Adapter<ArticleAdapter.BaseViewHolder>() {

    /**
     * Assigning a new list redraws every row; there is no diffing.
     */
    var articles: List<T> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    private var loadMore = false

    @LayoutRes
    abstract fun getItemLayout(): Int

    @LayoutRes
    abstract fun getFooterLayout(): Int

    abstract fun createItemViewHolder(parent: ViewGroup): ItemViewHolder<T>

    abstract fun createFooterViewHolder(parent: ViewGroup): BaseViewHolder

    fun clear() {
        articles = emptyList()
    }

    fun setLoadMore(show: Boolean) {
        // Skips the redraw when the flag is unchanged.
        if (loadMore == show) return
        loadMore = show
        notifyDataSetChanged()
    }

    fun showLoadMore() = setLoadMore(true)

    fun reset() {
        // The flag is set directly, so the only redraw is the one clear() triggers through the
        // articles setter.
        loadMore = false
        clear()
    }

    /**
     * E.g. 3 articles with loadMore on gives 5 rows: items at 0–2, load-more at 3 and footer at 4.
     * With it off there are 4 rows and the footer is at 3. An empty list still shows the footer.
     */
    override fun getItemCount() = articles.size + (if (loadMore) 2 else 1)

    override fun getItemViewType(position: Int) = when {
        position < articles.size -> TYPE_ITEM
        loadMore && position == articles.size -> TYPE_LOAD_MORE
        else -> TYPE_FOOTER
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder = when (viewType) {
        TYPE_ITEM -> createItemViewHolder(parent)
        TYPE_LOAD_MORE -> BaseViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.hs_beacon_item_load_more, parent, false)
        )
        else -> createFooterViewHolder(parent)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // The cast holds because getItemViewType gives item positions TYPE_ITEM, and
        // onCreateViewHolder builds those through createItemViewHolder.
        if (position < articles.size) {
            (holder as ItemViewHolder<T>).bind(articles[position], itemClick)
        } else {
            holder.bind()
        }
    }

    open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        open fun bind() = Unit
    }

    abstract class ItemViewHolder<A>(view: View) : BaseViewHolder(view) {
        abstract fun bind(articleUI: A, itemClick: (A) -> Unit)
    }

    private companion object {
        const val TYPE_ITEM = 0
        const val TYPE_LOAD_MORE = 1
        const val TYPE_FOOTER = 2
    }
}
