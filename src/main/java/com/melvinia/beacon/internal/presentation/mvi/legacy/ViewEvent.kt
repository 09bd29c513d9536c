package com.melvinia.beacon.internal.presentation.mvi.legacy

/**
 * One-off event a legacy presenter sends to its screen.
 */
interface ViewEvent
