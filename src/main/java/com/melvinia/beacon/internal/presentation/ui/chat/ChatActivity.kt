/*
 * Runs a live chat driven by server events. While the activity is resumed, a handler fetches new
 * events every second; the first fetch also starts the chat. The customer's texts and files wait
 * in pending until they are sent, and the next fetch then drops them because the server events now
 * include them. render rebuilds every row from events plus pending, and fetched assign and end
 * events are forwarded to the rating view.
 */
package com.melvinia.beacon.internal.presentation.ui.chat

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.core.di.koin.KoinAware
import com.melvinia.beacon.core.platform.Background
import com.melvinia.beacon.internal.data.remote.BeaconApi
import com.melvinia.beacon.internal.data.remote.chat.ChatAttachmentStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus.*
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType
import com.melvinia.beacon.internal.presentation.common.StringResolver
import com.melvinia.beacon.internal.presentation.extensions.ui.*
import com.melvinia.beacon.internal.presentation.ui.chat.model.*
import com.melvinia.beacon.internal.presentation.ui.chat.rating.ChatRatingPresenter
import com.melvinia.beacon.internal.presentation.ui.chat.rating.ChatRatingView
import com.melvinia.beacon.ui.R
import kotlinx.android.synthetic.main.hs_beacon_activity_chat.*
import org.json.JSONObject
import org.koin.core.inject
import java.io.File

/** The chat: starts one on the server, shows its events (fetched while open), sends the customer's texts and files. */
internal class ChatActivity : AppCompatActivity(), KoinAware {

    /** A customer's text, or picked file ([uri]), not on the server yet. */
    private class Pending(val key: String, val event: JSONObject, val uri: Uri? = null, var status: ChatEventStatus = SENDING)

