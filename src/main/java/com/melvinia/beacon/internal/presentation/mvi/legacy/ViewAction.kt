/*
 * Marker type for actions passed to LegacyPresenter.dispatch.
 */
package com.melvinia.beacon.internal.presentation.mvi.legacy

interface ViewAction
