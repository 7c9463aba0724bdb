package alarm

import android.net.Uri
import android.provider.MediaStore
import repository.AlarmRepository
import java.io.File

/**
 * Represents a sound selection for an alarm, which can come from several sources:
 * the raw resources folder, the system media store, the app's files directory,
 * the app's private "appstorage://" sounds, or a ringtone URI.
 */
class AlarmSound(
    val name: String,
    val url: String,
    /** Optional display title for the sound. */
    val title: String?
) {
    /**
     * The checks run in order and the first match wins. A url containing "android.resource" is Raw
     * even if it has another form.
     */
    val type: SoundSource = when {
        url.contains("android.resource") -> SoundSource.Raw
        url.contains(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString()) -> SoundSource.Storage
        // The enum name Firestore is used here for paths under the app's files directory.
        url.contains(AlarmRepository.app().filesDir.path) -> SoundSource.Firestore
        url.startsWith("appstorage://") -> SoundSource.AppStorage
        else -> SoundSource.Ringtone
    }

    override fun toString(): String {
        return title?.let { "$name:AlarmSoundData:$url:AlarmSoundData:$it" } ?: "$name:AlarmSoundData:$url"
    }

    /**
     * Converts the sound's URL to an appropriate Uri.
     * Handles the special "appstorage://" scheme for sounds stored in the app's private directory.
     */
    fun toUri(): Uri {
        return if (url.startsWith("appstorage://")) {
            // The file name is resolved under filesDir/sounds, the same path Alarm.delete removes.
            val fileName = url.substringAfter("appstorage://")
            val soundFile = File(AlarmRepository.app().filesDir, "sounds/$fileName")
            Uri.fromFile(soundFile)
        } else {
            Uri.parse(url)
        }
    }

    /** Display name for the sound: the title if set, otherwise the name. */
    val displayName: String
        get() = title ?: name
}
