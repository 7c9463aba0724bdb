package common

import android.content.Context
import android.content.Intent
import com.pelsalor.alarmclock.services.ForegroundAlarmService

/** Alarm service helpers. */
object AlarmServiceUtil {
    /** Ends the ringing of an alarm. */
    @JvmStatic
    fun stopAlarmService(context: Context) {
        context.stopService(Intent(context, ForegroundAlarmService::class.java))
    }
}
