/*
 * Declares the SDK's Koin graph: one shared string resolver on the Android context, colors built
 * anew for each request, three legacy presenters as named view models, and the chat-rating
 * presenter as a named factory.
 */
package com.melvinia.beacon.core.di.koin

import android.graphics.Color
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.internal.presentation.common.BeaconColors
import com.melvinia.beacon.internal.presentation.common.StringResolver
import com.melvinia.beacon.internal.presentation.mvi.base.MviPresenter
import com.melvinia.beacon.internal.presentation.mvi.legacy.LegacyPresenter
import com.melvinia.beacon.internal.presentation.ui.chat.rating.ChatRatingPresenter
import com.melvinia.beacon.internal.presentation.ui.chat.rating.RatingEvent
import com.melvinia.beacon.internal.presentation.ui.chat.rating.RatingIntent
import com.melvinia.beacon.internal.presentation.ui.chat.rating.RatingViewState
import com.melvinia.beacon.internal.presentation.ui.conversation.ConversationPresenter
import com.melvinia.beacon.internal.presentation.ui.home.HomePresenter
import com.melvinia.beacon.internal.presentation.ui.message.SendMessagePresenter
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module

internal val beaconModule = module {
    single { StringResolver(androidContext()) }
    // Built on each injection, so the colors follow the beacon's settings once Beacon has fetched
    // them; before that, or after a failed fetch, loadedSettings is null and a fixed blue with
    // white text is used.
    factory { Beacon.loadedSettings()?.run { BeaconColors(color, textColor) } ?: BeaconColors(Color.parseColor("#1F73B7"), Color.WHITE) }
    // The qualifier decides which presenter a screen gets, since all three are bound to the same
    // LegacyPresenter type.
    viewModel<LegacyPresenter>(named("message")) { SendMessagePresenter() }
    viewModel<LegacyPresenter>(named("conversation")) { ConversationPresenter() }
    viewModel<LegacyPresenter>(named("home")) { HomePresenter() }
    factory<MviPresenter<RatingIntent, RatingViewState, RatingEvent>>(named("CV_CHAT_RATING")) { ChatRatingPresenter() }
}
