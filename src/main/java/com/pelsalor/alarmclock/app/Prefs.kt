/*
 * Wraps one private SharedPreferences file with typed getters and setters. Per-alarm and per-timer
 * values live under keys built from a prefix and a numeric id, plus the day for alarm days, so
 * each item's settings are separate entries. The counts of items are kept under their own keys.
 * Each write uses apply, so later reads see the value at once while the disk write happens in the
 * background. It also derives the ad flags read by the ad managers: ads off, consent, and whether
 * to show an interstitial after settings.
 */
package com.pelsalor.alarmclock.app

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import com.google.ads.consent.ConsentStatus
import com.pelsalor.alarmclock.R

class Prefs(context: Context) {
    val prefs: SharedPreferences = context.getSharedPreferences("shared_prefs",
        Context.MODE_PRIVATE)

    inline fun getBoolean(key: String,  default: Boolean = false) = prefs.getBoolean(key, default)
    inline fun getInt(key: String, default: Int = 0) = prefs.getInt(key, default)
    inline fun getLong(key: String, default: Long = 0) = prefs.getLong(key, default)
    /**
     * The elvis turns a null stored string into an empty one, so callers never receive null.
     */
    inline fun getString(key: String, default: String = "") = prefs.getString(key, default) ?: ""

    /**
     * Each put opens its own editor, so a run of puts becomes separate edits, unlike the batched
     * removal in removeTimer.
     */
    inline fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
    inline fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()
    inline fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()
    inline fun putString(key: String, value: String) = prefs.edit().putString(key, value).apply()

    fun getAlarmEnabled(id: Int) = getBoolean("ALARM_ENABLED_$id")
    fun setAlarmEnabled(id: Int, alarmEnabled: Boolean) = putBoolean("ALARM_ENABLED_$id", alarmEnabled)

    fun getAlarmName(id: Int) = getString("ALARM_NAME_$id")
    fun setAlarmName(id: Int, alarmName: String) = putString("ALARM_NAME_$id", alarmName)

    fun getAlarmTime(id: Int) = getLong("ALARM_TIME_$id")
    fun setAlarmTime(id: Int, alarmTime: Long) = putLong("ALARM_TIME_$id", alarmTime)

    /**
     * Falls back first to the global default ringtone, then to empty. For example, id 3 with no
     * ALARM_SOUND_3 returns whatever setDefaultAlarmSound stored.
     */
    fun getAlarmSound(id: Int) = getString("ALARM_SOUND_$id",
        getString("DEFAULT_ALARM_RINGTONE", ""))
    fun setAlarmSound(id: Int, ringtone: String) = putString("ALARM_SOUND_$id", ringtone)

    /**
     * Volume is a float that defaults to 1f when never set.
     */
    fun getAlarmVolume(id: Int) = prefs.getFloat("ALARM_VOLUME_$id", 1f)
    fun setAlarmVolume(id: Int, volume: Float) = prefs.edit().putFloat("ALARM_VOLUME_$id", volume).apply()

    fun getAlarmVibrate(id: Int) = getBoolean("ALARM_VIBRATE_$id", true)
    fun setAlarmVibrate(id: Int, vibrate: Boolean) = putBoolean("ALARM_VIBRATE_$id", vibrate)

    /**
     * An alarm with no stored snooze length reads as 10 minutes.
     */
    fun getAlarmSnoozeMinutes(id: Int) = getLong("ALARM_SNOOZE_MINUTES_$id", 10)
    fun setAlarmSnoozeMinutes(id: Int, minutes: Long) = putLong("ALARM_SNOOZE_MINUTES_$id", minutes)

    fun setAlarmsCount(value: Int) = prefs.edit().putInt("ALARM_LENGTH", value).apply()
    fun getAlarmsCount() = getInt("ALARM_LENGTH")

    /**
     * Keys look like alarm_2_forDay_5, and unset days read as disabled.
     */
    fun getAlarmDayEnabled(id: Int, day: Int) = getBoolean("alarm_${id}_forDay_$day")
    fun setAlarmDayEnabled(id: Int, day: Int, value: Boolean) = putBoolean("alarm_${id}_forDay_$day", value)

