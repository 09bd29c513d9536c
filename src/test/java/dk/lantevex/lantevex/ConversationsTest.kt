/*
 * Tests the conversations list, one conversation and replying, against the test server.
 * openConversation signs in a customer, optionally adds agent replies, opens the list and taps its
 * single row. threads() reads the conversation adapter's items, which list the newest thread
 * first, and reply() drives ComposeReplyActivity and hands its result back by hand.
 */
package dk.lantevex.lantevex

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.melvinia.beacon.internal.data.remote.BeaconApi
import com.melvinia.beacon.internal.presentation.ui.conversation.ConversationActivity
import com.melvinia.beacon.internal.presentation.ui.conversation.ConversationAdapter
import com.melvinia.beacon.internal.presentation.ui.conversations.ConversationsActivity
import com.melvinia.beacon.internal.presentation.ui.reply.ComposeReplyActivity
import com.melvinia.beacon.ui.R
import dk.lantevex.lantevex.Host.dart
import dk.lantevex.lantevex.Host.initialize
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The customer's conversations, one conversation with its threads, and replies. */
@RunWith(RobolectricTestRunner::class)
class ConversationsTest : ScreenTest() {

    /** A message sent as the message screen sends it, then the conversations list that its sent view opens. */
    private fun openConversation(agentReplies: Int = 0): ConversationActivity {
        main.initialize("demo-beacon")
        main.dart("identify", mapOf("email" to "ann@lantevex.dk", "name" to "Ann Berg"))
        // newConversation returns the id that agentReply needs to add replies to this
        // conversation.
        val id = BeaconApi.newConversation("demo-beacon", "Ann Berg", "ann@lantevex.dk", "Broken lid", "The lid came cracked.", emptyMap(), emptyList())
        repeat(agentReplies) { server.agentReply(id, "Mette Holm", "Reply $it") }
        ConversationsActivity.start(main)
        val list = (Host.launchStarted() as ConversationsActivity).findViewById<RecyclerView>(R.id.recyclerView)
        Host.idle(3000) { list.adapter!!.itemCount == 1 }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        return (Host.launchStarted() as ConversationActivity).also { it.waitForThreads(1) }
    }

    private fun ConversationActivity.threads() = (findViewById<RecyclerView>(R.id.recyclerView).adapter as ConversationAdapter).items
    /**
     * Waits up to 3000 ms until at least count threads are loaded; more are accepted.
     */
    private fun ConversationActivity.waitForThreads(count: Int) = Host.idle(3000) { threads().size >= count }

    @Test
    fun theSentMessageIsListedAndOpensWithItsThreads() {
        val conversation = openConversation()
        assertEquals(listOf("Ann Berg" to "The lid came cracked."), conversation.threads().map { it.author to it.html })
    }

    @Test
    fun theNextPagesOfOlderThreadsLoadWhenTheListNearsItsEnd() {
        // 30 agent replies plus the first message make 31 threads; each scroll by -3000 px must
        // bring the count to at least 30, then 31.
        val conversation = openConversation(agentReplies = 30)
        listOf(30, 31).forEach {
            conversation.findViewById<RecyclerView>(R.id.recyclerView).scrollBy(0, -3000)
            conversation.waitForThreads(it)
        }
        // The extra idle lets any further page arrive, so the exact list below would catch
        // duplicates or extras.
        Host.idle(500)
        assertEquals((29 downTo 0).map { "Reply $it" } + "The lid came cracked.", conversation.threads().map { it.html })
    }

    private fun ConversationActivity.reply(text: String, send: Boolean): ComposeReplyActivity {
        findViewById<View>(R.id.conversationOpenReplyButton).performClick()
        // Captures the request before the reply screen launches, so its intent can be passed back
        // with the result.
        val request = shadowOf(this).nextStartedActivityForResult
        val reply = Host.launchStarted() as ComposeReplyActivity
        reply.findViewById<EditText>(R.id.composeReplyText).setText(text)
        if (send) reply.findViewById<View>(R.id.composeReplySend).performClick() else reply.onBackPressed()
        Host.idle(2000) { reply.isFinishing }
        // Delivers the reply screen's result code to the conversation, so its result handling runs
        // as after a real finish.
        shadowOf(this).receiveResult(request.intent, shadowOf(reply).resultCode, null)
        return reply
    }

    @Test
    fun aSentReplyReachesTheServerAndShowsAfterTheReload() {
        val conversation = openConversation()
        conversation.reply("Thanks!", send = true)
        conversation.waitForThreads(2)
        // Thread 1 on the server is the reply after the first message, and the reloaded list shows
        // it first.
        assertEquals("Thanks!", server.conversations.single().getJSONArray("threads").getJSONObject(1).getString("text"))
        assertEquals("Thanks!", conversation.threads().first().html)
    }

    @Test
    fun leavingTheReplyScreenWithTextShowsTheDraftButton() {
        val conversation = openConversation()
        // Back with text returns RESULT_DRAFT, which swaps the reply button for the draft button.
        conversation.reply("Half a thought", send = false)
        assertEquals(View.VISIBLE, conversation.findViewById<View>(R.id.conversationOpenDraftReplyButton).visibility)
        assertEquals(View.GONE, conversation.findViewById<View>(R.id.conversationOpenReplyButton).visibility)
    }

    @Test
    fun aFailedLoadShowsTheErrorWithRetry() {
        main.initialize("demo-beacon")
        server.down = true
        val conversation = Host.run {
            // Host.run makes Host the receiver, so launchStarted needs no prefix; the screen is
            // opened directly with preview id "1" while the server is down.
            ConversationActivity.start(main, com.melvinia.beacon.internal.domain.model.ConversationPreviewApi("1", ""))
            launchStarted() as ConversationActivity
        }
        Host.idle(2000)
        assertTrue(conversation.findViewById<View>(R.id.errorView).isShown)
        server.down = false
        // Creating a conversation once the server is up gives the retry something to load.
        BeaconApi.newConversation("demo-beacon", "Ann", "ann@lantevex.dk", "Lid", "Hello", emptyMap(), emptyList())
        conversation.findViewById<View>(R.id.errorViewAction).performClick()
        conversation.waitForThreads(1)
        assertEquals(listOf("Hello"), conversation.threads().map { it.html })
    }
}
