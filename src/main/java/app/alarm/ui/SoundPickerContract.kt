/*
 * An activity-result contract whose behaviour depends on kind. With kind 0 it opens
 * SoundPickerActivity carrying the current sound as extras. With any other kind the caller
 * supplies the Intent itself. Both kinds read the result the same way, and because input and
 * output are Any?, callers must cast.
 */
package app.alarm.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import alarm.AlarmSound
import com.pelsalor.alarmclock.activity.SoundPickerActivity

class SoundPickerContract(private val kind: Int) : ActivityResultContract<Any?, Any?>() {
    override fun createIntent(context: Context, input: Any?): Intent {
        when (kind) {
            0 -> {
                // A null sound starts the picker with no extras.
                val selectedSound = input as AlarmSound?
                return Intent(context, SoundPickerActivity::class.java).apply {
                    selectedSound?.let { alarmSound ->
                        putExtra("soundName", alarmSound.name)
                        putExtra("soundUrl", alarmSound.url)
                        putExtra("soundDisplayName", alarmSound.displayName)
                    }
                }
            }

            else -> return input as Intent
        }
    }

    /**
     * A result becomes an AlarmSound only when the activity returned OK with a non-blank name and
     * URL, and displayName may be null. A cancelled result, a missing intent or a blank name or
     * URL gives null.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): Any? {
        when (kind) {
            0 -> {
                return if (intent != null && resultCode == Activity.RESULT_OK) {
                    val name = intent.getStringExtra("soundName")
                    val url = intent.getStringExtra("soundUrl")
                    val displayName = intent.getStringExtra("soundDisplayName")

                    if (
                        !name.isNullOrBlank() &&
                        !url.isNullOrBlank()
                    ) {
                        AlarmSound(name, url, displayName)
                    } else {
                        null
                    }
                } else {
                    null
                }
            }

            else -> {
                // Reads the same three extras under the same rules as kind 0.
                return if (intent != null && resultCode == Activity.RESULT_OK) {
                    val name = intent.getStringExtra("soundName")
                    val url = intent.getStringExtra("soundUrl")
                    val displayName = intent.getStringExtra("soundDisplayName")

                    if (
                        !name.isNullOrBlank() &&
                        !url.isNullOrBlank()
                    ) {
                        AlarmSound(name, url, displayName)
                    } else {
                        null
                    }
                } else {
                    null
                }
            }
        }
    }
}
