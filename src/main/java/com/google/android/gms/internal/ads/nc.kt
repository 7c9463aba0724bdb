package com.google.android.gms.internal.ads

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Kind 8: a local broadcast receiver that hands each intent to a function. */
class nc(private val kind: Int, private val handler: (Context, Intent) -> Unit, private val flag: Boolean) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) = handler(context, intent)
}
