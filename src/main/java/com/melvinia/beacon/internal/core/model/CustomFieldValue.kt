/*
 * Holds one custom field's value as a string; equality is by that value.
 */
package com.melvinia.beacon.internal.core.model

internal data class CustomFieldValue(val value: String)
