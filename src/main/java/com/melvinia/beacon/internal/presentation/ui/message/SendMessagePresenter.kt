package com.melvinia.beacon.internal.presentation.ui.message

import android.util.Patterns
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.core.data.message.model.MissingFields
import com.melvinia.beacon.internal.presentation.mvi.legacy.LegacyPresenter
import com.melvinia.beacon.internal.presentation.mvi.legacy.LegacyViewState
import com.melvinia.beacon.internal.presentation.mvi.legacy.ViewAction

internal class SendMessagePresenter : LegacyPresenter() {

    private var form = SendMessageState.Form()

    override fun dispatch(action: ViewAction) {
        when (action) {
            is SendMessageAction.Initialize, SendMessageAction.Retry -> load()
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

    private fun load() {
        setState(LegacyViewState.LoadingState)
        Beacon.settings { result ->
            result.onFailure { setState(SendMessageState.RetryableError(it)) }.onSuccess {
                val customer = Beacon.customer()
                val values = form.values.takeIf { it != FormFieldValues() }
                    ?: FormFieldValues(customer?.name.orEmpty(), customer?.email.orEmpty())
                render(form.copy(agents = it.agents, settings = MessageSettings(it.allowAttachments), customFields = it.customFields, values = values), true)
            }
        }
    }

    private fun render(newForm: SendMessageState.Form, show: Boolean = state is SendMessageState.Form) {
        form = newForm.copy(missingFields = missingFields(newForm.values.validatedValue))
        if (show) setState(form)
    }

    private fun missingFields(values: FormFieldValues) = MissingFields(
        name = values.name.isEmpty(),
        email = !Patterns.EMAIL_ADDRESS.matcher(values.email).matches(),
        subject = values.subject.isEmpty(),
        message = values.message.isEmpty()
    )
}
