/*
 * Delivery state of a chat event: being sent, sent, or failed.
 */
package com.melvinia.beacon.internal.data.remote.chat

internal enum class ChatEventStatus { SENDING, SENT, FAILED }
