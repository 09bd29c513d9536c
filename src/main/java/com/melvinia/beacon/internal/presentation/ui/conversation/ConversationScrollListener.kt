/*
 * Fades out the screen's title while the conversation's header row is in view, and shows it fully
 * otherwise.
 */
package com.melvinia.beacon.internal.presentation.ui.conversation

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melvinia.beacon.ui.R

internal class ConversationScrollListener(
    private val layoutManager: LinearLayoutManager,
    activity: Activity,
    private val itemsLayoutManager: LinearLayoutManager
) : RecyclerView.OnScrollListener() {

    private val title: View = activity.findViewById(R.id.conversationTitle)

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val hasHeader = (recyclerView.adapter as? ConversationAdapter)?.header != null
        // The header is seen as shown when the last visible position is the final row of
        // itemsLayoutManager, where the adapter puts the header.
        val headerShown = layoutManager.findLastVisibleItemPosition() == itemsLayoutManager.itemCount - 1
        title.alpha = if (hasHeader && headerShown) 0f else 1f
    }
}
