/*
 * Lists the customer's conversations by subject and opens one when tapped. On creation it binds an
 * inline adapter to the data view and loads the list. A successful load replaces the list and
 * shows it, or an empty message when nothing comes back; a failure shows an error whose retry
 * reloads.
 */
package com.melvinia.beacon.internal.presentation.ui.conversations

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.core.di.koin.KoinAware
import com.melvinia.beacon.core.platform.Background
import com.melvinia.beacon.internal.data.remote.BeaconApi
import com.melvinia.beacon.internal.domain.model.ConversationPreviewApi
import com.melvinia.beacon.internal.presentation.common.StringResolver
import com.melvinia.beacon.internal.presentation.common.widget.BeaconDataView
import com.melvinia.beacon.internal.presentation.extensions.view.dpToPx
import com.melvinia.beacon.internal.presentation.mvi.legacy.LegacyViewState
import com.melvinia.beacon.internal.presentation.ui.conversation.ConversationActivity
import com.melvinia.beacon.ui.R
import org.koin.core.inject

/** The identified customer's conversations, newest first; a tap opens one. */
internal class ConversationsActivity : AppCompatActivity(), KoinAware {
    private val strings: StringResolver by inject()
    /**
     * Replaced whole on each successful load, then the adapter is told that everything changed.
     */
    private var conversations = emptyList<ConversationPreviewApi>()
    /**
     * Looked up on every access, so it is only usable after setContentView.
     */
    private val dataView get() = findViewById<BeaconDataView>(R.id.conversationsDataView)

    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = conversations.size
        // Rows are bare padded TextViews with no layout file.
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(TextView(parent.context).apply {
            setPadding(16.dpToPx(), 16.dpToPx(), 16.dpToPx(), 16.dpToPx())
        }) {}
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = (holder.itemView as TextView).run {
            text = conversations[position].subject
            // The listener reads the list at tap time using the position from bind time.
            setOnClickListener { ConversationActivity.start(this@ConversationsActivity, conversations[position]) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hs_beacon_activity_conversations)
        findViewById<Toolbar>(R.id.conversationsToolbar).setNavigationOnClickListener { finish() }
        dataView.bindAdapter(adapter)
        load()
    }

    private fun load() {
        dataView.showLoading()
        // With no customer set, the request goes out with an empty email.
        Background.run({ BeaconApi.conversations(Beacon.customer()?.email.orEmpty()) }) { result ->
            result.onSuccess {
                conversations = it
                adapter.notifyDataSetChanged()
                // An empty result shows the empty message; any other result shows the list.
                if (it.isEmpty()) dataView.showEmpty(strings.noConversationsText(), strings.emptyItemsMessage()) else dataView.showList()
            }.onFailure { dataView.showError(LegacyViewState.ErrorState(it)) { load() } }
        }
    }

    companion object {
        fun start(activity: Activity) = activity.startActivity(Intent(activity, ConversationsActivity::class.java))
    }
}
