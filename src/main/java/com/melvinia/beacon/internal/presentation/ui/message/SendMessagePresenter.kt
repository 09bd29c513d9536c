package com.melvinia.beacon.internal.presentation.ui.message

import android.util.Patterns
import com.melvinia.beacon.core.data.message.model.MissingFields
import com.melvinia.beacon.internal.presentation.mvi.legacy.LegacyPresenter
import com.melvinia.beacon.internal.presentation.mvi.legacy.LegacyViewState
import com.melvinia.beacon.internal.presentation.mvi.legacy.ViewAction

/**
 * Holds the message form. Agents, settings and custom fields come from the server in a later
 * stage; until then the form starts empty, without attachments.
 */
internal class SendMessagePresenter : LegacyPresenter() {

    private var form = SendMessageState.Form()

    override fun dispatch(action: ViewAction) {
        when (action) {
            is SendMessageAction.Initialize -> render(form)
            is SendMessageAction.Pause -> keep(action.values)
            is SendMessageAction.FieldsChanged -> keep(action.values)
            is SendMessageAction.FieldsValidated -> keep(action.values)
            is SendMessageAction.FieldValuesSubmitted -> keep(action.values)
            is SendMessageAction.FieldsSent -> keep(action.values)
            is SendMessageAction.SetCustomField -> render(
                form.copy(customFieldValues = form.customFieldValues + (action.field.id to action.value))
            )
            is SendMessageAction.RemoveAttachment -> render(
                form.copy(attachments = form.attachments.filterNot { it.fileName() == action.fileName })
            )
            is SendMessageAction.CreateAttachment -> sendEvent(SendMessageEvent.OpenFilePicker)
            else -> Unit
        }
    }

    private fun keep(values: FormFieldValues) = render(form.copy(values = values))

    /** Re-renders only while the form is showing; otherwise the values are just kept. */
    private fun render(newForm: SendMessageState.Form) {
        form = newForm.copy(missingFields = missingFields(newForm.values.validatedValue))
        if (state is SendMessageState.Form || state == LegacyViewState.Idle) setState(form)
    }

    private fun missingFields(values: FormFieldValues) = MissingFields(
        name = values.name.isEmpty(),
        email = !Patterns.EMAIL_ADDRESS.matcher(values.email).matches(),
        subject = values.subject.isEmpty(),
        message = values.message.isEmpty()
    )
}
