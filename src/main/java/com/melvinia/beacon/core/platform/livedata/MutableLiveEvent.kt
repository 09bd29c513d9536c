package com.melvinia.beacon.core.platform.livedata

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * LiveData of one-off events. On the main thread an event is set at once, so two events sent in
 * one turn are both delivered; from other threads it is posted to the main thread.
 */
class MutableLiveEvent<T> {
    private val data = MutableLiveData<Resource<T>>()

    fun postEvent(value: T) {
        val event = Resource(value)
        if (Looper.myLooper() == Looper.getMainLooper()) {
            data.value = event
        } else {
            Handler(Looper.getMainLooper()).post { data.value = event }
        }
    }

    fun asLiveData(): LiveData<Resource<T>> = data
}
