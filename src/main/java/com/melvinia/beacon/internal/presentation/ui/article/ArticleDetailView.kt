/*
 * Renders one article's detail card and its current state: loading, loaded article, close error or
 * reload error. bind stores the item, position, docsOnly flag and callbacks, wires the close
 * button, then picks the state from the item's type. A loaded article goes into the web view; when
 * loading ends, either the reload error appears or the rating view is set up or hidden. Rating and
 * reload actions read the id from the stored article, so bind must run before any of them can
 * fire.
 */
package com.melvinia.beacon.internal.presentation.ui.article

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import com.melvinia.beacon.core.di.koin.KoinAware
import com.melvinia.beacon.internal.core.model.ArticleDetailsApi
import com.melvinia.beacon.internal.presentation.common.StringResolver
import com.melvinia.beacon.internal.presentation.common.widget.BeaconErrorView
import com.melvinia.beacon.internal.presentation.extensions.view.hide
import com.melvinia.beacon.internal.presentation.extensions.view.invisible
import com.melvinia.beacon.internal.presentation.extensions.view.setMargins
import com.melvinia.beacon.internal.presentation.extensions.view.setVisible
import com.melvinia.beacon.internal.presentation.extensions.view.show
import com.melvinia.beacon.internal.presentation.ui.article.rating.ArticleRatingView
import com.melvinia.beacon.ui.R

import kotlinx.android.synthetic.main.hs_beacon_article_details.view.*

import kotlin.properties.Delegates

import org.koin.core.inject

internal class ArticleDetailView
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), KoinAware {

    // Injected through Koin on first use, so string lookups only happen once an error or the
    // article's state needs them.
    private val stringResolver: StringResolver by inject()

    private lateinit var article: ArticleDetailItem
    private lateinit var clickHandlers: ArticleDetailItemClicks
    // Delegates.notNull throws if this is read before bind has set it.
    private var articlePos: Int by Delegates.notNull()
    private var docsOnly: Boolean by Delegates.notNull()

    // A getter, so it always returns the id of the article from the latest bind, and throws if
    // bind has not run yet.
    private val articleId get() = article.id

    init {
        inflate(context, R.layout.hs_beacon_article_details, this)
    }

    // region State views

    private fun showCloseError() {
        articleErrorView
            .setErrorType(
                BeaconErrorView.ErrorType.ArticleDetailError(
                    stringResolver.articleCloseErrorMessage(),
                    BeaconErrorView.ErrorAction(stringResolver.articleCloseErrorButton(), {
                        // Reuses the close button's listener from bind, so retrying calls
                        // closeClick with the bound position.
                        articleClose.performClick()
                    })
                )
            )
            .show()

        // Leaves the error view shown, since only the web view and the loading view change here.
        showWebView()
    }

    private fun showArticle(articleDetails: ArticleDetailsApi) {
        articleTitle.text = articleDetails.name

        articleWebView.load(
            article = articleDetails,
            linkClick = {
                clickHandlers.linkClick(it, articleDetails.allLinkedArticleUrls)
            },
            loadFinished = { error ->
                if (error) {
                    // A failed load switches to the reload error, whose action asks for the same
                    // article id again.
                    showReloadError()
                } else {
                    articleWebView.scrollTo(0, 0)

                    // No feedback left yet: offset the container and enable the rating buttons
                    if (articleDetails.deviceHasLeftFeedback == false) {
                        // The container starts 74 below its normal bottom margin (bottom = -74).
                        // resetRatingMargin then animates the margin back to 0.
                        articleContainer.setMargins(bottom = -ratingViewHiddenOffset)
                        bindRatingClicks()
                        resetRatingMargin()
                    } else {
                        // Also taken when deviceHasLeftFeedback is null, because only an explicit
                        // false enables rating.
                        ratingView.hide()
                    }

                    showWebView()
                }
            }
        )
    }

    private fun showReloadError() {
        articleErrorView
            .setErrorType(
                BeaconErrorView.ErrorType.ArticleDetailError(
                    stringResolver.articleReloadErrorMessage(),
                    BeaconErrorView.ErrorAction {
                        // Uses articleId at click time, so it follows the most recently bound
                        // article.
                        clickHandlers.reloadArticleClick(articleId)
                    }
                )
            )
            .show()

        showWebView()
    }

    private fun showWebView() {
        articleWebView.show()
        articleLoadingView.hide()
    }

    private fun showLoading() {
        // The error view is hidden only in this state, so a later Loading bind clears an earlier
        // error.
        articleWebView.invisible()
        articleErrorView.hide()
        articleLoadingView.show()
    }

    // endregion

    private fun bindRatingClicks() {
        // Each callback passes the current articleId to the matching handler in clickHandlers.
        ratingView.bind(docsOnly, ArticleRatingView.RatingClickListeners(
            positiveClick = {
                clickHandlers.positiveRatingClick(articleId)
            },
            negativeClick = {
                clickHandlers.negativeRatingClick(articleId)
            },
            keepSearchingClick = {
                clickHandlers.onKeepSearchingClick(articleId)
            },
            talkToUsClick = {
                clickHandlers.onTalkToUsClick(articleId)
            }
        ))
    }

    fun bind(
        article: ArticleDetailItem,
        articlePos: Int,
        docsOnly: Boolean,
        clickHandlers: ArticleDetailItemClicks
    ) {
        this.article = article
        this.articlePos = articlePos
        this.docsOnly = docsOnly
        this.clickHandlers = clickHandlers

        // Set on every bind so the rating view works with this card's container.
        ratingView.setContainer(articleContainer)

        // The lambda captures this call's articlePos, and a later bind replaces the listener.
        articleClose.setOnClickListener { clickHandlers.closeClick(articlePos) }

        // The whole card is hidden while loading.
        articleCardView.setVisible(article !is ArticleDetailItem.Loading)

        when (article) {
            is ArticleDetailItem.Article -> showArticle(article.details)
            is ArticleDetailItem.CloseError -> showCloseError()
            is ArticleDetailItem.ReloadError -> showReloadError()
            is ArticleDetailItem.Loading -> showLoading()
        }
    }

    // Also called from showArticle after the container has been offset.
    fun resetRatingMargin() {
        ratingView.marginAnimator().animate {
            articleContainer.setMargins(bottom = 0)
        }
    }

    fun clearRating() {
        ratingView.reset()
    }

    data class ArticleDetailItemClicks(
        val closeClick: (Int) -> Unit,
        val linkClick: (String, Map<String, String>) -> Unit,
        val relatedArticleClick: (String) -> Unit,
        val reloadArticleClick: (String) -> Unit,
        val positiveRatingClick: (String) -> Unit,
        val negativeRatingClick: (String) -> Unit,
        val onKeepSearchingClick: (String) -> Unit,
        val onTalkToUsClick: (String) -> Unit
    )

    companion object {
        /**
         * Matches the negative bottom margin applied in showArticle before the margin is animated
         * back to 0.
         */
        private const val ratingViewHiddenOffset = 74
    }
}
