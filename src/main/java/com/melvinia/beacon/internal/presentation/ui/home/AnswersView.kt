/*
 * A search bar above a paged article list, switching between a skeleton loading state, article
 * results, and an error or no-results message. The public setup must run before any other public
 * method, because it creates the adapter, scroll listener and skeleton helper that the other
 * methods use through lateinit fields. Searches reach the host through the onSearch callback from
 * two places: the keyboard search action, always with page 1, and the scroll listener, with the
 * page it asks for. Each show method hides either the recycler or the message view and shows the
 * other, and most reapply the app bar colors.
 */
package com.melvinia.beacon.internal.presentation.ui.home

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melvinia.beacon.core.di.koin.KoinAware
import com.melvinia.beacon.internal.domain.model.ArticleUI
import com.melvinia.beacon.internal.presentation.common.BeaconColors
import com.melvinia.beacon.internal.presentation.common.StringResolver
import com.melvinia.beacon.internal.presentation.common.recyclerview.MoreItemsScrollListener
import com.melvinia.beacon.internal.presentation.common.widget.BeaconErrorView.ErrorAction
import com.melvinia.beacon.internal.presentation.common.widget.BeaconErrorView.ErrorType
import com.melvinia.beacon.internal.presentation.common.widget.ListPaddingDecoration
import com.melvinia.beacon.internal.presentation.common.widget.recyclerview.SkeletonLoadingHelper
import com.melvinia.beacon.internal.presentation.extensions.view.animateVisibility
import com.melvinia.beacon.internal.presentation.extensions.view.applyColors
import com.melvinia.beacon.internal.presentation.extensions.view.hide
import com.melvinia.beacon.internal.presentation.extensions.view.hideAnimated
import com.melvinia.beacon.internal.presentation.extensions.view.hideKeyboard
import com.melvinia.beacon.internal.presentation.extensions.view.moveCursorToEnd
import com.melvinia.beacon.internal.presentation.extensions.view.setCursorVisibilityListener
import com.melvinia.beacon.internal.presentation.extensions.view.setupEditorAction
import com.melvinia.beacon.internal.presentation.extensions.view.show
import com.melvinia.beacon.ui.R
import kotlinx.android.synthetic.main.hs_beacon_view_answers.view.*
import kotlin.LazyThreadSafetyMode.NONE

class AnswersView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle), KoinAware {

    /**
     * Both helpers are fetched from Koin on first use with LazyThreadSafetyMode.NONE, so there is
     * no locking and they must only be read from one thread, here the UI thread.
     */
    private val stringResolver: StringResolver by lazy(NONE) { getKoin().get<StringResolver>() }
    private val colors: BeaconColors by lazy(NONE) { getKoin().get<BeaconColors>() }

    /**
     * Assigned only in setup; calling showArticles, clearArticles and similar methods earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var articleAdapter: HomeArticleAdapter

    private lateinit var moreItemsScrollListener: MoreItemsScrollListener
    private lateinit var skeletonLoadingHelper: SkeletonLoadingHelper

    /**
     * The layout is inflated into this view here, so the synthetic view references used by every
     * other method resolve only after this has run.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        View.inflate(context, R.layout.hs_beacon_view_answers, this)
        setSearchHint()
        applyAppBarColors()
    }

    private fun applyAppBarColors() {
        answersAppbarSearchContainer.applyColors(colors)
    }

    private fun setSearchHint() {
        answersSearchView.hint = stringResolver.searchHint()
    }

    /**
     * Resetting the scroll listener whenever a result or error arrives lets paging start over from
     * its initial state for the next list.
     */
    private fun hideLoading() {
        skeletonLoadingHelper.hide()
        moreItemsScrollListener.reset()
    }

    /**
     * The cursor starts hidden and afterwards follows whatever the visibility listener reports.
     */
    private fun setupSearchView(onSearch: (String, Int) -> Unit) {
        answersSearchView.isCursorVisible = false

        answersSearchView.setupEditorAction(EditorInfo.IME_ACTION_SEARCH, true) {
            onSearch(answersSearchView.text.toString(), 1)
            answersSearchView.hideKeyboard()
        }

        answersSearchView.setCursorVisibilityListener {
            answersSearchView.isCursorVisible = it
        }
    }

    /**
     * Puts the view into its loading state: the term is shown with the cursor at its end, and
     * skeleton placeholders fill the visible recycler while the message view is hidden.
     */
    fun setSearchTerm(searchTerm: String) {
        applyAppBarColors()

        answersSearchView.run {
            setText(searchTerm)
            moveCursorToEnd()
            show()
        }

        skeletonLoadingHelper.show()

        answersArticleRecycler.show()
        answersMessageView.hide()
    }

    fun showArticles(
        articles: List<ArticleUI>,
        animate: Boolean
    ) {
        applyAppBarColors()

        setSearchHint()

        answersArticleRecycler.show()
        answersMessageView.hide()
        hideLoading()

        articleAdapter.clear()

        // With animation, the search view fades in after 300 ms over 300 ms. The list is filled at
        // 400 ms, which is 100 ms into that fade, and then runs the fade-and-move-up layout
        // animation. Without animation, everything is set at once.
        if (animate) {

            answersSearchView.animateVisibility(
                delay = 300L,
                duration = 300L
            )

            answersArticleRecycler.postDelayed({
                articleAdapter.articles = articles
                answersArticleRecycler.scheduleLayoutAnimation()
            }, 400)
        } else {
            answersSearchView.show()
            articleAdapter.articles = articles
        }
    }

