package com.melvinia.beacon.internal.presentation.mvi.legacy

/**
 * What a legacy screen dispatches to its presenter.
 */
interface ViewAction
