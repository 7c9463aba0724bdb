package com.pelsalor.alarmclock.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** A local broadcast receiver that hands each intent to a function. */
class IntentHandlerReceiver(private val handler: (Context, Intent) -> Unit) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) = handler(context, intent)
}
