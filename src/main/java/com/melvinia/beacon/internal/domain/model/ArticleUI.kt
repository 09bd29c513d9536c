/*
 * BeaconApi builds a link result when an item has "link", and a doc result otherwise.
 */
package com.melvinia.beacon.internal.domain.model

sealed class ArticleUI

data class ArticleLinkUI(val id: String, val title: String, val url: String) : ArticleUI()

data class ArticleDocUI(val id: String, val title: String, val preview: String, val url: String) : ArticleUI()
