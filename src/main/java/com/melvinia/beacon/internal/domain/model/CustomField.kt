/*
 * A beacon's custom form field: its id, the label shown, and whether it is required.
 */
package com.melvinia.beacon.internal.domain.model

internal data class CustomField(val id: String, val label: String, val required: Boolean)
