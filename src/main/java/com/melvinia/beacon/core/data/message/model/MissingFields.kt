/*
 * Flags for which form fields are missing, plus missing custom field ids; with the defaults,
 * isEmpty is true.
 */
package com.melvinia.beacon.core.data.message.model

internal data class MissingFields(
    val name: Boolean = false,
    val email: Boolean = false,
    val subject: Boolean = false,
    val message: Boolean = false,
    val customFieldIds: Set<String> = emptySet()
) {
    val isEmpty get() = !name && !email && !subject && !message && customFieldIds.isEmpty()
}
