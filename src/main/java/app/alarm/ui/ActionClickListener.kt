/*
 * Handles a tap on one of MainActivity's action views, choosing what to do by the actionId fixed
 * at construction. Id 0 starts creating an alarm through the permissions manager, 1 opens settings
 * and may preload an interstitial ad, and 2 opens the sleep timer. Any other id refreshes the
 * alarm list in a coroutine on the activity's lifecycle scope.
 */
package app.alarm.ui

import android.content.Intent
import android.util.Log
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.pelsalor.alarmclock.activity.MainActivity
import com.pelsalor.alarmclock.activity.SettingsActivity
import com.pelsalor.alarmclock.activity.SleepTimerActivity
import kotlinx.coroutines.launch
import repository.AlarmRepository

internal class ActionClickListener(
    private val activity: MainActivity,
    private val actionId: Int,
) : View.OnClickListener {

    override fun onClick(view: View) {
        val activity = activity
        when (actionId) {
            0 -> {
                // The state is assigned before start() is called, so it is already in place when
                // the permissions flow runs.
                activity.state = CreateAlarm.INSTANCE
                activity.permissionsManager.start()
            }

            1 -> {
                activity.startActivity(Intent(activity, SettingsActivity::class.java))
                val flavor = activity.mainActivityFlavor
                val adsRepo = AlarmRepository.helper()
                // Because && short-circuits, the counter is only read when ads are not removed.
                // The stored value counts earlier openings: a stored 2 gives count 3 and loads,
                // and a stored 3 gives 4 and does not.
                val shouldLoadSettingsInter = !adsRepo.hasAdsRemoved() && run {
                    val settingsOpenedCounter = adsRepo.sharedPreferences.getInt("SETTINGS_OPENED_COUNTER", 0)
                    val count = settingsOpenedCounter + 1
                    // Load on the third opening and on every opening from the sixth on.
                    val shouldLoad = count >= 6 || count == 3
                    Log.d("bla", "shouldLoadSettingsInter? $shouldLoad, settingsOpenedCounter = $settingsOpenedCounter")
                    shouldLoad
                }
                if (shouldLoadSettingsInter) {
                    // The ad provider is picked from the repository flag at the time of the click.
                    if (AlarmRepository.helper().isAdMobEnabled()) flavor.settingsInterstitialAd.loadInterstitial()
                    else flavor.yandexSettingsInterstitialAd.loadAd()
                }
            }

            2 -> {
                activity.startActivity(Intent(activity, SleepTimerActivity::class.java))
            }

            else -> {
                activity.lifecycleScope.launch { refreshAlarms(activity) }
            }
        }
    }
}
