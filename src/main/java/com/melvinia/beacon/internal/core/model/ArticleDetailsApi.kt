package com.melvinia.beacon.internal.core.model

/**
 * A docs article: [text] is its HTML body, [allLinkedArticleUrls] maps the URL of each article it
 * links to onto that article's id, and [deviceHasLeftFeedback] is null when unknown.
 */
internal class ArticleDetailsApi(
    val id: String,
    val name: String,
    val text: String,
    val url: String,
    val allLinkedArticleUrls: Map<String, String>,
    val deviceHasLeftFeedback: Boolean?
)
