/*
 * Returns the paywall activity's ViewModel store for kind 0, otherwise its default creation
 * extras.
 */
package app.alarm.ui

import com.pelsalor.alarmclock.activity.PaywallActivity

class PaywallStoreProvider(private val activity: PaywallActivity, private val kind: Int) : () -> Any? {
    override fun invoke(): Any? = when(kind) {
        0 -> activity.viewModelStore
        else -> activity.defaultViewModelCreationExtras
    }
}
