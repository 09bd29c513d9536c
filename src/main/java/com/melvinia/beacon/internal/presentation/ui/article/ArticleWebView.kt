/*
 * Renders an article's HTML with the article URL as the base. Every navigation is routed to
 * linkClick instead of being loaded. The end of loading is reported through loadFinished: true
 * after a load error, false after a clean finish.
 */
package com.melvinia.beacon.internal.presentation.ui.article

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import android.webkit.WebViewClient
import com.melvinia.beacon.internal.core.model.ArticleDetailsApi

internal class ArticleWebView(
    context: Context,
    attrs: AttributeSet?
) : WebView(context, attrs) {

    @Suppress("OVERRIDE_DEPRECATION")
    fun load(article: ArticleDetailsApi, linkClick: (String) -> Unit, loadFinished: (Boolean) -> Unit) {
        // Set by onReceivedError so that the later onPageFinished does not also report success; it
        // is a local, so each load call starts it at false.
        var failed = false
        webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                linkClick(url)
                return true
            }

            override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
                failed = true
                loadFinished(true)
            }

            override fun onPageFinished(view: WebView, url: String?) {
                if (!failed) loadFinished(false)
            }
        }
        loadDataWithBaseURL(article.url, article.text, "text/html", "utf-8", null)
    }
}
