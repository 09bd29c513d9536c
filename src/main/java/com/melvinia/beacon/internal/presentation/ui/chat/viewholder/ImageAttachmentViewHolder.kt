/*
 * Binds one chat row for an image the customer sent: every bind wires the image tap, clips the
 * image, sets its content description and starts loading it, then the event's status picks the row
 * setup. Loading prefers the event's local URI over its image URL, and isLocal chooses between
 * ImageLoader.load and loadCached for either source; the success callback shows the item view. A
 * FAILED event gets a row listener for the upload-failure callback, the failure status text and
 * failed bubble drawables, while any other status clears all three.
 */
package com.melvinia.beacon.internal.presentation.ui.chat.viewholder

import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.melvinia.beacon.core.di.koin.KoinAware
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.presentation.common.ImageLoader
import com.melvinia.beacon.internal.presentation.common.StringResolver
import com.melvinia.beacon.internal.presentation.extensions.view.hide
import com.melvinia.beacon.internal.presentation.extensions.view.show
import com.melvinia.beacon.internal.presentation.ui.chat.model.ChatEvent
import com.melvinia.beacon.ui.R
import kotlinx.android.extensions.LayoutContainer

internal class ImageAttachmentViewHolder(
    override val containerView: View,
    val attachmentUploadFailsListener: ((ChatEvent) -> Unit),
    val onImageTap: ((String, View) -> Unit)
) : ChatItemViewHolder<ChatEvent>(containerView), KoinAware, LayoutContainer {

    private val stringResolver: StringResolver by lazy(LazyThreadSafetyMode.NONE) { getKoin().get<StringResolver>() }

    override fun bind(event: ChatEvent) {
        // Set on every bind whatever the status, and it passes imageUrl even when the picture
        // itself was loaded from localUri.
        containerView.findViewById<ImageView>(R.id.chatItemImageCustomer).setOnClickListener {
            onImageTap(event.imageUrl(), containerView.findViewById<ImageView>(R.id.chatItemImageCustomer))
        }

        // Clips the drawn image to the view's outline rather than to its plain rectangle.
        containerView.findViewById<ImageView>(R.id.chatItemImageCustomer).clipToOutline = true
        // The attachment name serves as the accessibility description of the image.
        containerView.findViewById<ImageView>(R.id.chatItemImageCustomer).contentDescription = event.name()

        // Loading starts before the status branch, so failed and sent images are loaded the same
        // way.
        bindImage(event)

        when (event.status()) {
            ChatEventStatus.FAILED -> bindFailedEvent(event)
            else -> bindDefaultEvent(event)
        }
    }

    private fun bindImage(event: ChatEvent) {
        // A non-null localUri wins; the remote imageUrl is loaded only when localUri is null.
        val localUri = event.localUri()
        if (localUri != null) {
            loadImage(event, localUri)
        } else {
            loadRemoteImage(event)
        }
    }

    private fun loadImage(
        event: ChatEvent,
        uri: Uri
    ) {
        // Example: a local event with a URI goes to load(uri), a non-local one to loadCached(uri);
        // loadRemoteImage makes the same split for imageUrl. Each call wraps the same ImageView in
        // a new ImageLoader.
        if (event.isLocal()) {
            ImageLoader(containerView.findViewById<ImageView>(R.id.chatItemImageCustomer)).load(uri, this::onSuccessLoadingImage)
        } else {
            ImageLoader(containerView.findViewById<ImageView>(R.id.chatItemImageCustomer)).loadCached(uri, this::onSuccessLoadingImage)
        }
    }

    private fun loadRemoteImage(event: ChatEvent) {
        if (event.isLocal()) {
            ImageLoader(containerView.findViewById<ImageView>(R.id.chatItemImageCustomer)).load(event.imageUrl(), this::onSuccessLoadingImage)
        } else {
            ImageLoader(containerView.findViewById<ImageView>(R.id.chatItemImageCustomer)).loadCached(event.imageUrl(), this::onSuccessLoadingImage)
        }
    }

    /**
     * Passed as the callback to every load call, so the item view is shown after any of the four
     * paths succeeds.
     */
    private fun onSuccessLoadingImage() {
        itemView.show()
    }

    private fun bindFailedEvent(event: ChatEvent) {
        // Only the row gets the failure listener; the image keeps the onImageTap listener set in
        // bind, so a tap on the image itself still reaches onImageTap.
        containerView.findViewById<ConstraintLayout>(R.id.chatItemRootContainer).setOnClickListener {
            attachmentUploadFailsListener(event)
        }

        showStatusText()
        applyFailedBubbleBackground(event)
    }

    private fun applyFailedBubbleBackground(event: ChatEvent) {
        // The same setter pair as the file holder's failed path: the isInitial flag and two
        // lambdas, each putting a failed drawable on the bubble frame.
        applyBubbleBackground(containerView.findViewById<ConstraintLayout>(R.id.chatItemRootContainer), event.isInitial(),
            normalBubbleDisplay = {
                containerView.findViewById<FrameLayout>(R.id.chatItemBubble).background =
                    ContextCompat.getDrawable(
                        containerView.findViewById<ConstraintLayout>(R.id.chatItemRootContainer).context,
                        R.drawable.hs_beacon_customer_chat_normal_bubble_failed_bg
                    )
            },
            initialBubbleDisplay = {
                containerView.findViewById<FrameLayout>(R.id.chatItemBubble).background =
                    ContextCompat.getDrawable(
                        containerView.findViewById<ConstraintLayout>(R.id.chatItemRootContainer).context,
                        R.drawable.hs_beacon_customer_chat_initial_bubble_failed_bg
                    )
            })
    }

    /**
     * Status text and row listener are cleared so a reused holder does not keep the failed message.
     */
    private fun bindDefaultEvent(event: ChatEvent) {
        containerView.findViewById<TextView>(R.id.chatItemStatusText).hide()
        containerView.findViewById<ConstraintLayout>(R.id.chatItemRootContainer).setOnClickListener(null)
        applyDefaultBubbleBackground(event)
    }

    private fun applyDefaultBubbleBackground(event: ChatEvent) {
        // Non-failed images have no bubble drawable: the one a failed bind set is cleared, and
        // both display callbacks are empty.
        containerView.findViewById<FrameLayout>(R.id.chatItemBubble).background = null
        applyBubbleBackground(containerView.findViewById<ConstraintLayout>(R.id.chatItemRootContainer), event.isInitial(),
            {},
            {})
    }

    private fun showStatusText() {
        // The text comes from the resolver on each failed bind and is set before the view is
        // shown; the default path only hides the view.
        containerView.findViewById<TextView>(R.id.chatItemStatusText).text = stringResolver.messageFailedText()
        containerView.findViewById<TextView>(R.id.chatItemStatusText).show()
    }
}
