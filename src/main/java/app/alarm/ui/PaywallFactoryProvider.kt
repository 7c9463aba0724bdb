/*
 * Returns the paywall activity's default ViewModel provider factory when invoked.
 */
package app.alarm.ui

import com.pelsalor.alarmclock.activity.PaywallActivity

class PaywallFactoryProvider(private val activity: PaywallActivity) : () -> Any? {
    override fun invoke(): Any? {
        return activity.defaultViewModelProviderFactory
    }
}
