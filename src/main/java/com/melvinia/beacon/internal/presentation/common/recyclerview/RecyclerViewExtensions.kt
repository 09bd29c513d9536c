/*
 * Redraws every row of any RecyclerView adapter through a full data-set change.
 */
package com.melvinia.beacon.internal.presentation.common.recyclerview

import androidx.recyclerview.widget.RecyclerView

internal fun RecyclerView.Adapter<*>.resetAdapter() = notifyDataSetChanged()
