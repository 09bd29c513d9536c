/*
 * Shows the home answers view, with suggested articles, search results, and a way to get in touch.
 * User actions become HomeAction dispatches to the presenter named "home", and renderState maps
 * each HomeState back onto the view. Articles open in ArticleActivity, or, for link articles,
 * through an ACTION_VIEW intent.
 */
package com.melvinia.beacon.internal.presentation.ui.home

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.melvinia.beacon.internal.domain.model.ArticleDocUI
import com.melvinia.beacon.internal.domain.model.ArticleLinkUI
import com.melvinia.beacon.internal.domain.model.ArticleUI
import com.melvinia.beacon.internal.presentation.common.BaseBeaconActivity
import com.melvinia.beacon.internal.presentation.mvi.legacy.LegacyPresenter
import com.melvinia.beacon.internal.presentation.mvi.legacy.LegacyViewState
import com.melvinia.beacon.internal.presentation.mvi.legacy.ViewEvent
import com.melvinia.beacon.internal.presentation.ui.article.ArticleActivity
import com.melvinia.beacon.ui.R
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named

internal class HomeActivity : BaseBeaconActivity() {
    /**
     * Uses the presenter registered under the name "home" in Koin.
     */
    override val presenter: LegacyPresenter by viewModel(named("home"))

    /**
     * Looked up on every access, so it is only valid after setContentView.
     */
    private val answers get() = findViewById<AnswersView>(R.id.homeAnswersView)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hs_beacon_activity_home)
        // Clearing the search text reloads the suggestions rather than keeping the last results.
        answers.setup(
            onSearch = { term, page -> presenter.dispatch(HomeAction.Search(term, page)) },
            onSearchTextCleared = { presenter.dispatch(HomeAction.Load) },
            articleClick = ::openArticle,
            getInTouchClick = { HomeNavigator.getInTouch(this) }
        )
        // Bound only after the view is set up, since the state callbacks touch the answers view.
        bindPresenter()
    }

    override fun renderState(state: LegacyViewState) {
        when (state) {
            // An idle presenter has loaded nothing yet, so the first render starts the suggestions
            // load.
            LegacyViewState.Idle -> presenter.dispatch(HomeAction.Load)
            is HomeState.Suggestions -> answers.showArticles(state.articles, true)
            is HomeState.Searching -> answers.setSearchTerm(state.term)
            is HomeState.Results ->
                if (state.page == 1) answers.showArticleResults(state.articles, state.hasMore, state.hasMore, true)
                else answers.updateArticles(state.articles, state.hasMore, state.hasMore)
            is HomeState.NoResults -> answers.showNoResults(state.withAction) { HomeNavigator.getInTouch(this) }
            is HomeState.Failed -> answers.showError { presenter.dispatch(state.retry) }
        }
    }

    /**
     * This screen ignores one-off events.
     */
    override fun handleEvent(event: ViewEvent) = Unit

    private fun openArticle(article: ArticleUI) = when (article) {
        is ArticleDocUI -> startActivity(ArticleActivity.createIntent(this, article.url))
        is ArticleLinkUI -> startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(article.url)))
    }

    companion object {
        fun start(activity: Activity) = activity.startActivity(Intent(activity, HomeActivity::class.java))
    }
}
