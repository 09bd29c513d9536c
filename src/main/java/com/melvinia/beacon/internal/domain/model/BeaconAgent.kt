/*
 * The initials are the uppercase first letters of up to two non-blank words of the name, e.g. "ana
 * de lima" gives "AD".
 */
package com.melvinia.beacon.internal.domain.model

internal data class BeaconAgent(val name: String, val photo: String?) {
    val initials: String
        get() = name.split(' ').filter { it.isNotBlank() }.take(2).joinToString("") { it.take(1).uppercase() }
}
