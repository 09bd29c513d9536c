package com.melvinia.beacon.core.di.koin

import org.koin.core.KoinComponent

/**
 * Marks an SDK class that resolves its dependencies from the SDK's Koin graph.
 */
interface KoinAware : KoinComponent
