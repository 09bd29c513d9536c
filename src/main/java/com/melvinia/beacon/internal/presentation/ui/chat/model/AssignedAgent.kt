package com.melvinia.beacon.internal.presentation.ui.chat.model

import java.io.Serializable

/** showName: the name label is shown and the avatar keeps to initials. */
internal data class AssignedAgent(
    val name: String,
    val initials: String,
    val photo: String? = null,
    val showName: Boolean = false
) : Serializable
