/*
 * Keeps the opened article references as a list whose last entry is the visible card. open pushes
 * a reference, and show binds a loading item for the top card and fetches it in the background.
 * When the reply arrives, show binds either the article or an error item, but only if the stack
 * has not changed meanwhile. Card clicks pop cards, push related or linked articles, or hand
 * unknown links to other apps.
 */
package com.melvinia.beacon.internal.presentation.ui.article

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.core.platform.Background
import com.melvinia.beacon.internal.data.remote.ApiException
import com.melvinia.beacon.internal.data.remote.BeaconApi
import com.melvinia.beacon.internal.presentation.ui.home.HomeNavigator

/** Shows articles as a stack of cards: a linked or related article opens on top, closing a card goes back. */
internal class ArticleActivity : AppCompatActivity() {
    /**
     * Article references from bottom to top; the positions the detail view reports are indices
     * into this list.
     */
    private val cards = mutableListOf<String>()
    private lateinit var detailView: ArticleDetailView

    /**
     * Closing at pos drops that card and every card above it; for example, closing 1 in [a, b, c]
     * leaves [a], and an empty stack finishes the activity. A URL found in the linked map opens as
     * a new card, and any other URL goes to an ACTION_VIEW intent.
     */
    private val clicks = ArticleDetailView.ArticleDetailItemClicks(
        closeClick = { pos ->
            cards.subList(pos, cards.size).clear()
            if (cards.isEmpty()) finish() else show()
        },
        linkClick = { url, linked -> linked[url]?.let(::open) ?: startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) },
        relatedArticleClick = ::open,
        reloadArticleClick = { show() },
        positiveRatingClick = { rate(it, true) },
        negativeRatingClick = { rate(it, false) },
        onKeepSearchingClick = { finish() },
        onTalkToUsClick = { HomeNavigator.getInTouch(this) }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        detailView = ArticleDetailView(this)
        setContentView(detailView)
        open(intent.getStringExtra(EXTRA_URL).orEmpty())
    }

    private fun open(ref: String) {
        cards += ref
        show()
    }

    private fun show() {
        val pos = cards.lastIndex
        val ref = cards[pos]
        bind(ArticleDetailItem.Loading(ref), pos)
        Background.run({ BeaconApi.article(ref, Beacon.deviceId) }) { result ->
            if (cards.getOrNull(pos) == ref) bind(result.fold({ ArticleDetailItem.Article(it) }) {
                // Only an ApiException with status 404 yields CloseError; any other failure yields
                // ReloadError, whose reload click calls show for the top card.
                if ((it as? ApiException)?.status == 404) ArticleDetailItem.CloseError(ref) else ArticleDetailItem.ReloadError(ref)
            }, pos)
        }
    }

    /**
     * docsOnly is read from the loaded settings on every bind and counts as false while no
     * settings are loaded.
     */
    private fun bind(item: ArticleDetailItem, pos: Int) =
        detailView.bind(item, pos, Beacon.loadedSettings()?.docsOnly == true, clicks)

    /**
     * The rating request's result is ignored.
     */
    private fun rate(id: String, positive: Boolean) = Background.run({ BeaconApi.rateArticle(id, Beacon.deviceId, positive) }) {}

    companion object {
        private const val EXTRA_URL = "com.melvinia.beacon.ui.EXTRA_ARTICLE_URL"

        fun createIntent(context: Context, url: String): Intent =
            Intent(context, ArticleActivity::class.java).putExtra(EXTRA_URL, url)
    }
}
