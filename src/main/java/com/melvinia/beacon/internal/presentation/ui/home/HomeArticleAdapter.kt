/*
 * Supplies article rows and a footer row to the ArticleAdapter base, which receives the row click
 * callback. Item rows come from the item layout and are filled according to whether each entry is
 * a link or a document. The footer row wires its button to footerClick once when created, and
 * takes its two texts from a StringResolver obtained through Koin each time it is bound.
 */
package com.melvinia.beacon.internal.presentation.ui.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.melvinia.beacon.core.di.koin.KoinAware
import com.melvinia.beacon.internal.domain.model.ArticleDocUI
import com.melvinia.beacon.internal.domain.model.ArticleLinkUI
import com.melvinia.beacon.internal.domain.model.ArticleUI
import com.melvinia.beacon.internal.presentation.common.StringResolver
import com.melvinia.beacon.internal.presentation.common.adapter.ArticleAdapter
import com.melvinia.beacon.internal.presentation.extensions.view.hide
import com.melvinia.beacon.internal.presentation.extensions.view.setDebouncedClickListener
import com.melvinia.beacon.internal.presentation.extensions.view.show
import com.melvinia.beacon.internal.presentation.extensions.bindPreviewText
import com.melvinia.beacon.ui.R
import kotlinx.android.extensions.LayoutContainer
import org.koin.core.inject

class HomeArticleAdapter(itemClick: (ArticleUI) -> Unit, private val footerClick: () -> Unit) :
        ArticleAdapter<ArticleUI>(itemClick) {

    override fun getItemLayout() = R.layout.hs_beacon_item_article

    override fun getFooterLayout() = R.layout.hs_beacon_item_article_cant_find

    /**
     * Inflated with attachToRoot false because the RecyclerView attaches the row view itself.
     */
    override fun createItemViewHolder(parent: ViewGroup): ArticleAdapter.ItemViewHolder<ArticleUI> =
            ArticleViewHolder(LayoutInflater.from(parent.context).inflate(getItemLayout(), parent, false))

    override fun createFooterViewHolder(parent: ViewGroup): ArticleAdapter.BaseViewHolder =
            FooterViewHolder(LayoutInflater.from(parent.context).inflate(getFooterLayout(), parent, false), footerClick)

    class ArticleViewHolder(override val containerView: View) : ArticleAdapter.ItemViewHolder<ArticleUI>(containerView), LayoutContainer {
        override fun bind(
                articleUI: ArticleUI,
                itemClick: (ArticleUI) -> Unit
        ) {
            // Entries that are neither ArticleLinkUI nor ArticleDocUI set no views here, but still
            // get the click listener below.
            when (articleUI) {
                is ArticleLinkUI -> bindLinkItem(articleUI.title)
                is ArticleDocUI -> bindDocItem(articleUI.title, articleUI.preview)
            }
            // Set again on every bind, so a recycled holder reports the item it currently shows
            // rather than an earlier one.
            containerView.findViewById<ConstraintLayout>(R.id.articleContainer).setDebouncedClickListener { itemClick(articleUI) }
        }

        // Each branch sets both the icon and the body, because a holder last used for a document
        // row can be reused for a link row, and the reverse.
        private fun bindLinkItem(title: String) {
            containerView.findViewById<TextView>(R.id.articleTitle).text = title
            containerView.findViewById<ImageView>(R.id.articleLinkIcon).show()
            containerView.findViewById<TextView>(R.id.articleBody).hide()
        }

        private fun bindDocItem(title: String, preview: String) {
            containerView.findViewById<TextView>(R.id.articleTitle).text = title
            containerView.findViewById<ImageView>(R.id.articleLinkIcon).hide()
            preview.bindPreviewText(containerView.findViewById<TextView>(R.id.articleBody))
        }
    }

    class FooterViewHolder(view: View, footerClick: () -> Unit) : ArticleAdapter.BaseViewHolder(view), KoinAware {
        /**
         * Resolved lazily, so the Koin lookup happens on the first bind.
         */
        private val stringResolver: StringResolver by inject()
        private val answerTextView: TextView = view.findViewById(R.id.cantFindAnswerText)
        private val answerButton: Button = view.findViewById(R.id.cantFindAnswerButton)

        init {
            // Set once at creation because footerClick does not depend on any bound data.
            answerButton.setOnClickListener { footerClick() }
        }

        override fun bind() {
            answerButton.text = stringResolver.cantFindAnswerButtonText()
            answerTextView.text = stringResolver.cantFindAnswerText()
        }

    }
}