    /**
     * Created in onCreate before chatId is assigned, because chatId's setter reaches into this
     * view's presenter.
     */
    private lateinit var ratingView: ChatRatingView
    private val strings: StringResolver by inject()
    /**
     * Retry goes to retry. An agent attachment is downloaded and opened. A customer file opens its
     * local URI if it has one, otherwise it is downloaded from its image URL.
     */
    private val adapter = ChatAdapter(::retry, { open(it.url, it.fileName) },
        { e -> e.localUri()?.let { openFile(it) } ?: open(e.imageUrl(), e.name()) }, { url, _ -> openFile(Uri.parse(url)) })
    /**
     * All server events fetched so far, in order; the list size is the since offset for the next
     * fetch.
     */
    private val events = mutableListOf<JSONObject>()
    private val pending = mutableListOf<Pending>()
    private val downloading = mutableSetOf<String>()
    /**
     * Keeps a poll tick from starting a second request while one is still running.
     */
    private var fetching = false
    private var chatId: String? = null
        set(value) {
            field = value
            (ratingView.presenter as ChatRatingPresenter).chatId = value.orEmpty()
        }
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Each run fetches and then reposts itself one second later, so polling continues from
     * onResume until onPause removes it.
     */
    private val poll = object : Runnable {
        override fun run() {
            fetch()
            handler.postDelayed(this, 1000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hs_beacon_activity_chat)
        ratingView = ChatRatingView.create(this)
        ratingView.getEventLiveData().observe(this) { it.consume()?.let { finish() } }
        chatId = savedInstanceState?.getString("chatId")
        chatHistoryRecycler.adapter = adapter
        chatInput.hint = strings.chatInputHint()
        chatSend.text = strings.sendButtonText()
        chatSend.setOnClickListener {
            // Blank input sends nothing, but the field is cleared either way; the trimmed text is
            // both the pending key and the message text.
            chatInput.text.toString().trim().takeIf { it.isNotEmpty() }?.let { send(Pending(it, JSONObject().put("text", it))) }
            chatInput.text.clear()
        }
        chatAttach.apply {
            text = strings.attachButtonText()
            setVisible(Beacon.loadedSettings()?.allowAttachments == true)
            setOnClickListener { openFilePicker() }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data?.takeIf { resultCode == RESULT_OK } ?: return
        // The file name is the last path segment cut after any slash it contains; for example,
        // docs/photo.jpg gives photo.jpg. It becomes both the pending key and the file name.
        val name = uri.lastPathSegment.orEmpty().substringAfterLast('/')
        send(Pending(name, JSONObject().put("file", JSONObject().put("name", name).put("type", contentResolver.getType(uri) ?: "application/octet-stream")), uri))
    }

    override fun onResume() {
        super.onResume()
        handler.post(poll)
    }

    override fun onPause() {
        handler.removeCallbacks(poll)
        super.onPause()
    }

    /** Fetches the events not shown yet, first starting the chat if need be. */
    private fun fetch() {
        if (fetching) return
        fetching = true
        // The offset is taken before the request and events only grows when the reply arrives, so
        // the fetching flag is what prevents a second request from using the same offset.
        val since = events.size
        Background.run({
            // Without an id, the chat is started on the background thread using the current beacon
            // id and the customer's email and name.
            val id = chatId ?: BeaconApi.startChat(Beacon.current?.beaconId.orEmpty(), Beacon.customer()?.email, Beacon.customer()?.name)
            id to BeaconApi.chatEvents(id, since)
        }) { result ->
            fetching = false
            result.onSuccess { (id, items) ->
                chatId = id
                // Fetched after they were sent, so they are among the events now.
                val sent = pending.removeAll { it.status == SENT }
                events += items
                items.forEach {
                    when (it.optString("type")) {
                        "assign" -> ratingView.setAssignedAgent(agentOf(it))
                        "end" -> ratingView.onRatingRequested()
                    }
                }
                // Nothing is re-rendered after an idle poll that fetched no events and cleared no
                // sent messages.
                if (sent || items.isNotEmpty()) render()
            }
        }
    }

    private fun send(message: Pending) {
        // A retried message is already in pending, so it keeps its position and is not added
        // twice.
        if (message !in pending) pending += message
        message.status = SENDING
        render()
        val id = chatId
        Background.run({
            // A picked file is read whole into memory, uploaded under its key and MIME type, and
            // the upload result is sent as the file field; a text is sent as its event unchanged.
            // The chat id must already be set by a fetch.
            val body = message.uri?.let { uri ->
                val bytes = contentResolver.openInputStream(uri)!!.use { it.readBytes() }
                JSONObject().put("file", BeaconApi.upload(message.key, message.event.getJSONObject("file").getString("type"), bytes))
            }
            BeaconApi.sendChatMessage(id!!, body ?: message.event)
        }) { result ->
            message.status = if (result.isSuccess) SENT else FAILED
            // The new SENT or FAILED status shows at once; a SENT message stays visible from
            // pending until a fetch removes it.
            render()
        }
    }

    /**
     * Only a FAILED message with this key is resent; if several share the key, the first one is.
     */
    private fun retry(key: String) = pending.firstOrNull { it.status == FAILED && it.key == key }?.let(::send)

    /**
     * Downloads into the cache directory under the given name, overwriting any file with that
     * name. While the download runs, the URL sits in downloading so its row shows progress; the
     * file is opened only on success.
     */
    private fun open(url: String, name: String) {
        downloading += url
        render()
        Background.run({ File(cacheDir, name).apply { writeBytes(BeaconApi.file(url)) } }) { result ->
            downloading -= url
            render()
            result.onSuccess { openFile(Uri.fromFile(it)) }
        }
    }

    private fun render() {
        val rows = mutableListOf<Pair<Int, Any>>()
        var agent = AssignedAgent("", "", null, true)
        var typing = false
        var last = ""
        for (e in events) {
            val from = e.optString("from")
            val type = e.optString("type")
            // Every agent event resets typing, so the flag stays set only if the agent's last
            // event was a typing event with on set to true.
            if (from == "agent") typing = type == "typing" && e.optBoolean("on")
            when (type) {
                "assign" -> agent = agentOf(e).also { rows += line(strings.chatAgentJoined(it.name), it) }
                "end" -> rows += line(strings.chatEnded(), agent)
                "message" -> rows += rowsOf(e, agent, last == from)
            }
            // last is the sender of the previous message and is used for grouping. Typing events
            // leave it unchanged, and assign or end rows clear it. For example, two agent messages
            // in a row make the second one grouped.
            if (type != "typing") last = if (type == "message") from else ""
        }
        // Pending messages always count as the customer's and come after the server events, so
        // they group with a trailing customer message.
        pending.forEach {
            rows += rowsOf(it.event, agent, last == "customer", it)
            last = "customer"
        }
        if (typing) rows += R.layout.hs_beacon_item_chat_message_agent to
            ChatMessageEvent(null, agent, ChatEventType.isTypingMessage, SENT, last == "agent", false, false)
        adapter.rows = rows
        chatHistoryRecycler.scrollToPosition(rows.size - 1)
    }

    /** The rows of a message ([p] if not sent yet): text, file or image, link preview. */
    private fun rowsOf(e: JSONObject, agent: AssignedAgent, grouped: Boolean, p: Pending? = null): List<Pair<Int, Any>> {
        val mine = p != null || e.optString("from") == "customer"
        val status = p?.status ?: SENT
        val auto = e.optBoolean("auto")
        val file = e.optJSONObject("file")
        val url = file?.optString("url").orEmpty()
        val image = file?.getString("type")?.startsWith("image/") == true
        // Up to three rows per message, always in the order text, file, link; an empty text or a
        // missing part produces no row.
        return listOfNotNull(
            e.optString("text").ifEmpty { null }?.let {
                (if (mine) R.layout.hs_beacon_item_chat_message_customer else R.layout.hs_beacon_item_chat_message_agent) to
                    ChatMessageEvent(it, agent.copy(showName = !grouped), ChatEventType.message, status, grouped, auto, false)
            },
            file?.getString("name")?.let {
                // Customer file rows carry the pending URI, so isLocal is true only for a picked
                // file still in pending. Agent file rows show Downloading while their URL is in
                // downloading.
                if (mine) (if (image) R.layout.hs_beacon_item_chat_image_customer else R.layout.hs_beacon_item_chat_attachment_customer) to
                    ChatEvent(it, status, !grouped, url, p?.uri, p?.uri != null)
                else (if (image) R.layout.hs_beacon_item_chat_image_agent else R.layout.hs_beacon_item_chat_attachment_agent) to AttachmentEvent(it, url,
                    if (url in downloading) ChatAttachmentStatus.Downloading else ChatAttachmentStatus.Downloaded, agent, !grouped, auto, false)
            },
            e.optJSONObject("link")?.let {
                (if (mine) R.layout.hs_beacon_item_chat_unfurled_link_customer else R.layout.hs_beacon_item_chat_unfurled_link_agent) to
                    UnfurledLinkEvent(it.getString("title"), it.getString("preview"), true, auto)
            }
        )
    }

    private fun line(text: String, agent: AssignedAgent) =
        R.layout.hs_beacon_item_chat_line_item to ChatMessageEvent(text, agent, ChatEventType.message, SENT, false, false, false)

    /**
     * Builds the agent from an event's agent object; an empty or missing photo becomes null.
     */
    private fun agentOf(e: JSONObject) = e.getJSONObject("agent").run {
        AssignedAgent(getString("name"), getString("initials"), optString("photo").ifEmpty { null }, true)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("chatId", chatId)
        ratingView.onSaveState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        ratingView.onRestoreState(savedInstanceState)
    }
}
