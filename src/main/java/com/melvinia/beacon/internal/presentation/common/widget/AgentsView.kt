/*
 * A horizontal row of avatar views, one per agent, rebuilt from scratch on each renderAgents call.
 */
package com.melvinia.beacon.internal.presentation.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.ui.R

internal class AgentsView(
    context: Context,
    attrs: AttributeSet?
) : LinearLayout(context, attrs) {

    class Config {
        enum class AdaptiveMode { HEADER }
    }

    var config = Config.AdaptiveMode.HEADER

    init {
        orientation = HORIZONTAL
    }

    fun renderAgents(agents: List<BeaconAgent>) {
        // Old avatars are dropped first; an empty list leaves the row empty.
        removeAllViews()
        agents.forEach { agent ->
            val avatar = LayoutInflater.from(context)
                .inflate(R.layout.hs_beacon_view_agent_avatar, this, false) as AvatarView
            addView(avatar)
            avatar.renderAvatarOrInitials(agent.initials, agent.photo)
        }
    }
}
