/*
 * Handles a row's enable switch. Enabling a one-off alarm whose date has passed is refused: the
 * switch is turned back off and a toast is shown. Any other enable stores the alarm and its
 * position as the activity state and starts the permissions manager, while disabling turns the
 * alarm off and re-sorts its row. Every toggle that gets past that check increments a
 * "switch_toggled" counter that may trigger an interstitial, and then the countdown is refreshed.
 */
package app.alarm.adapters

import android.content.SharedPreferences
import android.widget.CompoundButton
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.alarm.ui.AlarmWithIndex
import com.pelsalor.alarmclock.R
import com.pelsalor.alarmclock.view.SwitchPlus
import repository.AlarmRepository
import java.util.Calendar

class AlarmSwitchListener(val holder: AlarmViewHolder, val adapter: AlarmAdapter) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, enable: Boolean) {
        // A holder whose row was removed or is not bound has no position, so the toggle is
        // ignored.
        if (holder.bindingAdapterPosition == RecyclerView.NO_POSITION) return
        val pos = holder.bindingAdapterPosition
        val alarm = adapter.alarms[pos]
        val context = adapter.context
        // The posted uncheck runs after this callback returns, and it calls this listener again
        // with enable false, which goes through the disable path.
        if (enable && alarm.hasSpecificTime() && alarm.specificTime.before(Calendar.getInstance())) {
            (holder.binding.swEnable as SwitchPlus).run { post { isChecked = false } }
            Toast.makeText(context, R.string.choose_another_date, Toast.LENGTH_SHORT).show()
            return
        }
        val controller = adapter.controller
        // Enabling does not call setEnabled here. It only records the alarm and its index in the
        // activity state and hands off to the permissions manager.
        if (enable) {
            val currentlySelectedAlarmIndex = holder.bindingAdapterPosition
            val mainActivity = controller.activity
            mainActivity.state = AlarmWithIndex(alarm, currentlySelectedAlarmIndex)
            mainActivity.permissionsManager.start()
        } else {
            alarm.setEnabled(context, adapter.alarmManager, false)
            val currentPosition = holder.bindingAdapterPosition
            if (currentPosition != RecyclerView.NO_POSITION) {
                // Disabling can change the alarm's sort group, so the SortedList moves the row
                // below the enabled alarms.
                holder.adapter.alarms.recalculatePositionOfItemAt(currentPosition)
            }
        }
        val mainActivity = controller.activity
        val flavor = mainActivity.mainActivityFlavor
        val preferences = AlarmRepository.helper()
        // The counter goes up on enables and disables alike; a refused past-date enable returned
        // earlier and is not counted.
        preferences.setIntPref(
            "switch_toggled",
            (preferences.sharedPreferences as SharedPreferences).getInt("switch_toggled", 0) + 1
        )
        val settings = AlarmRepository.helper()
        if (!settings.hasAdsRemoved()) {
            val toggled: Int = (settings.sharedPreferences as SharedPreferences).getInt("switch_toggled", 0)
            // Interstitial on the 6th toggle, then on every 4th toggle after it
            if (toggled >= 6 && (toggled - 6) % 4 == 0) {
                // Toggle counts 6, 10, 14 and so on reach this point; the AdMob setting chooses
                // which interstitial is shown.
                if (AlarmRepository.helper().isAdMobEnabled()) {
                    flavor.interstitialAd.showInterstitial()
                } else {
                    val activity = flavor.activity
                    flavor.yandexInterstitialAd.show(activity)
                }
            }
        }
        // The countdown is refreshed after every counted toggle, whether or not an ad was shown.
        mainActivity.updateCountdown()
    }
}
