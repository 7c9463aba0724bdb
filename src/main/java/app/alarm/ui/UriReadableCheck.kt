/*
 * Tests whether an alarm sound's URI opens for reading, treating a null stream or any exception as
 * unreadable, and reports the result to the activity on the main thread.
 */
package app.alarm.ui

import alarm.AlarmSound
import android.annotation.SuppressLint
import com.pelsalor.alarmclock.activity.DetailsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@SuppressLint("Recycle")
suspend fun checkUriReadable(
    activity: DetailsActivity,
    source: AlarmSound,
) {
    val uri = source.toUri()
    val readable = try {
        activity.contentResolver.openInputStream(uri)?.use { true } ?: false
    } catch (e: Exception) {
        false
    }
    withContext(Dispatchers.Main) {
        activity.onSoundChecked(readable, source)
    }
}
