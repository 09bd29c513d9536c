/*
 * Supplies the answer DelegatedSwipeRefreshLayout uses for canChildScrollUp.
 */
package com.melvinia.beacon.internal.presentation.common.widget.refreshlayout

internal interface ViewDelegate {
    fun isReadyForPull(): Boolean
}
