/*
 * Lists one-off events the send-message presenter sends to its screen, such as form hints, file
 * picking and navigation.
 */
package com.melvinia.beacon.internal.presentation.ui.message

import com.melvinia.beacon.internal.domain.model.AttachmentUploadException
import com.melvinia.beacon.internal.presentation.mvi.legacy.ViewEvent

internal sealed class SendMessageEvent : ViewEvent {
    object OpenFilePicker : SendMessageEvent()
    data class AttachmentError(val exception: AttachmentUploadException) : SendMessageEvent()
    object ShowFormHint : SendMessageEvent()
    object ShowFormMessage : SendMessageEvent()
    object Close : SendMessageEvent()
    object NavigateHome : SendMessageEvent()
}
