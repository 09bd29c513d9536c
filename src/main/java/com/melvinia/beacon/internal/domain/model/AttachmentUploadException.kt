/*
 * An exception carrying only a message about a failed attachment upload.
 */
package com.melvinia.beacon.internal.domain.model

internal class AttachmentUploadException(message: String) : Exception(message)
