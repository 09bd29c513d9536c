/*
 * Serializable agent data used by chat rows and kept in the rating state.
 */
package com.melvinia.beacon.internal.presentation.ui.chat.model

import java.io.Serializable

internal data class AssignedAgent(
    val name: String,
    val initials: String,
    val photo: String?,
    val showName: Boolean
) : Serializable
