/*
 * Tests the chat screen against the test server from ScreenTest. openChat reaches the screen
 * through get in touch, then waits until chat "0" can be fetched; agent() pushes events into that
 * chat as the agent, and say() sends as the customer. Rows are read from the ChatAdapter, and
 * holders() creates and binds one holder per row, so any row's view can be checked whether or not
 * the list has laid it out.
 */
package dk.lantevex.lantevex

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melvinia.beacon.internal.data.remote.BeaconApi
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType
import com.melvinia.beacon.internal.presentation.extensions.view.dpToPx
import com.melvinia.beacon.internal.presentation.ui.chat.ChatActivity
import com.melvinia.beacon.internal.presentation.ui.chat.ChatAdapter
import com.melvinia.beacon.internal.presentation.ui.chat.model.AssignedAgent
import com.melvinia.beacon.internal.presentation.ui.chat.model.ChatEvent
import com.melvinia.beacon.internal.presentation.ui.chat.model.ChatMessageEvent
import com.melvinia.beacon.ui.R
import dk.lantevex.lantevex.Host.initialize
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** The chat, reached by get in touch on the home screen of a beacon with chat, and its rating. */
@RunWith(RobolectricTestRunner::class)
class ChatTest : ScreenTest() {
    /**
     * Set by openChat; chat, list and rows throw until then.
     */
    private lateinit var controller: ActivityController<ChatActivity>
    private val chat get() = controller.get()
    private val list get() = chat.findViewById<RecyclerView>(R.id.chatHistoryRecycler)
    private val rows get() = (list.adapter as ChatAdapter).rows

    private fun openChat() {
        val intent = getInTouch("chat-beacon")
        assertEquals(ChatActivity::class.java.name, intent.component!!.className)
        controller = Robolectric.buildActivity(ChatActivity::class.java, intent).setup()
        // Waits up to 3000 ms until chatEvents for chat "0" stops throwing, so the chat exists
        // before events are pushed into it.
        Host.idle(3000) { runCatching { BeaconApi.chatEvents("0", 0) }.isSuccess }
    }

    private fun agent(vararg event: Pair<String, Any>) = server.agent("0", JSONObject(mapOf(*event)))

    private fun say(text: String) {
        chat.findViewById<EditText>(R.id.chatInput).setText(text)
        chat.findViewById<View>(R.id.chatSend).performClick()
    }

    /** A holder for each row, made and bound by the adapter. */
    private fun holders() = (list.adapter as ChatAdapter).let { a ->
        rows.indices.map { a.createViewHolder(list, a.getItemViewType(it)).apply { a.bindViewHolder(this, it) } }
    }

    private fun endChat() {
        openChat()
        agent("type" to "assign", "agent" to "mette")
        agent("type" to "end")
        // Assign then end leave two rows once both events have arrived.
        Host.idle(3000) { rows.size == 2 }
    }

    @Test
    fun eventsShowThroughTheirHolders() {
        openChat()
        agent("type" to "assign", "agent" to "mette")
        agent("type" to "typing", "on" to true)
        Host.idle(3000) { rows.size == 2 }
        // After assign and typing there are two rows, the second being the typing indicator.
        assertEquals(ChatEventType.isTypingMessage, (rows[1].second as ChatMessageEvent).type)

        agent("type" to "message", "text" to "See https://docs.lantevex.dk/article/reset-password")
        agent("type" to "message", "file" to JSONObject().put("name", "shot.png").put("type", "image/png").put("data", "iVBORw0KGgo="))
        agent("type" to "message", "file" to JSONObject().put("name", "guide.pdf").put("type", "application/pdf").put("data", "JVBERg=="))
        say("Thanks! https://docs.lantevex.dk/article/getting-started")
        // Seven rows: the typing row is replaced by the agent's first message, and each message
        // with an article link gets an extra unfurl row, so 2 + 3 + 1 + 2 - 1 = 7.
        Host.idle(3000) { rows.size == 7 }
        val holders = holders()
        assertEquals(listOf("LineItemViewHolder", "ChatMessageViewHolder", "ChatUnfurlViewHolder", "ImageViewHolder", "AttachmentViewHolder",
            "CustomerChatMessageViewHolder", "UnfurledLinkViewHolder"), holders.map { it::class.simpleName })
        // holders[4] is the PDF; tapping its name starts an activity whose data ends in the file
        // name.
        holders[4].itemView.findViewById<View>(R.id.attachmentName).performClick()
        Host.idle(3000) { shadowOf(chat).peekNextStartedActivity() != null }
        assertEquals("guide.pdf", shadowOf(chat).nextStartedActivity.data!!.lastPathSegment)
    }

