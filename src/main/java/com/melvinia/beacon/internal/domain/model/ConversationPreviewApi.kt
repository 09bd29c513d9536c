/*
 * A conversation's id and subject, as listed for a customer's email.
 */
package com.melvinia.beacon.internal.domain.model

internal class ConversationPreviewApi(val id: String, val subject: String)
