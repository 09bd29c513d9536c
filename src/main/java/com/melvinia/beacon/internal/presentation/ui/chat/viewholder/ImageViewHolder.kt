/*
 * Renders an image attachment as an agent chat item, with downloading and error overlays and a
 * tap-to-retry action. bind resets both overlays and stores the event in attachmentUi. It then
 * sets the localized texts and starts a cached or uncached load, chosen by skipCache. The
 * ImageLoader callbacks onStart, onSuccessLoadingImage and onError switch the overlays. onError
 * installs a retry listener that reads attachmentUi when tapped, so a retry targets the event most
 * recently bound. A tap on the image passes the event's url and the image view to onImageTap.
 */
package com.melvinia.beacon.internal.presentation.ui.chat.viewholder

import android.view.View
import com.melvinia.beacon.core.di.koin.KoinAware
import com.melvinia.beacon.internal.presentation.common.ImageLoader
import com.melvinia.beacon.internal.presentation.common.StringResolver
import com.melvinia.beacon.internal.presentation.extensions.view.hide
import com.melvinia.beacon.internal.presentation.extensions.view.invisible
import com.melvinia.beacon.internal.presentation.extensions.view.show
import com.melvinia.beacon.internal.presentation.ui.chat.model.AttachmentEvent
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.hs_beacon_item_chat_image_agent.*
import org.koin.core.inject

internal class ImageViewHolder constructor(
    override val containerView: View,
    val onImageTap: (String, View) -> Unit
) : ChatItemViewHolder<AttachmentEvent>(containerView),
    KoinAware,
    LayoutContainer {

    private val strings: StringResolver by inject()

    /**
     * Reading this before the first bind throws UninitializedPropertyAccessException. bind assigns
     * it before bindStrings and before any load starts.
     */
    private lateinit var attachmentUi: AttachmentEvent

    override fun bind(event: AttachmentEvent) {
        chatItemImageAgent.setOnClickListener {
            onImageTap(event.url, chatItemImageAgent)
        }
        // Makes the image draw clipped to the view's outline, such as a shaped background.
        chatItemImageAgent.clipToOutline = true

        // Clears both overlays so a recycled holder shows no leftover error or loader from a
        // previous item before onStart runs.
        chatItemImageErrorContainer.hide()
        chatItemDownloadingContainer.hide()

        // This must come before bindStrings, which reads attachmentUi.fileName for the content
        // description.
        attachmentUi = event
        bindStrings()

        // When skipCache is true the image loads through load; otherwise it loads through
        // loadCached.
        if (event.skipCache) {
            loadImage(event.url)
        } else {
            loadImageWithCache(event.url)
        }

        bindAuthorAvatar(event)
    }

    private fun loadImage(url: String) {
        ImageLoader(chatItemImageAgent).load(
            url,
            onLoadSuccess = ::onSuccessLoadingImage,
            onLoadError = ::onError,
            onLoadStart = ::onStart
        )
    }

    private fun loadImageWithCache(url: String) {
        ImageLoader(chatItemImageAgent).loadCached(
            url,
            onLoadSuccess = ::onSuccessLoadingImage,
            onLoadError = ::onError,
            onLoadStart = ::onStart
        )
    }

    private fun onError() {
        chatItemDownloadingContainer.hide()
        // The retry always goes through the cached loader, whatever the event's skipCache value.
        chatItemTapToRetry.setOnClickListener {
            loadImageWithCache(attachmentUi.url)
        }
        chatItemImageErrorContainer.show()
    }

    /**
     * Hiding the error here means a retry swaps the error overlay for the downloading overlay as
     * soon as loading begins.
     */
    private fun onStart() {
        chatItemImageErrorContainer.hide()
        chatItemDownloadingContainer.show()
    }

    private fun onSuccessLoadingImage() {
        chatItemDownloadingContainer.hide()
    }

    private fun bindStrings() {
        chatItemTapToRetryText.apply {
            text = strings.tapToRetry
        }
        chatItemImageDownloadFailed.apply {
            text = strings.imageDownloadFailed
        }
        chatItemDownloadingText.apply {
            text = strings.downloadingImage
        }

        chatItemImageAgent.contentDescription = attachmentUi.fileName
    }

    /**
     * This parameter shadows the attachmentUi field, but bind passes the same event, so both refer
     * to one value.
     */
    private fun bindAuthorAvatar(attachmentUi: AttachmentEvent) {
        chatItemRootContainer.bindBubble(
            isFirstInSequence = attachmentUi.isFirstInSequence,
            showDateClosure = {
                chatItemAuthorAvatar.invisible()
            },
            showAvatarClosure = {
                chatItemAuthorAvatar.renderAvatarOrInitials(
                    attachmentUi.author.initials,
                    attachmentUi.author.photo
                )
                chatItemAuthorAvatar.show()
            }
        )
    }
}
