package app.alarm.ui

import com.pelsalor.alarmclock.activity.PaywallActivity
import kotlin.jvm.internal.Lambda

class PaywallFactoryProvider(private val activity: PaywallActivity) : Lambda<Any?>(0), () -> Any? {
    override fun invoke(): Any? {
        // Read on each call, not when the provider is created.
        return activity.defaultViewModelProviderFactory
    }
}
