/*
 * Serializable rating screen state, so it can be saved in a Bundle. The presenter derives
 * charCount, isDoneEnabled, isFeedbackVisible and color from the feedback length.
 */
package com.melvinia.beacon.internal.presentation.ui.chat.rating

import androidx.annotation.ColorRes
import com.melvinia.beacon.internal.presentation.ui.chat.model.AssignedAgent
import com.melvinia.beacon.ui.R
import java.io.Serializable

internal data class RatingViewState(
    val step: RatingStep = RatingStep.IDLE,
    val selection: Selection? = null,
    val assignedAgent: AssignedAgent? = null,
    val charCount: Int = 0,
    val isDoneEnabled: Boolean = false,
    val isFeedbackVisible: Boolean = false,
    @ColorRes val color: Int = R.color.hs_beacon_chat_rating_char_count_color
) : Serializable {
    enum class Selection { POSITIVE, NEUTRAL, NEGATIVE }
}
