/*
 * Shows one conversation's message thread in a reversed RecyclerView and pages in more items as
 * the user scrolls. The conversation id comes from an intent extra and is sent, wrapped in
 * ConversationEvent objects, to a presenter supplied by Koin. The presenter answers through
 * renderState for state changes and handleEvent for one-off events. The adapter's items are saved
 * to and restored from the instance-state bundle, and onResume fetches only when the adapter is
 * empty and no fetch is pending. The reply buttons open ComposeReplyActivity, and its result
 * either reloads the conversation or switches which reply button is shown.
 */
package com.melvinia.beacon.internal.presentation.ui.conversation

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melvinia.beacon.core.conversation.model.ConversationViewModel
import com.melvinia.beacon.core.conversation.mvi.ConversationEvent
import com.melvinia.beacon.core.conversation.mvi.ConversationState
import com.melvinia.beacon.internal.domain.model.ConversationPreviewApi
import com.melvinia.beacon.internal.presentation.common.BaseBeaconActivity
import com.melvinia.beacon.internal.presentation.common.recyclerview.MoreItemsScrollListener
import com.melvinia.beacon.internal.presentation.common.scroll.ScrollShadowListener
import com.melvinia.beacon.internal.presentation.common.recyclerview.resetAdapter
import com.melvinia.beacon.internal.presentation.common.widget.BeaconDataView
import com.melvinia.beacon.internal.presentation.common.widget.refreshlayout.DelegatedSwipeRefreshLayout
import com.melvinia.beacon.internal.presentation.common.widget.refreshlayout.ViewDelegate
import com.melvinia.beacon.internal.presentation.extensions.openFile
import com.melvinia.beacon.internal.presentation.extensions.ui.closeWithResult
import com.melvinia.beacon.internal.presentation.extensions.ui.getExtraString
import com.melvinia.beacon.internal.presentation.extensions.ui.showSnackbar
import com.melvinia.beacon.internal.presentation.extensions.view.setVisible
import com.melvinia.beacon.internal.presentation.extensions.view.show
import com.melvinia.beacon.internal.presentation.extensions.views.applyBeaconColors
import com.melvinia.beacon.internal.presentation.mvi.legacy.LegacyPresenter
import com.melvinia.beacon.internal.presentation.mvi.legacy.LegacyViewState
import com.melvinia.beacon.internal.presentation.mvi.legacy.ViewEvent
import com.melvinia.beacon.internal.presentation.ui.article.ArticleActivity
import com.melvinia.beacon.internal.presentation.ui.reply.ComposeReplyActivity
import com.melvinia.beacon.ui.R
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named
import java.io.File

internal class ConversationActivity : BaseBeaconActivity() {
    /**
     * Resolved lazily through Koin's viewModel delegate under the qualifier "conversation";
     * presenter.attach in onCreate connects it to this activity.
     */
    override val presenter: LegacyPresenter by viewModel(named("conversation"))

    /**
     * Not written to the instance-state bundle, so it starts false again whenever the activity is
     * recreated.
     */
    private var isFetching: Boolean = false

    /**
     * Assigned in setupRecyclerView during onCreate; every event handler that touches it would
     * throw UninitializedPropertyAccessException if it ran before then.
     */
    private lateinit var moreItemsScrollListener: MoreItemsScrollListener

    /**
     * Built on first access, which is bindAdapter in setupRecyclerView, so messageId is read from
     * the intent at that point. The second callback refers to conversationAdapter itself, which
     * works because the callback runs only after the lazy value exists.
     */
    private val conversationAdapter: ConversationAdapter by lazy {
        ConversationAdapter(
            messageId,
            { attachment, conversationId ->
                presenter.dispatch(
                    ConversationEvent.AttachmentSelected(
                        conversationId,
                        attachment
                    )
                )
            },
            { position, items ->
                conversationAdapter.updateItems(position, items)
                presenter.dispatch(ConversationEvent.ItemsRendered)
            },
            stringResolver
        ) { url, linkedArticleIds ->
            presenter.dispatch(ConversationEvent.ArticleSelected(url, linkedArticleIds))
        }
    }

