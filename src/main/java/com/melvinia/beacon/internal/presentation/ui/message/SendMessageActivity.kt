/*
 * Runs the screen for writing and sending a message. It draws the states that a Koin-provided
 * presenter emits, and it turns user input and lifecycle callbacks into SendMessageAction
 * dispatches. renderState picks the loading, form, sending, sent or error layout by showing and
 * hiding one shared set of views, while handleEvent deals with one-off events such as opening the
 * file picker or navigating away. A collapsing app bar moves between an expanded header (title,
 * two subtitles, agents) and a plain toolbar title, driven by an offset listener. onCreate must
 * inflate the layout before anything else, because every helper looks its views up by id.
 */
package com.melvinia.beacon.internal.presentation.ui.message

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.melvinia.beacon.core.data.message.model.ComponentInitializer
import com.melvinia.beacon.core.data.message.model.MissingFields
import com.melvinia.beacon.internal.core.model.CustomFieldValue
import com.melvinia.beacon.internal.domain.model.AttachmentUploadException
import com.melvinia.beacon.internal.domain.model.CustomField
import com.melvinia.beacon.internal.presentation.common.BaseBeaconActivity
import com.melvinia.beacon.internal.presentation.common.widget.AgentsView
import com.melvinia.beacon.internal.presentation.common.widget.BeaconComposerBottomBar
import com.melvinia.beacon.internal.presentation.common.widget.BeaconErrorView
import com.melvinia.beacon.internal.presentation.common.widget.BeaconLoadingView
import com.melvinia.beacon.internal.presentation.common.widget.EndedView
import com.melvinia.beacon.internal.presentation.common.widget.MessageFormView
import com.melvinia.beacon.internal.presentation.common.scroll.ScrollShadowListener
import com.melvinia.beacon.internal.presentation.extensions.ui.FILE_PICKER_REQUEST
import com.melvinia.beacon.internal.presentation.extensions.ui.applySubtitleTheme
import com.melvinia.beacon.internal.presentation.extensions.ui.applyTitleTheme
import com.melvinia.beacon.internal.presentation.extensions.ui.clearAndHide
import com.melvinia.beacon.internal.presentation.extensions.ui.collapse
import com.melvinia.beacon.internal.presentation.extensions.ui.expand
import com.melvinia.beacon.internal.presentation.extensions.ui.openFile
import com.melvinia.beacon.internal.presentation.extensions.ui.openFilePicker
import com.melvinia.beacon.internal.presentation.extensions.ui.showSnackbar
import com.melvinia.beacon.internal.presentation.extensions.view.hide
import com.melvinia.beacon.internal.presentation.extensions.view.invisible
import com.melvinia.beacon.internal.presentation.extensions.view.show
import com.melvinia.beacon.internal.presentation.extensions.getDataUri
import com.melvinia.beacon.internal.presentation.mvi.legacy.LegacyPresenter
import com.melvinia.beacon.internal.presentation.mvi.legacy.LegacyViewState
import com.melvinia.beacon.internal.presentation.mvi.legacy.ViewEvent
import com.melvinia.beacon.internal.presentation.ui.conversations.ConversationsActivity
import com.melvinia.beacon.internal.presentation.ui.home.HomeActivity
import com.melvinia.beacon.internal.presentation.ui.home.HomeNavigator
import com.melvinia.beacon.ui.R
import kotlin.math.abs
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named

class SendMessageActivity : BaseBeaconActivity() {

    companion object Navigator {
        /**
         * Launches for a result with REQUEST_CODE, so the calling activity can match the reply;
         * showSentState sets RESULT_OK once a message has been sent.
         */
        fun start(context: Activity) =
            context.startActivityForResult(createIntent(context), REQUEST_CODE)

        fun createIntent(context: Activity) =
            Intent(context, SendMessageActivity::class.java)

        private const val REQUEST_CODE = 1003
    }

    /**
     * Makes sure the header is expanded only on the first Form render, so later renders don't pop
     * open an app bar that the user or the keyboard has collapsed.
     */
    private var headerExpanded = false

    /**
     * Resolved lazily through Koin's viewModel delegate under the "message" qualifier, so it is
     * first created when bindPresenter or a dispatch reads it.
     */
    override val presenter: LegacyPresenter by viewModel(named("message"))

    init {
        // Runs during construction, before onCreate and before the lazy presenter is first read.
        ComponentInitializer.initialize()
    }

