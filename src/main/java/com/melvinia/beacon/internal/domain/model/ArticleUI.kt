package com.melvinia.beacon.internal.domain.model

/** An article as a list row shows it: a link to an outside page, or a docs article with a preview. */
sealed class ArticleUI {
    abstract val id: String
    abstract val title: String
}

data class ArticleLinkUI(override val id: String, override val title: String, val url: String) : ArticleUI()

data class ArticleDocUI(override val id: String, override val title: String, val preview: String) : ArticleUI()
