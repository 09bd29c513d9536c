/*
 * Loads suggested articles and paged search results for the current beacon and turns them into
 * HomeState values. Each search page is added to the results kept so far, so each Results state
 * carries the full list.
 */
package com.melvinia.beacon.internal.presentation.ui.home

import com.melvinia.beacon.Beacon
import com.melvinia.beacon.core.platform.Background
import com.melvinia.beacon.internal.data.remote.BeaconApi
import com.melvinia.beacon.internal.domain.model.ArticleUI
import com.melvinia.beacon.internal.presentation.mvi.legacy.LegacyPresenter
import com.melvinia.beacon.internal.presentation.mvi.legacy.ViewAction

internal class HomePresenter : LegacyPresenter() {
    /**
     * Holds every result gathered so far for the current search term.
     */
    private var results = emptyList<ArticleUI>()

    override fun dispatch(action: ViewAction) {
        // With no current beacon, requests are sent with an empty id.
        val beaconId = Beacon.current?.beaconId.orEmpty()
        when (action) {
            HomeAction.Load -> load(HomeAction.Load, { BeaconApi.suggestions(beaconId) }) { setState(HomeState.Suggestions(it)) }
            is HomeAction.Search -> {
                // A first page starts over: earlier results are cleared and the view shows the
                // term being searched.
                if (action.page == 1) {
                    results = emptyList()
                    setState(HomeState.Searching(action.term))
                }
                // For example, 10 hits on page 1 and 5 on page 2 give Results with 15 articles and
                // page 2.
                load(action, { BeaconApi.search(beaconId, action.term, action.page) }) { (found, hasMore) ->
                    results = results + found
                    setState(
                        if (results.isEmpty()) HomeState.NoResults(Beacon.loadedSettings()?.docsOnly != true)
                        else HomeState.Results(results, hasMore, action.page)
                    )
                }
            }
        }
    }

    /**
     * Success goes to onLoaded, while failure sets Failed with the action so that retry repeats
     * it.
     */
    private fun <T> load(action: HomeAction, work: () -> T, onLoaded: (T) -> Unit) =
        Background.run(work) { result -> result.fold(onLoaded) { setState(HomeState.Failed(it, action)) } }
}
