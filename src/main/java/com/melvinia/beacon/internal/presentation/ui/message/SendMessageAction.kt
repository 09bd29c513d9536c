/*
 * Lists every action the send-message screen can send to its presenter. In the presenter,
 * FieldsSent and SendMessage both try a send, and the other field actions only store the values.
 */
package com.melvinia.beacon.internal.presentation.ui.message

import android.net.Uri
import com.melvinia.beacon.internal.core.model.CustomFieldValue
import com.melvinia.beacon.internal.domain.model.CustomField
import com.melvinia.beacon.internal.presentation.mvi.legacy.ViewAction

internal sealed class SendMessageAction : ViewAction {
    object Initialize : SendMessageAction()
    object Resume : SendMessageAction()
    /**
     * Lets the presenter keep typed values while the screen is away.
     */
    data class Pause(val values: FormFieldValues) : SendMessageAction()
    data class FieldsChanged(val values: FormFieldValues) : SendMessageAction()
    data class FieldsValidated(val values: FormFieldValues) : SendMessageAction()
    data class FieldValuesSubmitted(val values: FormFieldValues) : SendMessageAction()
    data class FieldsSent(val values: FormFieldValues) : SendMessageAction()
    data class SetCustomField(val field: CustomField, val value: CustomFieldValue) : SendMessageAction()
    object CreateAttachment : SendMessageAction()
    data class AttachmentCreated(val uri: Uri) : SendMessageAction()
    data class RemoveAttachment(val fileName: String) : SendMessageAction()
    data class SendMessage(val values: FormFieldValues) : SendMessageAction()
    /**
     * Resets the presenter's form to empty after a sent message.
     */
    object ViewSent : SendMessageAction()
    object Retry : SendMessageAction()
}