    /**
     * Re-reads the intent extra on every access; fetchConversation treats an empty value as a
     * reason to finish the activity.
     */
    private val messageId: String
        get() = getExtraString("com.melvinia.beacon.ui.EXTRA_MESSAGE")

    override fun updateButtonLabels() {
        findViewById<Button>(R.id.conversationOpenReplyButton).text = stringResolver.replyLabel()
        findViewById<Button>(R.id.conversationOpenDraftReplyButton).text = stringResolver.draftReplyLabel()
    }

    /**
     * The when has no else branch, so any state not listed here is ignored without error.
     */
    override fun renderState(state: LegacyViewState) {
        when (state) {
            is ConversationState.Loaded -> showConversation(state.conversation)
            is ConversationState.PageLoaded -> showPage(state)
            is ConversationState.Failed -> showError(state)
            is LegacyViewState.LoadingState -> showLoading()
            is LegacyViewState.ClearedState -> clearItems()
            is LegacyViewState.LoadedState -> showLoadedContent()
        }
    }

    override fun handleEvent(event: ViewEvent) {
        when (event) {
            is ConversationEvent.ArticleSelected -> onArticleSelected()
            is ConversationEvent.AttachmentSelected -> onAttachmentSelected(event)
            is ConversationEvent.FetchConversation -> onFetchingConversation(event)
            is ConversationEvent.FetchPage -> onFetchingPage(event)
            is ConversationEvent.OpenArticle -> onOpeningArticle(event)
            is ConversationEvent.ItemsLoaded -> onItemsLoaded(event)
        }
    }

    /**
     * The file is looked up by the attachment's name directly under cacheDir; nothing here
     * downloads or checks it, and failures are reported through openFile's error callback.
     */
    private fun onAttachmentSelected(event: ConversationEvent.AttachmentSelected) {
        moreItemsScrollListener.setLoading(false)
        openAttachment(File(cacheDir, event.attachment.name))
    }

    /**
     * Only releases the scroll listener's loading flag; the actual navigation happens when an
     * OpenArticle event arrives.
     */
    private fun onArticleSelected() {
        moreItemsScrollListener.setLoading(false)
    }

    private fun onItemsLoaded(event: ConversationEvent.ItemsLoaded) {
        replaceItems(event.items)
    }

    private fun onFetchingConversation(event: ConversationEvent.FetchConversation) {
        showItemsFor(event.conversationId)
    }

    private fun onFetchingPage(event: ConversationEvent.FetchPage) {
        showSearchResults(event.query)
    }

    private fun onOpeningArticle(event: ConversationEvent.OpenArticle) {
        openArticle(event.url)
    }

    /**
     * setContentView must run first because every later step uses findViewById. attach comes last,
     * so any state rendered right away finds the views and moreItemsScrollListener ready.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hs_beacon_activity_conversation)
        setupRecyclerView()
        setClickListeners()
        presenter.attach(this)
    }

    /**
     * Runs after onCreate and before onResume, so restored items make loadIfEmpty see a non-empty
     * adapter and skip the network fetch.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        val savedConversation =
            savedInstanceState.getParcelableArrayList<ConversationItem>("com.melvinia.beacon.ui.SAVE_CONVERSATION")
        savedConversation?.let {
            replaceItems(it)
        }
    }

    /**
     * Items go into the bundle before super is called, under the same key that
     * onRestoreInstanceState reads back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelableArrayList(
            "com.melvinia.beacon.ui.SAVE_CONVERSATION",
            conversationAdapter.items
        )
        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        loadIfEmpty()
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // Activity.RESULT_OK is -1, which never equals RESULT_DRAFT or RESULT_NO_DRAFT, so the first
        // two branches never match the same result. Anything else is passed to super.
        when {
            // On RESULT_OK from the compose screen, refreshData shows a snackbar and fetches the
            // thread again, which also sets this activity's own result to RESULT_OK.
            isReplyCancelled(requestCode, resultCode) -> refreshData()
            // RESULT_DRAFT shows only the draft-reply button. RESULT_NO_DRAFT shows only the plain
            // reply button.
            isReplyRequest(requestCode, resultCode) -> setDraftReplyVisible(resultCode == ComposeReplyActivity.RESULT_DRAFT)
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * super is not called; back closes the screen with RESULT_OK, just like the close image does.
     */
    override fun onBackPressed() {
        closeWithResult(Activity.RESULT_OK)
    }

