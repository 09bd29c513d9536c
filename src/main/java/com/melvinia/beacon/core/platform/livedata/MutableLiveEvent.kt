package com.melvinia.beacon.core.platform.livedata

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class MutableLiveEvent<T> {
    private val data = MutableLiveData<Resource<T>>()

    fun postEvent(value: T) {
        val event = Resource(value)
        // Not postValue: it would drop all but the last of two events sent in one turn.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            data.value = event
        } else {
            Handler(Looper.getMainLooper()).post { data.value = event }
        }
    }

    fun asLiveData(): LiveData<Resource<T>> = data
}
