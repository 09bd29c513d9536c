/*
 * Asks for the next page when a linear list is scrolled to within five rows of its end. It then
 * blocks further requests until the caller clears the loading flag or resets.
 */
package com.melvinia.beacon.internal.presentation.common.recyclerview

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

internal abstract class MoreItemsScrollListener(
    private val layoutManager: LinearLayoutManager
) : RecyclerView.OnScrollListener() {

    private var page = 1
    private var loading = false
    private var moreItems = true

    abstract fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView)

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val itemCount = layoutManager.itemCount
        // E.g. 20 items with last visible row 15: 15 + 5 ≥ 20 triggers, page goes from 1 to 2, and
        // onLoadMore gets 2. Nothing fires while loading, or after setNoMoreItems.
        if (!loading && moreItems && layoutManager.findLastVisibleItemPosition() + THRESHOLD >= itemCount) {
            page++
            loading = true
            onLoadMore(page, itemCount, recyclerView)
        }
    }

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    /** A fresh load of the first page has started: paging starts over. */
    fun onRequestStarted() = reset()

    fun reset() {
        page = 1
        loading = false
        moreItems = true
    }

    fun setNoMoreItems() {
        moreItems = false
    }

    fun disable() = setNoMoreItems()

    /**
     * Leaves page as it is, unlike reset.
     */
    fun enable() {
        moreItems = true
        loading = false
    }

    private companion object {
        const val THRESHOLD = 5
    }
}
