package com.melvinia.beacon.internal.presentation.common.recyclerview

import androidx.recyclerview.widget.RecyclerView

/** Redraws every row from the adapter's current data. */
internal fun RecyclerView.Adapter<*>.resetAdapter() = notifyDataSetChanged()
