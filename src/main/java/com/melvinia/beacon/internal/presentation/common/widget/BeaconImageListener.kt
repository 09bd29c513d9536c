/*
 * Success and error callbacks that loadImage passes to the image loader.
 */
package com.melvinia.beacon.internal.presentation.common.widget

internal interface BeaconImageListener {
    fun onSuccess()
    fun onError()
}
