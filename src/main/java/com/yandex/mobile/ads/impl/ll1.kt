/*
 * Reports progress from the wrapped provider, or from a cb0 built on the last value read while no
 * player is set.
 */
package com.yandex.mobile.ads.impl

import androidx.media3.common.Player

class ll1(
    progressProvider: ul1,
) : ul1, oi1 {

    private val a: ul1 = progressProvider
    private var b: vh1 = vh1.a_2.a()
    private var c: cb0? = null

    /**
     * Reads from c when it is set and from a otherwise, and caches the result in b for building a
     * cb0 later.
     */
    override fun a(): vh1 {
        val provider: ul1 = c ?: a
        b = provider.a()
        return b
    }

    // Without a player, keep reporting the last known progress
    override fun a(player: Player?) {
        // A non-null player clears c, so a() reads from a again.
        c = if (player == null) cb0(b) else null
    }
}
