/*
 * Shows a message form of four fixed text fields plus custom fields and attachment rows built from
 * a SendMessageState.Form. render pushes state and the caller's callbacks into the views. Typing,
 * leaving fields and IME actions flow back out through those callbacks. A rendering flag mutes
 * text callbacks while render writes values, so pushed state is not echoed back as edits. Errors
 * appear only on touched fields, and only through renderMissingFields.
 */
package com.melvinia.beacon.internal.presentation.common.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.melvinia.beacon.core.data.message.model.MissingFields
import com.melvinia.beacon.core.di.koin.KoinAware
import com.melvinia.beacon.core.domain.model.attachment.Attachment
import com.melvinia.beacon.internal.core.model.CustomFieldValue
import com.melvinia.beacon.internal.domain.model.CustomField
import com.melvinia.beacon.internal.presentation.common.StringResolver
import com.melvinia.beacon.internal.presentation.common.widget.attachment.AttachmentItemView
import com.melvinia.beacon.internal.presentation.extensions.views.addEditableChangeListener
import com.melvinia.beacon.internal.presentation.ui.message.FormFieldValues
import com.melvinia.beacon.internal.presentation.ui.message.LabelMode
import com.melvinia.beacon.internal.presentation.ui.message.SendMessageState
import com.melvinia.beacon.ui.R
import org.koin.core.inject

