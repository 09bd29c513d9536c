/*
 * Whether a chat attachment is still downloading or already downloaded.
 */
package com.melvinia.beacon.internal.data.remote.chat

internal enum class ChatAttachmentStatus { Downloading, Downloaded }
