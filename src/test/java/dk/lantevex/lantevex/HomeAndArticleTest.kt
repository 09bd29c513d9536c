/*
 * Tests the home screen and the article screen against the test server. openHome initializes the
 * beacon, calls open over the channel and waits for the suggestions; titles() maps each adapter
 * item to its title, and search() submits a term through the keyboard's search action. The article
 * tests drive the WebView's client by hand to follow a link, finish a page or fail one.
 */
package dk.lantevex.lantevex

import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melvinia.beacon.internal.domain.model.ArticleDocUI
import com.melvinia.beacon.internal.domain.model.ArticleLinkUI
import com.melvinia.beacon.internal.presentation.ui.article.ArticleActivity
import com.melvinia.beacon.internal.presentation.ui.home.HomeActivity
import com.melvinia.beacon.internal.presentation.ui.home.HomeArticleAdapter
import com.melvinia.beacon.internal.presentation.ui.message.SendMessageActivity
import com.melvinia.beacon.ui.R
import dk.lantevex.lantevex.Host.dart
import dk.lantevex.lantevex.Host.initialize
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Open, answers on the home screen, and the article screen. */
@RunWith(RobolectricTestRunner::class)
class HomeAndArticleTest : ScreenTest() {

    private fun openHome(): HomeActivity {
        main.initialize("demo-beacon")
        main.dart("open")
        return (Host.launchStarted() as HomeActivity).also { home -> Host.idle(3000) { home.titles().isNotEmpty() } }
    }

    private fun HomeActivity.titles() = (findViewById<RecyclerView>(R.id.answersArticleRecycler).adapter as HomeArticleAdapter)
        .articles.map { (it as? ArticleDocUI)?.title ?: (it as ArticleLinkUI).title }

    private fun HomeActivity.search(term: String, count: Int) {
        val before = titles()
        findViewById<EditText>(R.id.answersSearchView).apply { setText(term) }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Waiting for a changed list as well as the count keeps an earlier list of the same size
        // from passing as the result.
        Host.idle(3000) { titles() != before && titles().size == count }
    }

    private fun HomeActivity.message() = findViewById<View>(R.id.answersMessageView)

    @Test
    fun openShowsTheBeaconsSuggestions() {
        assertEquals(listOf("Getting started with Lantevex", "Resetting your password", "Service status"), openHome().titles())
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun searchPagesThroughResultsAndOffersToAskWhenNothingMatches() {
        val home = openHome()
        home.search("order", 15)
        // The pause shows that 15 results stay 15 until the list is scrolled.
        Host.idle(500)
        assertEquals(15, home.titles().size)
        home.findViewById<RecyclerView>(R.id.answersArticleRecycler).scrollBy(0, 3000)
        // The scroll loads the next page, bringing the count from 15 to 17.
        Host.idle(3000) { home.titles().size == 17 }
        assertEquals(listOf("Getting started with Lantevex", "Picking up an order in store"), listOf(home.titles().first(), home.titles().last()))

        home.search("zebra", 0)
        assertEquals(View.VISIBLE, home.message().visibility)
        // With nothing found, the message view's action opens the message screen.
        home.findViewById<Button>(R.id.errorViewAction).performClick()
        assertEquals(SendMessageActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun failedSearchShowsAnErrorWhoseRetryRepeatsTheSearch() {
        val home = openHome()
        // With the server stopped the search fails and shows the same message view.
        server.stop()
        home.search("delivery", 0)
        Host.idle(1000)
        assertEquals(View.VISIBLE, home.message().visibility)

        // A new server is assigned to the field, and retry repeats the delivery search, which
        // gives exactly one result.
        server = Host.startServer()
        home.findViewById<Button>(R.id.errorViewAction).performClick()
        Host.idle(3000) { home.titles() == listOf("Delivery times") }
        assertEquals(listOf("Delivery times"), home.titles())
    }

    /** Opens the first suggestion of the home screen and waits for its title. */
    private fun openArticle(): ArticleActivity {
        openHome().findViewById<RecyclerView>(R.id.answersArticleRecycler).findViewHolderForAdapterPosition(0)!!
            .itemView.findViewById<View>(R.id.articleContainer).performClick()
        return (Host.launchStarted() as ArticleActivity).also { Host.idle(3000) { it.articleTitle().isNotEmpty() } }
    }

    private fun ArticleActivity.articleTitle() = findViewById<TextView>(R.id.articleTitle).text.toString()

    @Test
    fun articleOpensItsLinkedArticleAndSendsANegativeRating() {
        val article = openArticle()
        assertEquals("Getting started with Lantevex", article.articleTitle())

        val web = article.findViewById<WebView>(R.id.articleWebView)
        // Handing an article link to the client loads that article in this screen and replaces the
        // title.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "https://docs.lantevex.dk/article/reset-password")
        Host.idle(3000) { article.articleTitle() == "Resetting your password" }
        assertEquals("Resetting your password", article.articleTitle())

        shadowOf(web).webViewClient.onPageFinished(web, "")
        val ratingView = article.findViewById<View>(R.id.ratingView)
        Host.idle(1000)
        // Once the page finishes, the rating view must be shown below the article container.
        assertTrue(ratingView.isShown && ratingView.top >= article.findViewById<View>(R.id.articleContainer).bottom)
        article.findViewById<View>(R.id.articleRatingNegative).performClick()
        Host.idle(3000) { server.articleRatings.isNotEmpty() }
        val rating = server.articleRatings.single()
        // The rating names the article by the last path segment of its link.
        assertEquals("reset-password" to false, rating.getString("article") to rating.getBoolean("positive"))
        assertTrue(article.findViewById<View>(R.id.articleRatingKeepSearching).isShown)
    }

    @Test
    fun aPageThatFailsToLoadShowsTheErrorWhoseRetryReloadsIt() {
        val article = openArticle()
        val web = article.findViewById<WebView>(R.id.articleWebView)
        // Uses the four-argument onReceivedError overload; the returned client is kept so the wait
        // below can tell when retry installs a new one.
        val failed = shadowOf(web).webViewClient.apply { onReceivedError(web, WebViewClient.ERROR_CONNECT, "", "") }
        assertTrue(article.findViewById<View>(R.id.articleErrorView).isShown)
        article.findViewById<View>(R.id.errorViewAction).performClick()
        Host.idle(3000) { shadowOf(web).webViewClient !== failed }
        // Finishing the page on the new client hides the error and shows the WebView.
        shadowOf(web).webViewClient.onPageFinished(web, "")
        assertFalse(article.findViewById<View>(R.id.articleErrorView).isShown)
        assertTrue(web.isShown)
    }
}
