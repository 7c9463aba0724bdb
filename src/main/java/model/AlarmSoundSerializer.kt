package model

import alarm.AlarmSound
import java.util.Calendar

/** Reads the stored form of an alarm sound, the one AlarmSound.toString writes. */
object AlarmSoundSerializer {
    private const val SEPARATOR = ":AlarmSoundData:"

    /** Calendar's day of week for each index of Alarm.days: Sunday is index 0. */
    val dayOrder = listOf(
        Calendar.SUNDAY,
        Calendar.MONDAY,
        Calendar.TUESDAY,
        Calendar.WEDNESDAY,
        Calendar.THURSDAY,
        Calendar.FRIDAY,
        Calendar.SATURDAY
    )

    /** "name:AlarmSoundData:url[:AlarmSoundData:title]", or null for an empty or malformed value. */
    fun parse(stored: String?): AlarmSound? {
        val parts = stored?.split(SEPARATOR) ?: return null
        if (parts.size < 2) return null
        return AlarmSound(parts[0], parts[1], parts.getOrNull(2))
    }
}
