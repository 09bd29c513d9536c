/*
 * Defines what the home screen can ask for and each state the home presenter can report. Every
 * state is a LegacyViewState, so it can travel through the legacy state pipeline.
 */
package com.melvinia.beacon.internal.presentation.ui.home

import com.melvinia.beacon.internal.domain.model.ArticleUI
import com.melvinia.beacon.internal.presentation.mvi.legacy.LegacyViewState
import com.melvinia.beacon.internal.presentation.mvi.legacy.ViewAction

internal sealed class HomeAction : ViewAction {
    object Load : HomeAction()
    /**
     * Page numbers start at 1, and page 1 starts a new search.
     */
    data class Search(val term: String, val page: Int) : HomeAction()
}

internal sealed interface HomeState {
    data class Suggestions(val articles: List<ArticleUI>) : LegacyViewState(), HomeState
    data class Searching(val term: String) : LegacyViewState(), HomeState
    /** All results so far, up to [page]. */
    data class Results(val articles: List<ArticleUI>, val hasMore: Boolean, val page: Int) : LegacyViewState(), HomeState
    /**
     * When withAction is true, the view offers a way to get in touch.
     */
    data class NoResults(val withAction: Boolean) : LegacyViewState(), HomeState
    /**
     * Keeps the failed action so the view can dispatch it again.
     */
    class Failed(throwable: Throwable, val retry: HomeAction) : LegacyViewState.ErrorState(throwable), HomeState
}
