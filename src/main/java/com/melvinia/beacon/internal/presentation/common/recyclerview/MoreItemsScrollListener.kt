package com.melvinia.beacon.internal.presentation.common.recyclerview

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Asks for the next page when the last visible row comes within THRESHOLD rows of the end. Page 1
 * is the one already shown, so the first request is for page 2. A request marks the listener as
 * loading until setLoading(false), enable() or reset().
 */
internal abstract class MoreItemsScrollListener(
    private val layoutManager: LinearLayoutManager
) : RecyclerView.OnScrollListener() {

    private var page = 1
    private var loading = false
    private var moreItems = true

    abstract fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView)

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val itemCount = layoutManager.itemCount
        if (!loading && moreItems && layoutManager.findLastVisibleItemPosition() + THRESHOLD >= itemCount) {
            page++
            loading = true
            onLoadMore(page, itemCount, recyclerView)
        }
    }

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    fun onRequestStarted() = setLoading(true)

    fun reset() {
        page = 1
        loading = false
        moreItems = true
    }

    fun setNoMoreItems() {
        moreItems = false
    }

    fun disable() = setNoMoreItems()

    fun enable() {
        moreItems = true
        loading = false
    }

    private companion object {
        const val THRESHOLD = 5
    }
}
