/*
 * The four kinds of card content that the detail view binds. Each is keyed by the loaded article's
 * own id, or otherwise by the reference that was requested.
 */
package com.melvinia.beacon.internal.presentation.ui.article

import com.melvinia.beacon.internal.core.model.ArticleDetailsApi

internal sealed class ArticleDetailItem(val id: String) {
    class Article(val details: ArticleDetailsApi) : ArticleDetailItem(details.id)
    class CloseError(id: String) : ArticleDetailItem(id)
    class ReloadError(id: String) : ArticleDetailItem(id)
    class Loading(id: String) : ArticleDetailItem(id)
}
