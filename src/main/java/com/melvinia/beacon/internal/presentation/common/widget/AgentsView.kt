package com.melvinia.beacon.internal.presentation.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.ui.R

/** A row of agent avatars, each the agent's photo or, failing that, the initials. */
internal class AgentsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    class Config {
        enum class AdaptiveMode { HEADER }
    }

    var config: Config.AdaptiveMode = Config.AdaptiveMode.HEADER

    init {
        orientation = HORIZONTAL
    }

    fun renderAgents(agents: List<BeaconAgent>) {
        removeAllViews()
        agents.forEach { agent ->
            val avatar = LayoutInflater.from(context)
                .inflate(R.layout.hs_beacon_view_agent_avatar, this, false) as AvatarView
            addView(avatar)
            avatar.renderAvatarOrInitials(agent.initials, agent.photo)
        }
    }
}
