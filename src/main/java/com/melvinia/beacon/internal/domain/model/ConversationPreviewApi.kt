package com.melvinia.beacon.internal.domain.model

/** One conversation in the customer's list of conversations. */
internal class ConversationPreviewApi(val id: String)