    private fun loadIfEmpty() {
        // isFetching stops onResume from sending a second fetch while one is still pending. It
        // is cleared in showConversation and showError.
        if (conversationAdapter.items.isEmpty() && !isFetching) {
            fetchConversation()
        }
    }

    /**
     * Callers are loadIfEmpty, pull-to-refresh, the error retry and reloadWithResult; only
     * loadIfEmpty checks isFetching first. An empty id finishes the activity before isFetching is
     * set, so no request goes out.
     */
    private fun fetchConversation() {
        val conversationId = messageId
        if (conversationId.isEmpty()) {
            finish()
            return
        }
        isFetching = true
        moreItemsScrollListener.onRequestStarted()
        presenter.dispatch(ConversationEvent.FetchConversation(conversationId))
    }

    /**
     * The result is set before fetching, so the caller receives RESULT_OK even if the reload later
     * fails.
     */
    private fun reloadWithResult() {
        setResult(Activity.RESULT_OK)
        fetchConversation()
    }

    /**
     * When a pull-to-refresh spinner is already running, the data view's own loading state is
     * skipped, so only one indicator shows.
     */
    private fun showLoading() {
        if (!findViewById<DelegatedSwipeRefreshLayout>(R.id.conversationRefreshLayout).isRefreshing) {
            findViewById<BeaconDataView>(R.id.conversationDataView).showLoading()
        }
    }

    private fun clearItems() {
        conversationAdapter.reset()
    }

    private fun showLoadedContent() {
        conversationAdapter.resetAdapter()
        moreItemsScrollListener.reset()
        findViewById<RecyclerView>(R.id.recyclerView).showSnackbar(stringResolver.emptyItemsMessage())
    }

    private fun setupRecyclerView() {
        // Pull-to-refresh is allowed only when the data view reports canScroll() as true, through
        // the ViewDelegate set just below.
        findViewById<DelegatedSwipeRefreshLayout>(R.id.conversationRefreshLayout).let { refreshLayout ->
            refreshLayout.setOnRefreshListener { fetchConversation() }
            refreshLayout.setViewDelegate(object : ViewDelegate {
                override fun isReadyForPull(): Boolean {
                    return findViewById<BeaconDataView>(R.id.conversationDataView).canScroll()
                }
            })
            refreshLayout.setColorSchemeColors(*beaconColors.colors())
        }

        findViewById<BeaconDataView>(R.id.conversationDataView).bindAdapter(conversationAdapter)

        findViewById<RecyclerView>(R.id.recyclerView).let { recyclerView ->
            val linearLayoutManager = (recyclerView.layoutManager as LinearLayoutManager).apply {
                stackFromEnd = true
                reverseLayout = true
            }

            moreItemsScrollListener =
                object : MoreItemsScrollListener(linearLayoutManager) {
                    // The page number comes from MoreItemsScrollListener and is sent together with
                    // the current messageId.
                    override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                        sendPageRequest(page)
                    }
                }

            recyclerView.isClickable = false
            recyclerView.addOnScrollListener(moreItemsScrollListener)
            // RecyclerView calls scroll listeners in the order they were added, so the paging
            // listener always runs before this one and the shadow listener.
            recyclerView.addOnScrollListener(ConversationScrollListener(linearLayoutManager, this, linearLayoutManager))
            recyclerView.addOnScrollListener(
                ScrollShadowListener(
                    findViewById(R.id.conversationScrollableContentShadow)
                )
            )
            // Turns off layout animation, so items appear without an entry animation when the list
            // is first laid out or replaced.
            recyclerView.layoutAnimation = null
            recyclerView.addItemDecoration(
                ConversationDividerDecoration(
                    recyclerView,
                    recyclerView.context,
                    this,
                    linearLayoutManager
                ).apply {
                    setHorizontalSpacing(
                        recyclerView.resources.getDimensionPixelSize(
                            R.dimen.hs_beacon_conversation_divider_horizontal_spacing
                        )
                    )
                }
            )
        }

