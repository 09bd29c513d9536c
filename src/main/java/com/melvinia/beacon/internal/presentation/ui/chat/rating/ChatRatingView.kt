/*
 * Runs the chat rating panel inside the chat screen's MotionLayout using the MVI pattern. User
 * clicks and edits become RatingIntents sent to an injected presenter, and render() turns each
 * RatingViewState step into a MotionLayout transition, then updates the rating icons, agent
 * details and character counter. onEvent handles one-off events: it posts navigation to LiveData,
 * shows the discard dialog or re-adds the transition listener. A transition listener and a
 * keyboard listener switch between the portrait and landscape feedback states. While the rating is
 * shown, listeners on the chat history list keep its scroll position steady as the layout resizes.
 */
package com.melvinia.beacon.internal.presentation.ui.chat.rating

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.motion.widget.MotionScene
import androidx.constraintlayout.motion.widget.TransitionAdapter
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.melvinia.beacon.core.di.koin.KoinAware
import com.melvinia.beacon.core.platform.livedata.MutableLiveEvent
import com.melvinia.beacon.core.platform.livedata.Resource
import com.melvinia.beacon.core.util.exhaustive
import com.melvinia.beacon.internal.presentation.common.BeaconColors
import com.melvinia.beacon.internal.presentation.common.StringResolver
import com.melvinia.beacon.internal.presentation.common.widget.AvatarView
import com.melvinia.beacon.internal.presentation.extensions.view.hideKeyboard
import com.melvinia.beacon.internal.presentation.extensions.views.addEditableChangeListener
import com.melvinia.beacon.internal.presentation.extensions.views.applyBeaconColors
import com.melvinia.beacon.internal.presentation.extensions.views.clearInputFocus
import com.melvinia.beacon.internal.presentation.extensions.views.fadeIn
import com.melvinia.beacon.internal.presentation.extensions.views.fadeOut
import com.melvinia.beacon.internal.presentation.extensions.views.isActivityInFullscreen
import com.melvinia.beacon.internal.presentation.extensions.views.requestInputFocus
import com.melvinia.beacon.internal.presentation.extensions.views.showKeyboard
import com.melvinia.beacon.internal.presentation.mvi.base.MviPresenter
import com.melvinia.beacon.internal.presentation.mvi.base.MviView
import com.melvinia.beacon.internal.presentation.ui.chat.ChatActivity
import com.melvinia.beacon.internal.presentation.ui.chat.model.AssignedAgent
import com.melvinia.beacon.ui.R
import kotlinx.android.extensions.LayoutContainer
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener
import org.koin.core.inject
import org.koin.core.qualifier.named
import timber.log.Timber
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.absoluteValue

/**
 * The constructor is private, so instances come from Factory.create. containerView is the
 * MotionLayout whose states and transitions this class drives.
 */