    fun setDefaultAlarmSound(value: String) = prefs.edit().putString("DEFAULT_ALARM_RINGTONE", value).apply()

    /**
     * Falls back to the CarbonTheme style resource when no theme has been saved.
     */
    fun getThemeId() = getInt("theme_id", R.style.CarbonTheme)

    fun getSettingsOpenedCounter() = getInt("SETTINGS_OPENED_COUNTER", 0)

    /**
     * This is false when ads are off, or when the counter equals the counter stored as last shown,
     * so each counter value allows at most one show.
     */
    val shouldShowInterAfterSettings: Boolean
        get() {
            if (areAdsOff) {
                return false
            }
            val counter = getSettingsOpenedCounter()
            // if we already showed interstitial this time around
            if (counter == getInt("LAST_SHOWN_AFTER_SETTINGS_COUNTER", 0)) {
                return false
            }
            // Worked cases, with the last-shown counter differing: 1 gives true, 2, 3 and 5 give
            // false, 4 gives true, and 6 or above gives true.
            return (counter == 1 || counter == 4 || counter >= 6)
        }
    /**
     * The value written here is what consentGiven compares against NON_PERSONALIZED.
     */
    fun setConsentStatus(value: String) = putString("consent_status", value)

    fun setCurrentlyPlayingUrl(value: String) = putString("currently_playing", value)

    val areAdsOff get() = getBoolean("ads_off")
    /**
     * True for any stored status except NON_PERSONALIZED, including when no status has been saved
     * yet.
     */
    val consentGiven get() = getString("consent_status") != ConsentStatus.NON_PERSONALIZED.name

    fun setIsPermissionDeniedForever(permString: String, isPermanentlyDenied: Boolean) {
        // Produces one key per permission string, prefixed never_show_again_.
        putBoolean("never_show_again_" + permString, isPermanentlyDenied)
    }

    //////////////////////////// Timers
    fun getTimersCount() = getInt("TIMER_LENGTH")
    fun setTimersCount(value: Int) = prefs.edit().putInt("TIMER_LENGTH", value).apply()

    /**
     * Timer ids are Long here but Int in the other timer methods; the default is 5*60*1000 =
     * 300000 ms, which is five minutes.
     */
    fun getTimerDuration(id: Long) = getLong("timer_duration_ms_$id", 5*60*1000)
    fun setTimerDuration(id: Long, value: Long) {
        Log.d("bla", "put timer_duration_ms_$id to $value")
        putLong("timer_duration_ms_$id", value)
    }
    fun setTimerEndTime(id: Int, value: Long) {
        Log.d("bla", "put TIMER_END_TIME_$id to $value")
        putLong("TIMER_END_TIME_$id", value)
    }

    fun setTimerVibrate(id: Int, vibrate: Boolean) {
        Log.d("bla", "put ALARM_VIBRATE + id to $vibrate")
        // This key has no underscore before the id, such as TIMER_VIBRATE3, and removeTimer uses
        // the same form.
        putBoolean("TIMER_VIBRATE$id", vibrate)
    }

    fun removeTimer(id: Int) {
        Log.d("bla", "removing timer $id keys: \ntimer_duration_ms_$id" +
                "\nTIMER_END_TIME_$id" +
                "\nTIMER_VIBRATE$id" +
                "\nALARM_VIBRATE_$id" +
                "\nTIMER_SOUND_$id" +
                "\nTIMER_ALARM_ID_$id\n")
        // The five removals share one editor, so they are applied together as a single edit.
        prefs.edit()
            .remove("timer_duration_ms_$id")
            .remove("TIMER_END_TIME_$id")
            .remove("TIMER_VIBRATE$id")
            .remove("TIMER_SOUND_$id")
            .remove("TIMER_ALARM_ID_$id")
            .apply()
    }

    fun setTimerSound(id: Int, value: String) {
        Log.d("bla", "put TIMER_SOUND_$id to $value")
        // Stored under TIMER_SOUND_ plus the id, the same key that removeTimer clears.
        putString("TIMER_SOUND_$id", value)
    }
}
