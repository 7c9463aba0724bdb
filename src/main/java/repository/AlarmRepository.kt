package repository

import app.alarm.support.AlarmSupportHelper
import com.pelsalor.alarmclock.app.AlarmApp

/** The app's alarms (AlarmApp) and its "shared_prefs" helper, for the code outside them. */
object AlarmRepository {
    @JvmStatic
    fun helper(): AlarmSupportHelper = AlarmApp.helper

    @JvmStatic
    fun app(): AlarmApp = AlarmApp.getInstance()
}
