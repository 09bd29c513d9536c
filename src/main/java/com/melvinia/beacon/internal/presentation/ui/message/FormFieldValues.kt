/*
 * Holds the four send-message form fields, with variants trimmed of whitespace at each end for
 * checking and sending.
 */
package com.melvinia.beacon.internal.presentation.ui.message

internal data class FormFieldValues(
    val name: String = "",
    val email: String = "",
    val subject: String = "",
    val message: String = ""
) {
    val changedValue get() = this
    /**
     * For example, "  Ann " becomes "Ann"; the sent and submitted forms equal this trimmed copy.
     */
    val validatedValue get() = FormFieldValues(name.trim(), email.trim(), subject.trim(), message.trim())
    val submittedValue get() = validatedValue
    val sentValue get() = validatedValue
}