internal class MessageFormView(
    context: Context,
    attrs: AttributeSet?
) : LinearLayout(context, attrs), KoinAware {

    private val strings: StringResolver by inject()

    /**
     * Callbacks start as no-ops, so events before the first render do nothing; each render
     * replaces them.
     */
    private var onAttachmentClick: (Attachment) -> Unit = {}
    private var onRemoveAttachment: (String) -> Unit = {}
    private var onFieldsSent = {}
    private var onFieldsValidated = {}
    private var onFieldsChanged = {}
    private var onFieldValuesSubmitted = {}
    private var onCustomFieldChanged: (CustomField, CustomFieldValue) -> Unit = { _, _ -> }

    private var rendering = false
    /**
     * The last missing-field set from render or renderMissingFields; areFieldsValid reads it.
     */
    private var missingFields = MissingFields()
    /**
     * Fields that have lost focus at least once; entries are never removed.
     */
    private val touched = mutableSetOf<EditText>()
    /**
     * Null until first built, so the first render always builds both sections.
     */
    private var renderedCustomFields: List<CustomField>? = null
    private var renderedAttachments: List<Attachment>? = null

    /**
     * Looked up on every access, not cached.
     */
    private val name get() = findViewById<EditText>(R.id.hs_beacon_field_name)
    private val email get() = findViewById<EditText>(R.id.hs_beacon_field_email)
    private val subject get() = findViewById<EditText>(R.id.hs_beacon_field_subject)
    private val message get() = findViewById<EditText>(R.id.hs_beacon_field_message)

    init {
        orientation = VERTICAL
        inflate(context, R.layout.hs_beacon_view_message_form, this)
        listOf(name, email, subject, message).forEach { field ->
            field.onTextChanged { onFieldsChanged() }
            field.watchFocus()
            // The message field reports onFieldsSent and the other fields report
            // onFieldValuesSubmitted. Returning false keeps the IME's default action.
            field.setOnEditorActionListener { _, _, _ ->
                if (field == message) onFieldsSent() else onFieldValuesSubmitted()
                false
            }
        }
    }

    fun render(
        state: SendMessageState.Form,
        onAttachmentClick: (Attachment) -> Unit,
        onRemoveAttachment: (String) -> Unit,
        onFieldsSent: () -> Unit,
        onFieldsValidated: () -> Unit,
        onFieldsChanged: () -> Unit,
        onFieldValuesSubmitted: () -> Unit,
        onCustomFieldChanged: (CustomField, CustomFieldValue) -> Unit,
        labelMode: LabelMode
    ) {
        this.onAttachmentClick = onAttachmentClick
        this.onRemoveAttachment = onRemoveAttachment
        this.onFieldsSent = onFieldsSent
        this.onFieldsValidated = onFieldsValidated
        this.onFieldsChanged = onFieldsChanged
        this.onFieldValuesSubmitted = onFieldValuesSubmitted
        this.onCustomFieldChanged = onCustomFieldChanged
        // Stored without redrawing errors; only renderMissingFields does that.
        missingFields = state.missingFields

        // Text changes fired inside this block by setText skip the callbacks.
        rendering = true
        renderField(R.id.hs_beacon_field_name_label, name, strings.messageNameLabel(), state.values.name, labelMode)
        renderField(R.id.hs_beacon_field_email_label, email, strings.messageEmailLabel(), state.values.email, labelMode)
        renderField(R.id.hs_beacon_field_subject_label, subject, strings.messageSubjectLabel(), state.values.subject, labelMode)
        renderField(R.id.hs_beacon_field_message_label, message, strings.messageBodyLabel(), state.values.message, labelMode)
        // List equality compares elements, so an equal new list keeps the existing views along
        // with their focus and cursor.
        if (renderedCustomFields != state.customFields) renderCustomFields(state)
        if (renderedAttachments != state.attachments) renderAttachments(state.attachments)
        rendering = false
    }

    fun renderMissingFields(fields: MissingFields) {
        missingFields = fields
        val required = strings.missingFieldText()
        showError(name, fields.name, required)
        // A blank email gets the required text; a non-blank one gets the invalid-email text.
        showError(email, fields.email, if (email.text.isBlank()) required else strings.invalidEmailText())
        showError(subject, fields.subject, required)
        showError(message, fields.message, required)
        // Relies on every child being an EditText from renderCustomFields, tagged with its field
        // id.
        val customFields = findViewById<LinearLayout>(R.id.hs_beacon_form_custom_fields)
        (0 until customFields.childCount).map { customFields.getChildAt(it) as EditText }.forEach {
            showError(it, it.tag in fields.customFieldIds, required)
        }
    }

    /**
     * Reflects the last stored missing fields, not the fields' current text.
     */
    fun areFieldsValid() = missingFields.isEmpty

    /**
     * Custom field values are not included.
     */
    fun formFieldValues() = FormFieldValues(
        name.text.toString(),
        email.text.toString(),
        subject.text.toString(),
        message.text.toString()
    )

    private fun renderField(labelId: Int, field: EditText, label: String, value: String, labelMode: LabelMode) {
        findViewById<TextView>(labelId).apply {
            text = label
            visibility = if (labelMode == LabelMode.LABELS) VISIBLE else GONE
        }
        field.hint = if (labelMode == LabelMode.HINTS) label else null
        // Writes only when the text differs, so typing is not disturbed. E.g. field "An" with
        // value "Ann" sets the text and puts the cursor at 3.
        if (field.text.toString() != value) {
            field.setText(value)
            field.setSelection(value.length)
        }
    }

    private fun showError(field: EditText, missing: Boolean, text: String) {
        // Null unless the field is both missing and touched; the error is assigned only when it
        // changes.
        val error = text.takeIf { missing && field in touched }
        if (field.error?.toString() != error) field.error = error
    }

    private fun renderCustomFields(state: SendMessageState.Form) {
        renderedCustomFields = state.customFields
        val container = findViewById<LinearLayout>(R.id.hs_beacon_form_custom_fields)
        // Rebuilt from state; values come from customFieldValues, not from the old views.
        container.removeAllViews()
        state.customFields.forEach { field ->
            container.addView(EditText(context).apply {
                tag = field.id
                hint = field.label
                watchFocus()
                // Set before the listener is added, so the initial value fires no callback; a
                // field with no stored value starts empty.
                setText(state.customFieldValues[field.id]?.value.orEmpty())
                // Each change sends the whole current text.
                onTextChanged { onCustomFieldChanged(field, CustomFieldValue(text.toString())) }
            }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
    }

    private fun renderAttachments(attachments: List<Attachment>) {
        renderedAttachments = attachments
        val container = findViewById<LinearLayout>(R.id.hs_beacon_form_attachments)
        container.removeAllViews()
        attachments.forEach { attachment ->
            container.addView(AttachmentItemView(context).apply {
                // The wrapping lambdas read the stored handlers at call time, so the latest ones
                // from render are used.
                bind(attachment, { onRemoveAttachment(it) }, { onAttachmentClick(it) })
            }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
    }

    /** Leaving a field marks it touched (its error may show from then on) and validates the form. */
    private fun EditText.watchFocus() = setOnFocusChangeListener { _, hasFocus ->
        if (!hasFocus) {
            // The receiver, the field itself, is marked, and then onFieldsValidated runs.
            touched += this
            onFieldsValidated()
        }
    }

    /**
     * Wraps the callback so it is skipped while render is writing values.
     */
    private fun EditText.onTextChanged(action: () -> Unit) = addEditableChangeListener { if (!rendering) action() }
}