    @Test
    fun failedMessageShowsItsStatusAndIsSentAgainOnTap() {
        openChat()
        // With the server down the send fails, and the only row turns FAILED with the retry hint
        // shown.
        server.down = true
        say("Hello")
        Host.idle(3000) { (rows.singleOrNull()?.second as? ChatMessageEvent)?.status == ChatEventStatus.FAILED }
        val status = holders().single().itemView.findViewById<TextView>(R.id.chatItemStatusText)
        assertEquals(View.VISIBLE to "Not sent. Tap to retry.", status.visibility to status.text.toString())

        server.down = false
        // Tapping the failed row itself sends it again once the server is back.
        holders().single().itemView.performClick()
        Host.idle(3000) { BeaconApi.chatEvents("0", 1).isNotEmpty() }
        assertEquals("Hello", BeaconApi.chatEvents("0", 1).single().getString("text"))
    }

    @Test
    @Config(fontScale = 2f)
    fun aRecycledHolderKeepsNothingOfItsEarlierEvent() {
        main.initialize("chat-beacon")
        val calls = mutableListOf<String>()
        val adapter = ChatAdapter({ calls += "retry $it" }, {}, { calls += "open ${it.name()}" }, { _, _ -> })
        val parent = RecyclerView(main).apply { layoutManager = LinearLayoutManager(main) }
        // Creates one holder and binds each event to it in turn at position 0, replacing rows each
        // time, so the view left is what the last bind makes of a holder already used.
        fun recycled(layout: Int, vararg events: Any) = adapter.createViewHolder(parent, layout).apply {
            events.forEach { adapter.rows = listOf(layout to it); adapter.bindViewHolder(this, 0) }
        }.itemView
        fun file(name: String, status: ChatEventStatus) = ChatEvent(name, status, true, "", null, false)
        val mette = AssignedAgent("Mette Holm", "MH", null, true)
        fun agentSays(text: String?, type: ChatEventType) = ChatMessageEvent(text, mette, type, ChatEventStatus.SENT, false, false, false)

        // Binding a plain message after a typing indicator must hide the loading dots.
        val agent = recycled(R.layout.hs_beacon_item_chat_message_agent, agentSays(null, ChatEventType.isTypingMessage), agentSays("Hi", ChatEventType.message))
        assertEquals(View.GONE, agent.findViewById<View>(R.id.chatItemLoadingDots).visibility)
        assertEquals(11.dpToPx().toFloat(), agent.findViewById<TextView>(R.id.avatarInitials).textSize)
        fun customerSays(status: ChatEventStatus) = ChatMessageEvent("Hello", mette, ChatEventType.message, status, false, false, false)
        // performClick returns false when no click listener is set, so a row bound SENT after
        // FAILED must have lost its retry click.
        assertFalse(recycled(R.layout.hs_beacon_item_chat_message_customer, customerSays(ChatEventStatus.FAILED), customerSays(ChatEventStatus.SENT)).performClick())
        assertFalse(recycled(R.layout.hs_beacon_item_chat_attachment_customer, file("a.pdf", ChatEventStatus.FAILED), file("b.pdf", ChatEventStatus.SENT)).performClick())
        // Bound FAILED after SENT, the attachment name triggers retry with the current file; calls
        // holding only retry b.pdf shows that no open and no earlier retry fired.
        recycled(R.layout.hs_beacon_item_chat_attachment_customer, file("a.pdf", ChatEventStatus.SENT), file("b.pdf", ChatEventStatus.FAILED))
            .findViewById<View>(R.id.attachmentName).performClick()
        assertEquals(listOf("retry b.pdf"), calls)
        val image = recycled(R.layout.hs_beacon_item_chat_image_customer, file("a.png", ChatEventStatus.FAILED), file("b.png", ChatEventStatus.SENT))
        assertFalse(image.performClick())
        // The image row bound SENT after FAILED keeps no click and no bubble background.
        assertNull(image.findViewById<View>(R.id.chatItemBubble).background)
    }

    @Test
    fun ratingWithFeedbackSurvivesARecreate() {
        endChat()
        chat.findViewById<View>(R.id.negativeRating).performClick()
        chat.findViewById<EditText>(R.id.ratingFeedbackEditMode).setText("Too slow")
        // Recreates the screen after the feedback is typed; the sent rating must still carry that
        // feedback.
        controller.recreate()
        chat.findViewById<View>(R.id.btnDone).performClick()
        Host.idle(3000) { server.chatRatings.isNotEmpty() }
        assertEquals("0 negative Too slow", server.chatRatings.single().run { "${get("chat")} ${get("rating")} ${get("feedback")}" })
    }

    @Test
    fun noThanksSkipsTheFeedback() {
        endChat()
        chat.findViewById<View>(R.id.positiveRating).performClick()
        chat.findViewById<View>(R.id.btnNoThanks).performClick()
        Host.idle(3000) { server.chatRatings.isNotEmpty() }
        // opt returns null for an absent key, so "null" shows that No thanks sent no feedback.
        assertEquals("positive null", server.chatRatings.single().run { "${get("rating")} ${opt("feedback")}" })
    }
}