    /**
     * Used for later pages. It neither clears the adapter nor changes visibility; it only sets the
     * load-more footer flag, switches paging on or off, and assigns the list.
     */
    fun updateArticles(
        articles: List<ArticleUI>,
        hasMore: Boolean,
        showLoadMore: Boolean
    ) {
        articleAdapter.setLoadMore(showLoadMore)

        // When hasMore is false, paging is disabled, so scrolling to the end no longer calls
        // onSearch.
        if (!hasMore) {
            moreItemsScrollListener.disable()
        } else {
            moreItemsScrollListener.enable()
        }

        articleAdapter.articles = articles
    }

    fun showArticleResults(
        articles: List<ArticleUI>,
        hasMore: Boolean,
        showLoadMore: Boolean,
        animateSearch: Boolean
    ) {
        applyAppBarColors()
        answersMessageView.hide()

        if (animateSearch) {
            answersSearchView.animateVisibility(
                delay = 300L,
                duration = 300L
            )
        } else {
            answersSearchView.show()
        }

        answersArticleRecycler.show()

        hideLoading()

        articleAdapter.clear()

        // This method only ever disables the listener and never enables it. The load-more item is
        // added only when there are no more pages and showLoadMore is true.
        if (!hasMore) {
            moreItemsScrollListener.disable()
            if (showLoadMore) articleAdapter.showLoadMore()
        }

        articleAdapter.articles = articles
    }

    /**
     * The recycler is hidden and the message view shows a general error whose action button calls
     * retry.
     */
    fun showError(retry: () -> Unit) {
        answersArticleRecycler.hide()
        hideLoading()

        answersMessageView.setErrorType(
            ErrorType.GeneralError(
                title = stringResolver.answersMessageTitle(),
                message = stringResolver.errorMessage(),
                errorAction = ErrorAction(action = { retry() })
            )
        ).show()
    }

    fun setup(
        onSearch: (String, Int) -> Unit,
        onSearchTextCleared: () -> Unit,
        articleClick: (ArticleUI) -> Unit,
        getInTouchClick: () -> Unit,
    ) {
        setupSearchView(onSearch)

        val layoutManager = LinearLayoutManager(context)

        // onLoadMore ignores totalItemsCount and forwards only the page. An empty or
        // whitespace-only search field sends no request.
        moreItemsScrollListener = object : MoreItemsScrollListener(layoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                val searchTerm = answersSearchView.text.toString()

                if (searchTerm.isNotBlank()) {
                    onSearch(searchTerm, page)
                }
            }
        }

        articleAdapter = HomeArticleAdapter(
            itemClick = articleClick,
            footerClick = getInTouchClick
        )

        // The skeleton helper is created last, once the adapter, layout manager, decoration and
        // layout animation are in place on the recycler.
        answersArticleRecycler.apply {
            adapter = articleAdapter
            this.layoutManager = layoutManager
            addItemDecoration(
                ListPaddingDecoration(
                    context,
                    R.dimen.hs_beacon_card_list_item_gap,
                    R.dimen.hs_beacon_card_list_first_item_top_margin,
                    R.dimen.hs_beacon_card_list_last_item_bottom_margin
                )
            )

            applyColors(colors)
            addOnScrollListener(moreItemsScrollListener)

            layoutAnimation = AnimationUtils.loadLayoutAnimation(
                context,
                R.anim.hs_beacon_layout_animation_fade_in_and_move_up
            )

            skeletonLoadingHelper = SkeletonLoadingHelper(this)
        }

        answersSearchView.setOnClearListener { onSearchTextCleared() }
    }

    fun showNoResults(
        withAction: Boolean,
        gotoAsk: () -> Unit
    ) {
        applyAppBarColors()

        answersSearchView.show()
        articleAdapter.clear()

        answersArticleRecycler.hideAnimated()
        hideLoading()

        // With the action, the message joins three strings with single spaces. For example, "No
        // results", "Try again" and "Ask" become "No results Try again Ask", and the ask label is
        // also used as the button text.
        val noResultsErrorType = if (withAction) {
            ErrorType.NoResults(
                title = stringResolver.answersMessageTitle(),
                message = stringResolver.noResultsMessage() + " " + stringResolver.noResultsSuggestion()
                        + " " + stringResolver.askActionLabel(),
                errorAction = ErrorAction(
                    actionText = stringResolver.askActionLabel(),
                    action = { gotoAsk() }
                )
            )
        } else {
            ErrorType.NoResults(
                title = stringResolver.answersMessageTitle(),
                message = stringResolver.noResultsMessage()
            )
        }

        // The message view fades in over 500 ms while the recycler is hidden with an animation.
        answersMessageView.setErrorType(noResultsErrorType).animateVisibility(duration = 500L)
    }

    /**
     * Resets the adapter, which differs from resetArticles below: that one only turns the
     * load-more item off and keeps the current articles.
     */
    fun clearArticles() {
        articleAdapter.reset()
    }

    fun resetArticles() {
        articleAdapter.setLoadMore(false)
    }
}