internal class ChatRatingView private constructor(
    override val containerView: MotionLayout
) : MviView<RatingIntent, RatingViewState, RatingEvent>,
    LayoutContainer,
    KoinAware {

    /**
     * The presenter is resolved from Koin under the NAME qualifier, and every intent in this class
     * goes through it.
     */
    override val presenter: MviPresenter<RatingIntent, RatingViewState, RatingEvent> by inject(named(NAME))

    private val stringProvider: StringResolver by inject()

    private val beaconColors: BeaconColors by inject()

    /**
     * Holds navigation events posted by onNavigation; callers observe them through
     * getEventLiveData.
     */
    private val eventLiveData = MutableLiveEvent<RatingNavigation>()

    /**
     * Built on first use by onSaveState or onRestoreState.
     */
    private val viewStateHolder by lazy {
        createViewStateHolder()
    }

    /**
     * Running sum of the dy values that scrollListener records while the history list is dragging
     * or settling; layoutChangeListener reads it.
     */
    private val scrollOffset = AtomicInteger(0)

    // Scrolls the chat history by the change in its height so the visible messages stay in place
    private val layoutChangeListener: View.OnLayoutChangeListener by lazy {
        object : View.OnLayoutChangeListener {
            override fun onLayoutChange(view: View?, l: Int, t: Int, r: Int, b: Int, oldL: Int, oldT: Int, oldR: Int, oldB: Int) {
                // Positive when the bottom edge moved up and the list got shorter. For example,
                // oldB 1000 and b 700 give 300, which scrolls the content by 300.
                val scrollValue = oldB - b

                // A resize that leaves the bottom edge where it was changes nothing, so no scroll
                // is posted.
                if (scrollValue.absoluteValue > 0) {
                    // Posting delays the scroll until after the current layout pass has finished.
                    view?.post {
                        // When the list grew and the recorded offset is smaller than the growth,
                        // it scrolls by the offset instead. For example, scrollValue -300 with
                        // offset 120 gives scrollBy(0, 120), while offset -400 falls through to
                        // scrollBy(0, -300).
                        if (scrollValue <= 0 && scrollOffset.get().absoluteValue < scrollValue.absoluteValue) {
                            view.scrollBy(0, scrollOffset.get())
                        } else {
                            view.scrollBy(0, scrollValue)
                        }
                    }
                }
            }
        }
    }

    private val scrollListener by lazy {
        object : RecyclerView.OnScrollListener() {
            /**
             * Belongs to this listener instance and starts as idle.
             */
            private val scrollState = AtomicInteger(RecyclerView.SCROLL_STATE_IDLE)

            // Tracks the scroll state so that offsets are only recorded while the list is dragged or settling
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Any move away from IDLE is accepted here first. The when branches then allow
                // only DRAGGING to SETTLING and SETTLING or DRAGGING back to IDLE. For example,
                // IDLE, DRAGGING, SETTLING, IDLE passes through every step, and a direct IDLE to
                // SETTLING is taken by this line.
                scrollState.compareAndSet(RecyclerView.SCROLL_STATE_IDLE, newState)

                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        // Returning to idle succeeds from SETTLING, or from DRAGGING when a drag
                        // ends without a fling.
                        if (!scrollState.compareAndSet(RecyclerView.SCROLL_STATE_SETTLING, newState)) {
                            scrollState.compareAndSet(RecyclerView.SCROLL_STATE_DRAGGING, newState)
                        }
                    }

                    RecyclerView.SCROLL_STATE_DRAGGING ->
                        scrollState.compareAndSet(RecyclerView.SCROLL_STATE_IDLE, newState)

                    RecyclerView.SCROLL_STATE_SETTLING ->
                        scrollState.compareAndSet(RecyclerView.SCROLL_STATE_DRAGGING, newState)
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Scroll callbacks that arrive while the tracked state is idle are not added to
                // scrollOffset.
                if (scrollState.get() != RecyclerView.SCROLL_STATE_IDLE) {
                    scrollOffset.getAndAdd(dy)
                }
            }
        }
    }

    /**
     * Returns false when the context is not an Activity.
     */
    private fun isFullscreen() =
        (context as? Activity)?.isActivityInFullscreen() == true

    /**
     * Added in observeTransitionChanges and removed in onNavigation, so it only reacts while a
     * rating is in progress.
     */
    private val transitionListener = object : TransitionAdapter() {
        override fun onTransitionCompleted(layout: MotionLayout?, stateId: Int) {
            // UNSET means the transition ended without a resolved state id. Returning here leaves
            // the feedback transition and edit field as they were.
            if (stateId == MotionScene.UNSET) {
                return
            }

            // The add-feedback transition and the edit field stay enabled only while one of the
            // two feedback states is the resting state. Finishing at stateRatingSelected, for
            // example, turns both off.
            val isEnabled = isFeedbackState(stateId)
            setAddFeedbackTransitionEnabled(isEnabled)
            findViewById<EditText>(ratingFeedbackEditMode).isEnabled = isEnabled

            when (stateId) {
                // In fullscreen the portrait feedback state does not open the keyboard here.
                // There, a tap on the edit field moves to the landscape state, which opens it.
                stateAddFeedback -> if (!isFullscreen()) {
                    focusAndShowKeyboard()
                }
                stateAddFeedbackLandscape -> focusAndShowKeyboard()
                // Tells the presenter when the collapsed rating-selected animation has finished,
                // so it can move on to the next step.
                stateRatingSelected -> presenter.onIntent(RatingIntent.TransitionCompleted)
            }
        }

        override fun onTransitionStarted(layout: MotionLayout?, startId: Int, endId: Int) {
            // The keyboard is hidden when any transition starts, unless the app is in fullscreen
            // and heading into a feedback state.
            if (!isFullscreen() || !isFeedbackState(endId)) {
                hideKeyboardAndClearFocus()
            }
        }
    }

    private fun isFeedbackState(stateId: Int) =
        stateId == stateAddFeedback ||
                stateId == stateAddFeedbackLandscape

    /**
     * Runs after the property initializers above, so transitionListener and the injected delegates
     * already exist. Texts and colors are applied before the click and edit listeners are bound.
     */
    init {
        observeKeyboard()

        setupInitialState()
        bindViewListeners()
    }

    private fun hideKeyboardAndClearFocus() {
        findViewById<EditText>(ratingFeedbackEditMode).hideKeyboard()
        findViewById<EditText>(ratingFeedbackEditMode).clearInputFocus()
    }

    private fun onNoThanksClicked() {
        presenter.onIntent(RatingIntent.NoThanksClicked)
    }

    fun onRatingRequested() {
        presenter.onIntent(RatingIntent.RatingRequested)
    }

    private fun onConfirmationClicked() {
        presenter.onIntent(RatingIntent.ConfirmationClicked)
    }

    private fun onRatingFeedbackClicked() {
        presenter.onIntent(RatingIntent.RatingFeedbackClicked)
    }

    private fun onNegativeRatingClicked() {
        presenter.onIntent(RatingIntent.NegativeClicked)
    }

    private fun onNeutralRatingClicked() {
        presenter.onIntent(RatingIntent.NeutralClicked)
    }

    private fun onPositiveRatingClicked() {
        presenter.onIntent(RatingIntent.PositiveClicked)
    }

    /**
     * Hides the keyboard and sends the current text of the edit field as the feedback description.
     */
    private fun onFeedbackDone() {
        findViewById<EditText>(ratingFeedbackEditMode).hideKeyboard()

        presenter.onIntent(
            RatingIntent.FeedbackDone(
                description = findViewById<EditText>(ratingFeedbackEditMode).text.toString()
            )
        )
    }

    private fun <T : View> findViewById(@IdRes resId: Int): T {
        return containerView.findViewById(resId)
    }

    private fun setupInitialState() {
        updateTexts()
        updateRatingButtons()
    }

    private fun bindViewListeners() {
        findViewById<View>(positiveRating).setOnClickListener { onPositiveRatingClicked() }
        findViewById<View>(neutralRating).setOnClickListener { onNeutralRatingClicked() }
        findViewById<View>(negativeRating).setOnClickListener { onNegativeRatingClicked() }

        // The read-only field starts disabled and is enabled in showAddFeedbackCollapsed.
        findViewById<TextView>(ratingFeedbackReadOnly).apply {
            isEnabled = false
        }
        findViewById<View>(ratingFeedbackReadOnly).setOnClickListener { onRatingFeedbackClicked() }
        // A tap only acts in fullscreen while the portrait feedback state is current. It then
        // moves to the landscape state, focuses the field and shows the keyboard.
        findViewById<EditText>(ratingFeedbackEditMode).setOnClickListener {
            if (isFullscreen() &&
                containerView.currentState == stateAddFeedback
            ) {
                containerView.transitionToState(stateAddFeedbackLandscape)
                val editText = it as EditText
                editText.requestInputFocus()
                editText.showKeyboard()
            }
        }

        findViewById<Button>(btnNoThanks).setOnClickListener { onNoThanksClicked() }
        findViewById<Button>(btnDone).setOnClickListener { onFeedbackDone() }
        findViewById<Button>(ratingConfirmationButton).setOnClickListener { onConfirmationClicked() }

        // Each edit is copied into the read-only field and reported as FeedbackChanged. The
        // presenter can then return a new character count and Done state, which renderCharCount
        // draws.
        findViewById<EditText>(ratingFeedbackEditMode).addEditableChangeListener {
            findViewById<TextView>(ratingFeedbackReadOnly).text = it
            presenter.onIntent(RatingIntent.FeedbackChanged(it.toString()))
        }
    }

    /**
     * Both feedback fields use the same hint, and all strings come from the injected
     * StringResolver.
     */
    private fun updateTexts() {
        stringProvider.apply {
            findViewById<TextView>(ratingFeedbackReadOnly).hint = ratingFeedbackHint()
            findViewById<EditText>(ratingFeedbackEditMode).hint = ratingFeedbackHint()
            findViewById<Button>(btnNoThanks).text = ratingNoThanks()
            findViewById<Button>(btnDone).text = ratingDone()
            findViewById<TextView>(ratingConfirmationTitle).text = ratingConfirmationTitle()
            findViewById<TextView>(ratingConfirmationMessage).text = ratingConfirmationMessage()
            findViewById<Button>(ratingConfirmationButton).text = ratingConfirmationButtonText()
        }
    }

    /**
     * Only the Done and confirmation buttons take the injected Beacon colors.
     */
    private fun updateRatingButtons() {
        findViewById<Button>(btnDone).applyBeaconColors(beaconColors)
        findViewById<Button>(ratingConfirmationButton).applyBeaconColors(beaconColors)
    }

    /**
     * Confirming sends DiscardConfirmed to the presenter, while the negative button only dismisses
     * the dialog and sends no intent.
     */
    private fun showDiscardChangesDialog() {
        AlertDialog.Builder(containerView.context).apply {
            setTitle(R.string.hs_beacon_chat_rating_discard_changes_message)
            setPositiveButton(
                R.string.hs_beacon_chat_rating_discard_changes_button_positive
            ) { _, _ ->
                presenter.onIntent(RatingIntent.DiscardConfirmed)
            }
            setNegativeButton(R.string.hs_beacon_chat_rating_discard_changes_button_negative) { dialog, _ ->
                dialog.dismiss()
            }
            show()
        }
    }

    /**
     * Enables the read-only field so a tap can expand it, then animates to the rating-selected
     * state. When that animation completes, transitionListener sends TransitionCompleted.
     */
    private fun showAddFeedbackCollapsed() {
        findViewById<TextView>(ratingFeedbackReadOnly).apply {
            isEnabled = true
        }

        containerView.transitionToState(stateRatingSelected)
    }

    /**
     * Detaches the history listeners before expanding, and enables the add-feedback transition
     * before moving to its state.
     */
    private fun showAddFeedbackExpanded() {
        setHistoryListenersEnabled(false)

        setAddFeedbackTransitionEnabled(true)
        containerView.transitionToState(stateAddFeedback)
    }

    /**
     * Looks up the add-feedback transition by its id in the MotionLayout scene.
     */
    private fun setAddFeedbackTransitionEnabled(value: Boolean) {
        containerView.getTransition(transitionRateChatAddFeedback).setEnabled(value)
    }

    private fun focusAndShowKeyboard() {
        findViewById<EditText>(ratingFeedbackEditMode).requestInputFocus()
        findViewById<EditText>(ratingFeedbackEditMode).showKeyboard()
    }

    private fun showRatingSent() {
        containerView.transitionToState(stateRatingSent)
    }

    private fun showRatingSkipped() {
        containerView.transitionToState(stateSkipRating)
    }

    /**
     * Each of the three show*Rating methods sets exactly one icon to its "on" drawable and the
     * other two to "off".
     */
    private fun showNegativeRating() {
        findViewById<LottieAnimationView>(positiveRating).setImageResource(R.drawable.hs_beacon_ic_rating_positive_off)
        findViewById<LottieAnimationView>(neutralRating).setImageResource(R.drawable.hs_beacon_ic_rating_neutral_off)
        findViewById<LottieAnimationView>(negativeRating).setImageResource(R.drawable.hs_beacon_ic_rating_negative_on)
    }

    private fun showNeutralRating() {
        findViewById<LottieAnimationView>(positiveRating).setImageResource(R.drawable.hs_beacon_ic_rating_positive_off)
        findViewById<LottieAnimationView>(neutralRating).setImageResource(R.drawable.hs_beacon_ic_rating_neutral_on)
        findViewById<LottieAnimationView>(negativeRating).setImageResource(R.drawable.hs_beacon_ic_rating_negative_off)
    }

    private fun showPositiveRating() {
        findViewById<LottieAnimationView>(positiveRating).setImageResource(R.drawable.hs_beacon_ic_rating_positive_on)
        findViewById<LottieAnimationView>(neutralRating).setImageResource(R.drawable.hs_beacon_ic_rating_neutral_off)
        findViewById<LottieAnimationView>(negativeRating).setImageResource(R.drawable.hs_beacon_ic_rating_negative_off)
    }

    /**
     * A selection other than the three listed values leaves the icons as they are.
     */
    private fun renderRatingSelection(state: RatingViewState) {
        when (state.selection) {
            RatingViewState.Selection.POSITIVE -> showPositiveRating()
            RatingViewState.Selection.NEUTRAL -> showNeutralRating()
            RatingViewState.Selection.NEGATIVE -> showNegativeRating()
            else -> Unit
        }
    }

    /**
     * With no assigned agent, the avatar and title keep whatever they showed before.
     */
    private fun renderAssignedAgent(state: RatingViewState) {
        state.assignedAgent?.let {
            findViewById<AvatarView>(R.id.chatRatingAssignedAgent).renderAvatarOrInitials(it.initials, it.photo)
            findViewById<TextView>(R.id.ratingViewTitle).text = stringProvider.ratingTitle(it.name)
        }
    }

    /**
     * Both methods hand the Bundle to viewStateHolder.
     */
    fun onSaveState(outState: Bundle) {
        viewStateHolder.onSaveState(outState)
    }

    fun onRestoreState(savedState: Bundle) {
        viewStateHolder.onRestoreState(savedState)
    }

    /**
     * The agent reaches the screen through the presenter, and renderAssignedAgent then draws it.
     */
    fun setAssignedAgent(assignedAgent: AssignedAgent) {
        presenter.onIntent(RatingIntent.AgentAssigned(assignedAgent))
    }

    /**
     * Removes the transition listener and the history listeners before posting. Later animations
     * then send no further intents and do not move the chat history.
     */
    private fun onNavigation(navigation: RatingNavigation) {
        containerView.removeTransitionListener(transitionListener)
        setHistoryListenersEnabled(false)

        eventLiveData.postEvent(navigation)
    }

    // for MVI
    override fun onEvent(event: RatingEvent) {
        // Each event is a one-off action, unlike render, which redraws from the full state.
        when (event) {
            is RatingEvent.Navigate -> onNavigation(event.navigation)
            is RatingEvent.ShowDiscardDialog -> showDiscardChangesDialog()
            is RatingEvent.ObserveTransitions -> observeTransitionChanges()
        }
    }

    /**
     * On a restored state, Restored is sent before anything is drawn. Every render redraws the
     * icons, the agent and the counter, then starts the transition for the current step.
     */
    override fun render(state: RatingViewState, isRestored: Boolean) {
        Timber.tag("RatingMotion")
            .d("render: ${state.step} | restoringState: $isRestored")

        if (isRestored) {
            presenter.onIntent(RatingIntent.Restored)
        }

        renderButtonsAndTexts(state)

        // exhaustive makes this when a statement that must cover every RatingStep, so adding a
        // step without a branch fails to compile.
        when (state.step) {
            RatingStep.IDLE -> Unit
            RatingStep.RATING -> showChatEnded()
            RatingStep.ADDING_FEEDBACK_COLLAPSED -> showAddFeedbackCollapsed()
            RatingStep.ADDING_FEEDBACK_EXPANDED -> showAddFeedbackExpanded()
            RatingStep.RATING_SENT -> showRatingSent()
            RatingStep.RATING_SKIPPED -> showRatingSkipped()
        }.exhaustive
    }

    /**
     * Adds the transition listener, attaches the history listeners and jumps to the chat-ended
     * state. It then selects the rate-chat transition and plays it to its end.
     */
    private fun showChatEnded() {
        observeTransitionChanges()

        with(containerView) {
            setHistoryListenersEnabled(true)
            transitionToState(stateChatEnded)
            setTransition(transitionRateChat)
            transitionToEnd()
        }
    }

    /**
     * Called when the RATING step is rendered and on the ObserveTransitions event.
     */
    private fun observeTransitionChanges() {
        Timber.tag("RatingMotion").d("observeTransitionChanges")
        containerView.addTransitionListener(transitionListener)
    }

    private fun renderButtonsAndTexts(state: RatingViewState) {
        renderRatingSelection(state)
        renderAssignedAgent(state)
        renderCharCount(state)
    }

    /**
     * The Done button's enabled state and the counter's text come straight from the state.
     * state.color is a color resource id, resolved through ContextCompat to tint the counter
     * background.
     */
    private fun renderCharCount(state: RatingViewState) {
        findViewById<Button>(btnDone).isEnabled = state.isDoneEnabled

        findViewById<TextView>(ratingFeedbackCharCount).apply {
            text = state.charCount.toString()

            backgroundTintList = ColorStateList.valueOf(
                ContextCompat.getColor(context, state.color)
            )

            if (state.isFeedbackVisible) {
                // fadeIn runs only from INVISIBLE, so an already visible counter is not faded in
                // again. Hiding keeps the layout space because fadeOut is called with invisible =
                // true.
                if (visibility == View.INVISIBLE) fadeIn()
            } else {
                fadeOut(invisible = true)
            }
        }
    }

    /**
     * Attaches or detaches the layout and scroll listeners of the chat history list.
     */
    private fun setHistoryListenersEnabled(enabled: Boolean) {
        // The listeners are the single lazy instances above, so a later remove call detaches
        // exactly what an earlier add call attached.
        findViewById<RecyclerView>(R.id.chatHistoryRecycler).apply {
            if (enabled) {
                addOnLayoutChangeListener(layoutChangeListener)
                addOnScrollListener(scrollListener)
            } else {
                removeOnLayoutChangeListener(layoutChangeListener)
                removeOnScrollListener(scrollListener)
            }
        }
    }

    fun getEventLiveData(): LiveData<Resource<RatingNavigation>> = eventLiveData.asLiveData()

    /**
     * Resolved from containerView on each access.
     */
    private val context: Context
        get() = containerView.context

    /**
     * Each id property is a getter that returns a view, transition or state id from R.id.
     */
    companion object Factory {
        /**
         * Koin qualifier that selects the rating presenter.
         */
        private const val NAME = "CV_CHAT_RATING"

        private val ratingFeedbackReadOnly: Int
            get() = R.id.ratingFeedbackReadOnly
        private val ratingFeedbackEditMode: Int
            get() = R.id.ratingFeedbackEditMode
        private val btnNoThanks: Int
            get() = R.id.btnNoThanks
        private val btnDone: Int
            get() = R.id.btnDone
        private val ratingConfirmationButton: Int
            get() = R.id.ratingConfirmationButton
        private val negativeRating: Int
            get() = R.id.negativeRating
        private val neutralRating: Int
            get() = R.id.neutralRating
        private val positiveRating: Int
            get() = R.id.positiveRating
        private val ratingConfirmationTitle: Int
            get() = R.id.ratingConfirmationTitle
        private val ratingConfirmationMessage: Int
            get() = R.id.ratingConfirmationMessage
        private val ratingFeedbackCharCount: Int
            get() = R.id.ratingFeedbackCharCount

        /**
         * Ids of the MotionLayout transitions and constraint-set states that the transitions and
         * listeners in this class move between.
         */
        private val transitionRateChat: Int
            get() = R.id.transition_chat_header_rate_chat
        private val transitionRateChatAddFeedback: Int
            get() = R.id.transition_chat_header_rate_chat_add_feedback
        private val stateChatEnded: Int
            get() = R.id.hs_beacon_chat_header_cs_chat_ended_rate
        private val stateRatingSelected: Int
            get() = R.id.hs_beacon_chat_header_cs_rate_chat_on_rating_selected
        private val stateAddFeedback: Int
            get() = R.id.hs_beacon_chat_header_cs_rate_chat_on_add_feedback
        private val stateAddFeedbackLandscape: Int
            get() = R.id.hs_beacon_chat_header_cs_rate_chat_on_add_feedback_landscape
        private val stateRatingSent: Int
            get() = R.id.hs_beacon_chat_header_cs_rate_chat_on_rating_sent
        private val stateSkipRating: Int
            get() = R.id.hs_beacon_chat_header_cs_rate_chat_on_skip_rating

        /**
         * Finds chatMotionLayout in the activity, wraps it and passes the activity to
         * onLifecycleOwner before returning the view.
         */
        fun create(chatActivity: ChatActivity): ChatRatingView {
            val containerView =
                chatActivity.findViewById<MotionLayout>(R.id.chatMotionLayout)

            val view = ChatRatingView(containerView)
            view.onLifecycleOwner(chatActivity)
            return view
        }
    }

    /**
     * Registers only when the context is an Activity; otherwise no keyboard listener is set.
     */
    private fun observeKeyboard() {
        (context as? Activity)?.let { activity ->
            KeyboardVisibilityEvent.setEventListener(
                activity,
                object : KeyboardVisibilityEventListener {
                    override fun onVisibilityChanged(isOpen: Boolean) {
                        // Outside fullscreen, keyboard changes cause no state change.
                        if (isFullscreen()) {
                            val currentState = containerView.currentState

                            // Opening the keyboard in the portrait feedback state moves to the
                            // landscape one, and closing it in the landscape state moves back.
                            // Other states are left alone.
                            when {
                                isOpen && currentState == stateAddFeedback ->
                                    containerView.transitionToState(stateAddFeedbackLandscape)

                                !isOpen && currentState == stateAddFeedbackLandscape ->
                                    containerView.transitionToState(stateAddFeedback)
                            }
                        }
                    }
                }
            )
        }
    }
}
