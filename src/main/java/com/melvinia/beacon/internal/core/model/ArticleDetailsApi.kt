/*
 * An article as BeaconApi.article builds it for one device, including its linked articles' URLs.
 */
package com.melvinia.beacon.internal.core.model

internal class ArticleDetailsApi(
    val id: String,
    val name: String,
    val text: String,
    val url: String,
    val allLinkedArticleUrls: Map<String, String>,
    val deviceHasLeftFeedback: Boolean?
)
