/*
 * Defines the states a message-sending view moves through: an editable Form holding agents,
 * settings, custom fields, label mode, missing fields, entered values and attachments;
 * SendingMessage with a title; MessageSent with a confirmation flag; and two error states that
 * wrap a throwable. Because SendMessageState is sealed, a when over it must handle all five, and
 * each state also extends LegacyViewState so it fits the legacy view-state plumbing.
 */
package com.melvinia.beacon.internal.presentation.ui.message

import com.melvinia.beacon.core.data.message.model.MissingFields
import com.melvinia.beacon.core.domain.model.attachment.Attachment
import com.melvinia.beacon.internal.core.model.CustomFieldValue
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.internal.domain.model.CustomField
import com.melvinia.beacon.internal.presentation.mvi.legacy.LegacyViewState

internal data class MessageSettings(val allowAttachments: Boolean = false)

internal enum class LabelMode { LABELS, HINTS }

internal sealed interface SendMessageState {
    /**
     * Every property has a default, so Form() is an empty form with attachments off and LABELS
     * mode; a change is made with copy().
     */
    data class Form(
        val agents: List<BeaconAgent> = emptyList(),
        val settings: MessageSettings = MessageSettings(),
        val customFields: List<CustomField> = emptyList(),
        val labelMode: LabelMode = LabelMode.LABELS,
        val missingFields: MissingFields = MissingFields(),
        val values: FormFieldValues = FormFieldValues(),
        val customFieldValues: Map<String, CustomFieldValue> = emptyMap(),
        val attachments: List<Attachment> = emptyList()
    ) : LegacyViewState(), SendMessageState

    data class MessageSent(val isConfirmationEnabled: Boolean) : LegacyViewState(), SendMessageState
    /**
     * SendError and RetryableError are plain classes, so two instances are equal only if they are
     * the same object.
     */
    class SendError(throwable: Throwable) : LegacyViewState.ErrorState(throwable), SendMessageState
    class RetryableError(throwable: Throwable) : LegacyViewState.ErrorState(throwable), SendMessageState
    data class SendingMessage(val title: String) : LegacyViewState(), SendMessageState
}