    /**
     * Reads the form values at the moment of the call, so a retry from the SendError screen sends
     * whatever the form holds then.
     */
    private fun dispatchSendMessage() {
        presenter.dispatch(
            SendMessageAction.SendMessage(findViewById<MessageFormView>(R.id.messageForm).formFieldValues())
        )
    }

    /**
     * Turns raw offsets into three bands: with totalScrollRange 300, offset 0 gives EXPANDED, -300
     * gives COLLAPSED and -150 gives IDLE. Subclasses implement only onOffsetStateChanged.
     */
    abstract class OffsetChangeListener : AppBarLayout.OnOffsetChangedListener {
        /**
         * Starts as IDLE, so a first offset in the middle band fires nothing, while a first offset
         * of 0 or the full range does fire.
         */
        private var state = OffsetState.IDLE

        enum class OffsetState {
            EXPANDED, COLLAPSED, IDLE
        }

        abstract fun onOffsetStateChanged(appBarLayout: AppBarLayout, state: OffsetState)

        // Reports a state only when it differs from the previous one
        override fun onOffsetChanged(appBarLayout: AppBarLayout, offset: Int) {
            val newState = when {
                offset == 0 -> {
                    if (state != OffsetState.EXPANDED) {
                        onOffsetStateChanged(appBarLayout, OffsetState.EXPANDED)
                    }
                    OffsetState.EXPANDED
                }
                // AppBarLayout offsets are zero or negative as the bar scrolls up, hence abs; the
                // >= also catches values past the range.
                abs(offset) >= appBarLayout.totalScrollRange -> {
                    if (state != OffsetState.COLLAPSED) {
                        onOffsetStateChanged(appBarLayout, OffsetState.COLLAPSED)
                    }
                    OffsetState.COLLAPSED
                }
                else -> {
                    if (state != OffsetState.IDLE) {
                        onOffsetStateChanged(appBarLayout, OffsetState.IDLE)
                    }
                    OffsetState.IDLE
                }
            }
            state = newState
        }
    }

