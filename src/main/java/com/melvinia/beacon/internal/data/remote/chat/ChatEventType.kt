package com.melvinia.beacon.internal.data.remote.chat

/** Entry names are lower camel case, as the holders name them. */
@Suppress("EnumEntryName")
internal enum class ChatEventType { message, isTypingMessage }