        findViewById<Button>(R.id.conversationOpenReplyButton).apply {
            applyBeaconColors(beaconColors)
        }
    }

    /**
     * Both reply buttons open the same compose screen; setDraftReplyVisible decides which of the
     * two is visible.
     */
    private fun setClickListeners() {
        findViewById<ImageView>(R.id.conversationCloseImage).setOnClickListener {
            closeWithResult(Activity.RESULT_OK)
        }
        findViewById<Button>(R.id.conversationOpenReplyButton).setOnClickListener {
            openComposeReply()
        }
        findViewById<Button>(R.id.conversationOpenDraftReplyButton).setOnClickListener {
            openComposeReply()
        }
    }

    private fun sendPageRequest(page: Int) {
        presenter.dispatch(ConversationEvent.FetchPage(messageId, page))
    }

    private fun sendArticleOpen(url: String) {
        presenter.dispatch(ConversationEvent.OpenArticle(url))
    }

    /**
     * Clears isFetching and the refresh spinner, then fills the adapter. The header is assigned
     * before submitList, and the paging listener is told to stop when hasMore is false.
     */
    private fun showConversation(conversation: ConversationViewModel) {
        updateButtonLabels()

        isFetching = false

        findViewById<DelegatedSwipeRefreshLayout>(R.id.conversationRefreshLayout).isRefreshing = false
        findViewById<TextView>(R.id.conversationTitle).text = conversation.title

        if (!conversation.hasMore) {
            moreItemsScrollListener.setNoMoreItems()
        }
        conversationAdapter.header = conversation.header
        conversationAdapter.submitList(conversation.items)
        findViewById<BeaconDataView>(R.id.conversationDataView).showList()

        // In the reversed layout, scrolling to position 0 brings the bottom of the thread into
        // view; it is skipped when the adapter is empty.
        if (conversationAdapter.itemCount > 0) {
            findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
            findViewById<View>(R.id.conversationScrollableContentShadow).show()
        }
        setDraftReplyVisible(conversation.draftReplyVisible)
    }

    /**
     * The retry action calls fetchConversation again. Unlike setDraftReplyVisible, this shows both
     * reply buttons at the same time.
     */
    private fun showError(failure: ConversationState.Failed) {
        findViewById<DelegatedSwipeRefreshLayout>(R.id.conversationRefreshLayout).isRefreshing = false
        isFetching = false
        findViewById<BeaconDataView>(R.id.conversationDataView)
            .showError(failure) {
                fetchConversation()
            }
        findViewById<Button>(R.id.conversationOpenReplyButton).show()
        findViewById<Button>(R.id.conversationOpenDraftReplyButton).show()
    }

    private fun showPage(page: ConversationState.PageLoaded) {
        // The listener keeps its page count and only stops loading, so a last page leaves it
        // marked as having no more items.
        conversationAdapter.resetAdapter()
        moreItemsScrollListener.setLoading(false)
        if (!page.hasMore) {
            moreItemsScrollListener.setNoMoreItems()
        }
        // New page items are appended with addItems, not replaced, after the adapter reset above.
        conversationAdapter.addItems(page.items)
    }

    /**
     * ActivityNotFoundException means no installed app can open the file and gives the "not found"
     * message; any other error gives the generic attachment error.
     */
    private fun openAttachment(file: File) {
        openFile(this, file) {
            if (it is ActivityNotFoundException) {
                findViewById<BeaconDataView>(R.id.conversationDataView)
                    .showSnackbar(stringResolver.attachmentNotFoundMessage())
            } else {
                findViewById<BeaconDataView>(R.id.conversationDataView)
                    .showSnackbar(stringResolver.attachmentErrorMessage())
            }
        }
    }

    /**
     * Started with plain startActivity, so no result comes back from the article screen.
     */
    private fun openArticle(url: String) {
        startActivity(ArticleActivity.createIntent(this, url))
    }

    /**
     * Used both for restored bundle items and for ItemsLoaded events; clearing first keeps
     * duplicates out when the same list arrives twice.
     */
    private fun replaceItems(items: List<ConversationItem>) {
        conversationAdapter.let {
            it.clear()
            it.addItems(items)
        }
    }

    /**
     * The two buttons are exclusive: true shows the draft button and hides the plain one, false
     * does the reverse.
     */
    private fun setDraftReplyVisible(isVisible: Boolean) {
        findViewById<Button>(R.id.conversationOpenDraftReplyButton).setVisible(isVisible)
        findViewById<Button>(R.id.conversationOpenReplyButton).setVisible(!isVisible)
    }

    /**
     * onActivityResult acts only on the COMPOSE_REPLY_REQUEST code for results from this screen.
     */
    private fun openComposeReply() {
        ComposeReplyActivity.start(this, messageId)
    }

    private fun isReplyRequest(
        requestCode: Int,
        resultCode: Int
    ): Boolean {
        // Other request codes fall through to super.onActivityResult.
        return requestCode == ComposeReplyActivity.COMPOSE_REPLY_REQUEST &&
            (resultCode == ComposeReplyActivity.RESULT_DRAFT || resultCode == ComposeReplyActivity.RESULT_NO_DRAFT)
    }

    /**
     * True only for the compose request code together with RESULT_OK; onActivityResult answers
     * that case by reloading.
     */
    private fun isReplyCancelled(
        requestCode: Int,
        resultCode: Int
    ): Boolean {
        return requestCode == ComposeReplyActivity.COMPOSE_REPLY_REQUEST && resultCode == Activity.RESULT_OK
    }

    private fun refreshData() {
        findViewById<BeaconDataView>(R.id.conversationDataView).showSnackbar(
            stringResolver.emptyConversationMessage()
        )
        reloadWithResult()
    }

    private fun showSearchResults(query: String) {
        findViewById<RecyclerView>(R.id.recyclerView).showSnackbar(
            stringResolver.searchResultsMessage(query)
        )
    }

    private fun showItemsFor(conversationId: String) {
        findViewById<RecyclerView>(R.id.recyclerView).showSnackbar(
            stringResolver.itemsMessage(
                conversationId
            )
        )
    }

    companion object {
        /**
         * FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing ConversationActivity in
         * the task instead of stacking a new copy on top of them.
         */
        fun createIntent(
            context: Context,
            conversationId: String
        ): Intent {
            val intent = Intent(context, ConversationActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("com.melvinia.beacon.ui.EXTRA_MESSAGE", conversationId)
            return intent
        }

        /**
         * Launched for a result with request code 100, so the caller receives the RESULT_OK that
         * close, back and reload set here.
         */
        fun start(
            context: Activity,
            conversation: ConversationPreviewApi
        ) {
            val intent = Intent(context, ConversationActivity::class.java)
            intent.putExtra("com.melvinia.beacon.ui.EXTRA_MESSAGE", conversation.id)
            context.startActivityForResult(intent, 100)
        }
    }
}
