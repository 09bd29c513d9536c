/*
 * Inflates the article rating panel and wires its buttons in bind. A positive click only reports
 * to the listener. A negative click reports and then swaps the rating buttons for the
 * keep-searching and talk-to-us actions. reset restores the buttons. MarginAnimator animates
 * layout changes in the parent of the container given to setContainer.
 */
package com.melvinia.beacon.internal.presentation.ui.article.rating

import android.content.Context
import android.transition.TransitionManager
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import com.melvinia.beacon.core.di.koin.KoinAware
import com.melvinia.beacon.internal.presentation.common.StringResolver
import com.melvinia.beacon.internal.presentation.extensions.view.hide
import com.melvinia.beacon.internal.presentation.extensions.view.setVisible
import com.melvinia.beacon.internal.presentation.extensions.view.show
import com.melvinia.beacon.ui.R
import org.koin.core.inject

internal class ArticleRatingView(
    context: Context,
    attrs: AttributeSet?
) : LinearLayout(context, attrs), KoinAware {

    /**
     * Injected lazily through Koin, so it is first resolved when bind sets the labels.
     */
    private val stringResolver: StringResolver by inject()
    private var container: View? = null

    init {
        orientation = VERTICAL
        inflate(context, R.layout.hs_beacon_view_article_rating, this)
    }

    fun setContainer(container: View) {
        this.container = container
    }

    fun bind(docsOnly: Boolean, listeners: RatingClickListeners) {
        // bind resets first, so rebinding after a negative click shows the rating buttons again;
        // each call replaces all four click listeners.
        reset()
        show()
        findViewById<View>(R.id.articleRatingPositive).setOnClickListener { listeners.positiveClick() }
        findViewById<View>(R.id.articleRatingNegative).setOnClickListener {
            listeners.negativeClick()
            findViewById<View>(R.id.articleRatingButtons).hide()
            findViewById<View>(R.id.articleRatingNegativeActions).show()
        }
        findViewById<Button>(R.id.articleRatingKeepSearching).apply {
            text = stringResolver.articleKeepSearchingLabel()
            setOnClickListener { listeners.keepSearchingClick() }
        }
        findViewById<Button>(R.id.articleRatingTalkToUs).apply {
            text = stringResolver.articleTalkToUsLabel()
            // Talk-to-us is hidden in docs-only mode.
            setVisible(!docsOnly)
            setOnClickListener { listeners.talkToUsClick() }
        }
    }

    /**
     * Captures the container set at this moment; if there is none, animate still runs the block,
     * just without a transition.
     */
    fun marginAnimator() = MarginAnimator(container)

    fun reset() {
        findViewById<View>(R.id.articleRatingButtons).show()
        findViewById<View>(R.id.articleRatingNegativeActions).hide()
    }

    class MarginAnimator(private val container: View?) {
        fun animate(block: () -> Unit) {
            (container?.parent as? ViewGroup)?.let { TransitionManager.beginDelayedTransition(it) }
            // beginDelayedTransition has to run before block so that the layout changes block
            // makes are animated.
            block()
        }
    }

    class RatingClickListeners(
        val positiveClick: () -> Unit,
        val negativeClick: () -> Unit,
        val keepSearchingClick: () -> Unit,
        val talkToUsClick: () -> Unit
    )
}
