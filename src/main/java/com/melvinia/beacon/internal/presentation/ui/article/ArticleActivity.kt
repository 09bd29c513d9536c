package com.melvinia.beacon.internal.presentation.ui.article

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

internal class ArticleActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val detailView = ArticleDetailView(this)
        setContentView(detailView)
        detailView.bind(
            ArticleDetailItem.Loading(intent.getStringExtra(EXTRA_URL).orEmpty()),
            0,
            false,
            ArticleDetailView.ArticleDetailItemClicks(
                closeClick = { finish() },
                linkClick = { _, _ -> },
                relatedArticleClick = {},
                reloadArticleClick = {},
                positiveRatingClick = {},
                negativeRatingClick = {},
                onKeepSearchingClick = {},
                onTalkToUsClick = {}
            )
        )
    }

    companion object {
        private const val EXTRA_URL = "com.melvinia.beacon.ui.EXTRA_ARTICLE_URL"

        fun createIntent(context: Context, url: String): Intent =
            Intent(context, ArticleActivity::class.java).putExtra(EXTRA_URL, url)
    }
}
