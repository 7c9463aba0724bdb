package ads

import app.alarm.ui.TaskRunnable
import com.google.android.ump.ConsentInformation
import com.pelsalor.alarmclock.activity.MainActivity

/** The answer to MainActivity's consent update, checked by TaskRunnable kind 12. */
class ConsentUpdateListener(@JvmField val consentManager: ConsentManager, @JvmField val activity: MainActivity) :
    ConsentInformation.OnConsentInfoUpdateSuccessListener {
    override fun onConsentInfoUpdateSuccess() {
        TaskRunnable(this, 12).run()
    }
}
