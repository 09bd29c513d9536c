/*
 * Backs the send-message form: it loads beacon settings, keeps field values, custom fields and
 * attachments in one form state, uploads picked files, and sends the message as a new
 * conversation. Each edit goes through render, which recomputes the missing fields and shows the
 * form only while the form state is on screen. Uploads record the server's id by file name, and a
 * send includes only attachments with a recorded id.
 */
package com.melvinia.beacon.internal.presentation.ui.message

import android.content.Context
import android.net.Uri
import android.util.Patterns
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.core.data.message.model.MissingFields
import com.melvinia.beacon.core.di.koin.KoinAware
import com.melvinia.beacon.core.domain.model.attachment.Attachment
import com.melvinia.beacon.core.platform.Background
import com.melvinia.beacon.internal.data.remote.ApiException
import com.melvinia.beacon.internal.data.remote.BeaconApi
import com.melvinia.beacon.internal.domain.model.AttachmentUploadException
import com.melvinia.beacon.internal.presentation.mvi.legacy.LegacyPresenter
import com.melvinia.beacon.internal.presentation.mvi.legacy.LegacyViewState
import com.melvinia.beacon.internal.presentation.mvi.legacy.ViewAction

internal class SendMessagePresenter : LegacyPresenter(), KoinAware {

    /**
     * The single copy of the form, changed only by replacing it, mostly through render.
     */
    private var form = SendMessageState.Form()
    /** The server's id of each uploaded attachment, by file name. */
    private val uploads = mutableMapOf<String, String>()

    override fun dispatch(action: ViewAction) {
        when (action) {
            is SendMessageAction.Initialize, SendMessageAction.Retry -> load()
            is SendMessageAction.Pause -> keep(action.values)
            is SendMessageAction.FieldsChanged -> keep(action.values)
            is SendMessageAction.FieldsValidated -> keep(action.values)
            is SendMessageAction.FieldValuesSubmitted -> keep(action.values)
            is SendMessageAction.FieldsSent -> send(action.values)
            is SendMessageAction.SendMessage -> send(action.values)
            is SendMessageAction.SetCustomField -> render(
                form.copy(customFieldValues = form.customFieldValues + (action.field.id to action.value))
            )
            is SendMessageAction.RemoveAttachment -> {
                // Both the upload id and the attachment entry are dropped, so a removed file is
                // never sent.
                uploads -= action.fileName
                render(form.copy(attachments = form.attachments.filterNot { it.fileName() == action.fileName }))
            }
            is SendMessageAction.CreateAttachment -> sendEvent(SendMessageEvent.OpenFilePicker)
            is SendMessageAction.AttachmentCreated -> upload(action.uri)
            is SendMessageAction.Resume -> render(form)
            is SendMessageAction.ViewSent -> form = SendMessageState.Form()
        }
    }

    private fun load() {
        setState(LegacyViewState.LoadingState)
        Beacon.settings { result ->
            result.onFailure { setState(SendMessageState.RetryableError(it)) }.onSuccess {
                val customer = Beacon.customer()
                // Customer details prefill the fields only while every field is still empty, so
                // typed values survive a reload.
                val values = form.values.takeIf { it != FormFieldValues() }
                    ?: FormFieldValues(customer?.name.orEmpty(), customer?.email.orEmpty())
                // Passing true shows the form even though the current state is loading.
                render(form.copy(agents = it.agents, settings = MessageSettings(it.allowAttachments), customFields = it.customFields, values = values), true)
            }
        }
    }

    private fun keep(values: FormFieldValues) = render(form.copy(values = values))

    /** Missing fields keep the form, with a hint; otherwise the message goes to the server as a new conversation. */
    private fun send(values: FormFieldValues) {
        // Storing the values first recomputes missing fields from exactly what is being sent.
        render(form.copy(values = values))
        val missing = form.missingFields
        // A missing message body gets its own hint; any other gap gets the general hint.
        if (!missing.isEmpty) return sendEvent(if (missing.message) SendMessageEvent.ShowFormMessage else SendMessageEvent.ShowFormHint)
        // A snapshot, so edits made during sending don't change what is sent.
        val sent = form
        setState(SendMessageState.SendingMessage(sent.values.subject))
        Background.run({
            val v = sent.values.sentValue
            // Attachments with no recorded upload id are left out of the request.
            BeaconApi.newConversation(Beacon.current?.beaconId.orEmpty(), v.name, v.email, v.subject, v.message,
                sent.customFieldValues.mapValues { it.value.value }, sent.attachments.mapNotNull { uploads[it.fileName()] })
        }) { result ->
            result.onSuccess { setState(SendMessageState.MessageSent(true)) }.onFailure { setState(SendMessageState.SendError(it)) }
        }
    }

    /** Uploads the picked file; the server's refusal (too large) is an AttachmentUploadException with its message. */
    private fun upload(uri: Uri) {
        val resolver = getKoin().get<Context>().contentResolver
        Background.run({
            // The file name is the last URI segment after any remaining '/'.
            val name = uri.lastPathSegment.orEmpty().substringAfterLast('/')
            // Falls back to a generic binary type when the resolver reports none.
            val type = resolver.getType(uri) ?: "application/octet-stream"
            val bytes = resolver.openInputStream(uri)!!.use { it.readBytes() }
            val id = try {
                BeaconApi.upload(name, type, bytes).getString("id")
            } catch (e: ApiException) {
                // The server's refusal is rethrown with its message so the screen can show it.
                throw AttachmentUploadException(e.message.orEmpty())
            }
            // Keyed by file name, so a second file with the same name replaces the first id.
            uploads[name] = id
            Attachment(name, type, uri.toString(), Attachment.FileData(bytes.size.toLong()))
        }) { result ->
            result.onSuccess { render(form.copy(attachments = form.attachments + it)) }.onFailure {
                // Any other failure is wrapped in the same exception type so the screen handles
                // one kind.
                sendEvent(SendMessageEvent.AttachmentError(it as? AttachmentUploadException ?: AttachmentUploadException(it.message.orEmpty())))
            }
        }
    }

    /**
     * By default the form is shown only if it is already the current state, so edits during
     * loading or sending are stored silently.
     */
    private fun render(newForm: SendMessageState.Form, show: Boolean = state is SendMessageState.Form) {
        form = newForm.copy(missingFields = missingFields(newForm))
        if (show) setState(form)
    }

    /**
     * Checks the trimmed values: an email fails unless it matches the platform email pattern, and
     * a required custom field counts as missing when its value is null or blank.
     */
    private fun missingFields(form: SendMessageState.Form) = form.values.validatedValue.let { values ->
        MissingFields(
            name = values.name.isEmpty(),
            email = !Patterns.EMAIL_ADDRESS.matcher(values.email).matches(),
            subject = values.subject.isEmpty(),
            message = values.message.isEmpty(),
            customFieldIds = form.customFields.filter { it.required && form.customFieldValues[it.id]?.value.isNullOrBlank() }.map { it.id }.toSet()
        )
    }
}