    private fun configureHomeButton() {
        // With no upward destination the home button is hidden; otherwise both calls are needed
        // for the up arrow to show and take clicks.
        if (!navigationConfig.canNavigateUp(this)) hideHomeButton()
        else supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
        }
    }

    private fun showFormMessage() {
        findViewById<MessageFormView>(R.id.messageForm).showSnackbar(
            stringResolver.formMessageText()
        )
    }

    /**
     * Hides every non-form panel before showing the form and bottom bar, so a switch from loading,
     * error or sent never leaves two panels visible.
     */
    private fun showFormState() {
        findViewById<EndedView>(R.id.messageSentView).hide()
        findViewById<BeaconLoadingView>(R.id.beaconLoading).hide()
        findViewById<BeaconErrorView>(R.id.errorView).hide()

        findViewById<MessageFormView>(R.id.messageForm).show()
        findViewById<BeaconComposerBottomBar>(R.id.beaconBottomBar).show()
    }

    private fun showFormHint() {
        findViewById<MessageFormView>(R.id.messageForm).showSnackbar(
            stringResolver.formHintText()
        )
    }

    /**
     * This and the next three dispatchers each send a different projection of the same
     * formFieldValues() snapshot, taken when the form's callback fires.
     */
    private fun dispatchFieldValuesSubmitted() {
        presenter.dispatch(
            SendMessageAction.FieldValuesSubmitted(
                findViewById<MessageFormView>(R.id.messageForm).formFieldValues().submittedValue
            )
        )
    }

    private fun dispatchFieldsChanged() {
        presenter.dispatch(
            SendMessageAction.FieldsChanged(
                findViewById<MessageFormView>(R.id.messageForm).formFieldValues().changedValue
            )
        )
    }

    private fun dispatchFieldsSent() {
        presenter.dispatch(
            SendMessageAction.FieldsSent(
                findViewById<MessageFormView>(R.id.messageForm).formFieldValues().sentValue
            )
        )
    }

    private fun dispatchFieldsValidated() {
        presenter.dispatch(
            SendMessageAction.FieldsValidated(
                findViewById<MessageFormView>(R.id.messageForm).formFieldValues().validatedValue
            )
        )
    }

    private fun openAttachment(uri: Uri) {
        openFile(uri)
    }

    private fun renderMissingFields(fields: MissingFields) {
        findViewById<MessageFormView>(R.id.messageForm).renderMissingFields(fields)
    }

    private fun showAttachmentError(e: AttachmentUploadException) {
        // An exception without a message produces no snackbar at all.
        e.message?.let {
            findViewById<MessageFormView>(R.id.messageForm).showSnackbar(it)
        }
    }

    private fun dispatchCustomField(field: CustomField, value: CustomFieldValue) {
        presenter.dispatch(SendMessageAction.SetCustomField(field, value))
    }

    private fun renderError(state: LegacyViewState.ErrorState, handler: (() -> Unit)?) {
        findViewById<MessageFormView>(R.id.messageForm).invisible()
        findViewById<ConstraintLayout>(R.id.beaconSentContainer).hide()
        findViewById<BeaconLoadingView>(R.id.beaconLoading).hide()
        findViewById<MessageFormView>(R.id.messageForm).hide()
        findViewById<BeaconComposerBottomBar>(R.id.beaconBottomBar).hide()

        // With a null handler no ErrorAction is built, so the error view gets nothing to run;
        // renderState passes null for the generic ErrorState.
        findViewById<BeaconErrorView>(R.id.errorView)
            .setErrorType(
                BeaconErrorView.ErrorType.BeaconViewStateError(
                    state.throwable,
                    handler?.let {
                        BeaconErrorView.ErrorAction(
                            action = it
                        )
                    }
                )
            ).show()
    }

    private fun renderContent(state: SendMessageState.Form) {
        showFormState()

        // Expands the header only on the first render that has form content.
        if (!headerExpanded) {
            headerExpanded = true
            setExpanded(true)
        }

        findViewById<AgentsView>(R.id.agentsHeader).renderAgents(
            state.agents
        )

        // The form gets one callback per user action, and each callback maps straight to a
        // presenter dispatch; labelMode is passed through untouched.
        findViewById<MessageFormView>(R.id.messageForm).render(
            state,
            { attachment ->
                openAttachment(attachment.getOriginalUriAsUri())
            },
            { attachmentState ->
                presenter.dispatch(SendMessageAction.RemoveAttachment(attachmentState))
            },
            {
                dispatchFieldsSent()
            },
            {
                dispatchFieldsValidated()
            },
            {
                dispatchFieldsChanged()
            },
            {
                dispatchFieldValuesSubmitted()
            },
            { field, value ->
                dispatchCustomField(field, value)
            },
            state.labelMode
        )

        // areFieldsValid is read after the form has rendered this state, so the send button's
        // enabled state reflects the values just drawn.
        findViewById<BeaconComposerBottomBar>(R.id.beaconBottomBar).render(
            state.settings.allowAttachments,
            findViewById<MessageFormView>(R.id.messageForm).areFieldsValid(),
            {
                presenter.dispatch(SendMessageAction.CreateAttachment)
            },
            {
                dispatchSendMessage()
            }
        )

        // Missing-field markers are applied after render, so they sit on top of the freshly drawn
        // form.
        renderMissingFields(state.missingFields)
    }

    /**
     * Used when the bar is fully collapsed: the collapsing toolbar shows the title itself, and the
     * header subtitles and agents are emptied and hidden so they don't draw under it.
     */
    private fun setToolbarTitle(title: String) {
        findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).apply {
            this.title = title
        }

        findViewById<TextView>(R.id.toolbarSubtitle).clearAndHide()
        findViewById<TextView>(R.id.toolbarSubtitle2).clearAndHide()
        findViewById<AgentsView>(R.id.agentsHeader).clearAndHide()
    }

    private fun setExpanded(expanded: Boolean) {
        // Collapsing doesn't hide the expanded content; resetToolbarTitle brings back the header
        // views when the bar leaves the collapsed band.
        when (expanded) {
            true -> {
                findViewById<LinearLayout>(R.id.toolbarExpandedContent).show()
                findViewById<TextView>(R.id.toolbarExpandedTitle).show()
                findViewById<AppBarLayout>(R.id.appBarLayout).expand()
            }
            false -> findViewById<AppBarLayout>(R.id.appBarLayout).collapse()
        }
    }

    private fun showSentState(expanded: Boolean) {
        // The bar is collapsed first, and resetAppBarHeight then pins it to toolbar height so the
        // sent view can't be scrolled back under an expanded header.
        findViewById<AppBarLayout>(R.id.appBarLayout).collapse()
        resetAppBarHeight()

        findViewById<EndedView>(R.id.messageSentView).invisible()
        // The first callback tells the presenter the sent view was seen; the second opens the
        // conversation list and closes this screen.
        findViewById<EndedView>(R.id.messageSentView).renderConversationSentSuccessfully(
            expanded,
            { presenter.dispatch(SendMessageAction.ViewSent) },
            {
                ConversationsActivity.start(this)
                finish()
            }
        )

        findViewById<EndedView>(R.id.messageSentView).show()
        findViewById<BeaconLoadingView>(R.id.beaconLoading).hide()
        findViewById<MessageFormView>(R.id.messageForm).hide()
        findViewById<BeaconErrorView>(R.id.errorView).hide()
        findViewById<BeaconComposerBottomBar>(R.id.beaconBottomBar).hide()

        // Lets the activity that called start learn through onActivityResult that a message went
        // out.
        setResult(Activity.RESULT_OK)
    }

    private fun showSendingMessage(title: String) {
        showFormState()

        // The form stays visible while sending; only a snackbar reports progress.
        snackbarView().showSnackbar(
            stringResolver.sendingMessageText(title)
        )
    }

    private fun setupCollapsingToolbar(title: String) {
        // The listener captures title, so the collapsed toolbar always shows the title passed at
        // setup, even though bindTitles may set the activity title again later.
        findViewById<AppBarLayout>(R.id.appBarLayout).addOnOffsetChangedListener(
            object : OffsetChangeListener() {
                override fun onOffsetStateChanged(
                    appBarLayout: AppBarLayout,
                    state: OffsetState
                ) {
                    when (state) {
                        OffsetState.EXPANDED, OffsetState.IDLE -> resetToolbarTitle()
                        OffsetState.COLLAPSED -> setToolbarTitle(title)
                    }
                }
            })

        findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).apply {
            this.title = title
        }

        // Set last, after the title; configureHomeButton in onCreate depends on supportActionBar
        // being available.
        setSupportActionBar(toolbarView())
    }

    private fun initViews() {
        applyTheme()
        bindTitles()
        findViewById<AgentsView>(R.id.agentsHeader).apply {
            config = AgentsView.Config.AdaptiveMode.HEADER
        }

        // Opening the keyboard collapses the header to make room for typing; closing it never
        // expands it again.
        KeyboardVisibilityEvent.setEventListener(
            this,
            object : KeyboardVisibilityEventListener {
                override fun onVisibilityChanged(isOpen: Boolean) {
                    if (isOpen) setExpanded(false)
                }
            })

        // The listener is handed the shadow view so it can react to the scroll position of the
        // form content.
        findViewById<NestedScrollView>(R.id.scrollView).setOnScrollChangeListener(
            ScrollShadowListener(findViewById<View>(R.id.messageScrollableContentShadow))
        )
    }

    /**
     * Called only from showSentState; after this the bar no longer resizes with scrolling.
     */
    private fun resetAppBarHeight() {
        val params =
            (findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).layoutParams as AppBarLayout.LayoutParams)
                .apply {
                    // Clearing the scroll flags stops the collapsing toolbar from taking part in
                    // scrolling.
                    scrollFlags = 0
                    // Uses the measured toolbar height, or the toolbar dimension resource when
                    // toolbarView() is null.
                    height = toolbarView()?.height ?: resources.getDimensionPixelSize(R.dimen.hs_beacon_toolbar_height)
                }
        // Assigning layoutParams again is what makes the view lay itself out with the changed
        // values.
        findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).layoutParams = params
    }

    /**
     * A blank title stops the collapsing toolbar drawing text while the expanded header's own
     * views get back the texts setToolbarTitle cleared and are shown again.
     */
    private fun resetToolbarTitle() {
        bindTitles()
        findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).apply {
            this.title = " "
        }

        findViewById<TextView>(R.id.toolbarSubtitle).show()
        findViewById<TextView>(R.id.toolbarSubtitle2).show()
        findViewById<AgentsView>(R.id.agentsHeader).show()
    }

    /**
     * Leaves only the loading view visible and hides the bottom bar.
     */
    private fun showLoadingState() {
        findViewById<BeaconLoadingView>(R.id.beaconLoading).invisible()
        findViewById<EndedView>(R.id.messageSentView).hide()
        findViewById<MessageFormView>(R.id.messageForm).hide()
        findViewById<BeaconErrorView>(R.id.errorView).hide()

        findViewById<BeaconLoadingView>(R.id.beaconLoading).show()
        findViewById<BeaconComposerBottomBar>(R.id.beaconBottomBar).hide()
    }

    /**
     * Events are one-off, unlike states: each branch either shows a snackbar, opens the picker, or
     * leaves the screen, and both exit branches call the overridden finish.
     */
    override fun handleEvent(event: ViewEvent) {
        when (event) {
            is SendMessageEvent.OpenFilePicker -> openFilePicker()
            is SendMessageEvent.AttachmentError -> showAttachmentError(event.exception)
            is SendMessageEvent.ShowFormHint -> showFormHint()
            is SendMessageEvent.ShowFormMessage -> showFormMessage()
            is SendMessageEvent.Close -> finish()
            is SendMessageEvent.NavigateHome -> {
                HomeActivity.start(this)
                finish()
            }
        }
    }

    /**
     * Branch order matters: SendError and RetryableError are handed to renderError, so they are
     * ErrorState values too, and the generic ErrorState branch must stay below them or it would
     * take them without their retry handlers.
     */
    override fun renderState(state: LegacyViewState) {
        when (state) {
            is LegacyViewState.LoadingState -> showLoadingState()
            is SendMessageState.Form -> renderContent(state)
            is SendMessageState.MessageSent -> showSentState(state.isConfirmationEnabled)
            is SendMessageState.SendError -> renderError(state) {
                dispatchSendMessage()
            }
            is SendMessageState.RetryableError -> renderError(state) {
                presenter.dispatch(SendMessageAction.Retry)
            }
            is SendMessageState.SendingMessage -> showSendingMessage(state.title)
            is LegacyViewState.ErrorState -> renderError(state, null)
            is LegacyViewState.Idle -> presenter.dispatch(SendMessageAction.Initialize)
            else -> Unit //noop
        }
    }

    override fun applyTheme() {
        window.statusBarColor = beaconColors.statusBarColor

        // The expanded title and first subtitle share the title style; the second subtitle gets
        // the subtitle style.
        findViewById<TextView>(R.id.toolbarExpandedTitle)
            .applyTitleTheme(beaconColors)
        findViewById<TextView>(R.id.toolbarSubtitle)
            .applyTitleTheme(beaconColors)
        findViewById<TextView>(R.id.toolbarSubtitle2)
            .applySubtitleTheme(beaconColors)

        findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).apply {
            setCollapsedTitleTextColor(beaconColors.textColor)
            setBackgroundColor(beaconColors.primaryColor)
            // The scrim matches the background, so the bar keeps one color while it collapses.
            setContentScrimColor(beaconColors.primaryColor)
        }

        findViewById<AppBarLayout>(R.id.appBarLayout).apply {
            setBackgroundColor(beaconColors.primaryColor)
        }
    }

    override fun bindTitles() {
        // Sets the activity title and the header texts from the same resolver; resetToolbarTitle
        // calls this to refill the texts setToolbarTitle cleared.
        title = stringResolver.messageTitle()

        findViewById<TextView>(R.id.toolbarSubtitle).apply {
            text = stringResolver.messageSubtitle()
        }
        findViewById<TextView>(R.id.toolbarSubtitle2).apply {
            text = stringResolver.messageSubtitleSecondary()
        }
        findViewById<TextView>(R.id.toolbarExpandedTitle).text = stringResolver.messageTitle()
    }

    override fun finish() {
        super.finish()
        // Runs after the activity is marked finishing, on every path that calls finish, including
        // the quit and navigation events.
        HomeNavigator.onActivityFinished(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Result of the attachment picker
        if (requestCode == FILE_PICKER_REQUEST && resultCode == Activity.RESULT_OK) {
            // A result without a data URI dispatches nothing for the attachment.
            data.getDataUri()?.let { imageUri ->
                presenter.dispatch(SendMessageAction.AttachmentCreated(imageUri))
            }
        }
        // Resume is dispatched for every activity result, including a cancelled picker and
        // unrelated request codes.
        presenter.dispatch(SendMessageAction.Resume)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflating first matters, since every later call here looks up views by id.
        setContentView(R.layout.hs_beacon_activity_send_message)
        setupCollapsingToolbar(stringResolver.messageTitle())
        bindPresenter()
        initViews()

        // Runs after setupCollapsingToolbar has installed the support action bar that it
        // configures.
        configureHomeButton()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The quit menu is added on top of whatever the base activity builds.
        menuInflater.inflate(R.menu.hs_beacon_quit, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPause() {
        // Dispatched before super.onPause while the form view still holds the current values,
        // giving the presenter a full snapshot of the form.
        presenter.dispatch(
            SendMessageAction.Pause(findViewById<MessageFormView>(R.id.messageForm).formFieldValues())
        )
        super.onPause()
    }
}
