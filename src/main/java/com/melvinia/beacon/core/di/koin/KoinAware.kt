/*
 * Lets implementing classes inject from the Koin graph that ComponentInitializer starts.
 */
package com.melvinia.beacon.core.di.koin

import org.koin.core.KoinComponent

interface KoinAware : KoinComponent
