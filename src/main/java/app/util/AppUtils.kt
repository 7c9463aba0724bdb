/*
 * Gathers stateless helpers for the alarm screens: theme storage and reapplication, permission and
 * capability checks, duration formatting, premium ringtone fetching, outside intents and guarded
 * dialog display. The only state they share lives in preferences reached through
 * AlarmRepository.helper(). That state is the theme id written by applyTheme and read by
 * applySavedTheme and validateTheme, the never_show_again flags cleared by checkPermission, and
 * the request counters read by the two needs...Permission checks. applyTheme and validateTheme
 * both end in recreate, so a new theme shows only once the activity is rebuilt.
 */
package app.util

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.util.TypedValue
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.alarm.ui.BannerActivity
import app.alarm.ui.BaseThemedActivity
import app.alarm.adapters.SoundPickerItem
import com.pelsalor.alarmclock.R
import repository.AlarmRepository
import java.io.File
import java.util.Locale
import java.util.concurrent.TimeUnit

object AppUtils {

    /**
     * Holds a single entry, the permission to read audio media.
     */
    val runtimePermissions: Array<String> = arrayOf(Manifest.permission.READ_MEDIA_AUDIO)

    fun canScheduleAlarms(context: Context): Boolean {
        // Users can refuse exact alarm scheduling only from Android 12 (S); below that the answer
        // is always true.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).canScheduleExactAlarms()
        } else true
    }

    fun applyTheme(activity: BaseThemedActivity, themeId: Int, force: Boolean) {
        // The stored id is rewritten and the activity recreated only when the theme actually
        // changes or force is set, so repeating a call with the current theme does nothing.
        if (force || AlarmRepository.helper().getThemeId() != themeId) {
            AlarmRepository.helper().setIntPref("theme_id", themeId)
            // recreate rebuilds the activity so the new theme applies to fresh views, and the fade
            // pair replaces the default transition.
            activity.recreate()
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }

    /**
     * Picks a layout by the largest nonzero unit, and minutes and seconds are remainders within
     * their hour and minute. For example, 3,725,000 ms gives hours 1, minutes 62 % 60 = 2 and
     * seconds 3725 % 60 = 5, so "01:02m:05s". 125,000 ms gives "02:05", and 42,000 ms gives
     * "00:42".
     */
    fun formatDuration(alarmOnTime: Long): String {
        val hours = TimeUnit.MILLISECONDS.toHours(alarmOnTime)
        val minutes =
            TimeUnit.MILLISECONDS.toMinutes(alarmOnTime) % TimeUnit.HOURS.toMinutes(1)
        val seconds =
            TimeUnit.MILLISECONDS.toSeconds(alarmOnTime) % TimeUnit.MINUTES.toSeconds(1)

        return if (hours > 0) {
            String.format(Locale.getDefault(), "%02d:%02dm:%02ds", hours, minutes, seconds)
        } else if (minutes > 0) {
            String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds)
        } else {
            String.format(Locale.getDefault(), "00:%02d", seconds)
        }
    }

    /**
     * Resolves a theme attribute with references followed and returns the raw data word, such as a
     * color int. resolveThemeResourceId below returns the resource id instead, for attributes that
     * point at drawables or styles.
     */
    fun resolveThemeValue(context: Context, themeValue: Int): Int {
        val typedValue = TypedValue()
        val theme = context.theme
        theme.resolveAttribute(themeValue, typedValue, true)
        return typedValue.data
    }

    fun resolveThemeResourceId(context: Context, themeValue: Int): Int {
        val typedValue = TypedValue()
        val theme = context.theme
        theme.resolveAttribute(themeValue, typedValue, true)
        return typedValue.resourceId
    }

    /**
     * Only builds the path inside the app's private files directory, and the file itself is
     * neither created nor checked.
     */
    fun getInternalFile(activity: BannerActivity, fileName: String): File {
        return File(activity.filesDir, fileName)
    }

    /** Premium ringtones of the list that are not stored yet are fetched from the app's storage. */
    fun prepareSoundFiles(activity: BannerActivity, items: List<SoundPickerItem>) {
        for (item in items) {
            // An item with no sound data or no url skips to the next item through the continue
            // inside the elvis.
            val file = File(item.soundData?.url ?: continue)
            if (!item.isPremium || file.exists()) continue
            // The download task is not awaited, so this loop can return while fetches are still
            // running, several at once.
            downloadPremiumRingtone(file)
        }
    }

    /** Fetches a premium ringtone into file; the remote path uses the same file name. */
    fun downloadPremiumRingtone(file: File) =
        com.google.firebase.storage.FirebaseStorage.getInstance().reference.child("premiumAlarms/" + file.name)
            .getFile(android.net.Uri.fromFile(file))

    fun checkPermission(context: Context, permission: String): Boolean {
        val checkSelfPermission = ContextCompat.checkSelfPermission(context, permission)
        val isPermissionGranted = checkSelfPermission == PackageManager.PERMISSION_GRANTED
        // A grant clears the matching never_show_again_<permission> flag. For example, a granted
        // POST_NOTIFICATIONS sets never_show_again_android.permission.POST_NOTIFICATIONS to false,
        // while a denial leaves the flag as it was.
        if (isPermissionGranted) {
            AlarmRepository.helper().setBooleanPref("never_show_again_$permission", false)
        }
        return isPermissionGranted
    }

    fun canPostNotifications(context: Context): Boolean {
        // The notification permission exists only from Android 13 (TIRAMISU). Older versions
        // report true without touching the flag that checkPermission would clear.
        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            checkPermission(context, Manifest.permission.POST_NOTIFICATIONS)
        } else true
    }

    fun isNetworkConnected(activity: BannerActivity): Boolean {
        val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
        // No active network gives null, which the == true comparison turns into false.
        return activeNetwork?.isConnected == true
    }

    /**
     * Applies the stored theme id; setTheme has effect only if called before the activity inflates
     * its views.
     */
    fun applySavedTheme(activity: AppCompatActivity) = activity.setTheme(AlarmRepository.helper().getThemeId())

    fun validateTheme(activity: BaseThemedActivity) {
        val themeId = AlarmRepository.helper().getThemeId()
        // Maps the stored id to the name of one of four known themes. Any other id forces Carbon,
        // which applyTheme stores before recreating the activity, and then returns early.
        val savedThemeName: String = when (themeId) {
            R.style.CalmTheme -> activity.getString(R.string.calmThemeName)
            R.style.CarbonTheme -> activity.getString(R.string.carbonThemeName)
            R.style.ClassicTheme -> activity.getString(R.string.classicThemeName)
            R.style.DawnTheme -> activity.getString(R.string.dawnThemeName)
            else -> {
                applyTheme(activity, R.style.CarbonTheme, true)
                return
            }
        }

        val typedValue = TypedValue()
        val theme = activity.theme
        // Reads the name that the theme now applied to this activity declares in its
        // themeThemeName attribute, to compare it with the stored choice.
        theme.resolveAttribute(R.attr.themeThemeName, typedValue, true)
        val currentThemeName = typedValue.string.toString()

        // A mismatch means the activity runs a theme other than the stored one, so it is forced to
        // recreate with the stored id.
        if (savedThemeName != currentThemeName) {
            applyTheme(activity, themeId, true)
        }
    }

    /**
     * Opens the store's subscription page for this package and subscription id through openUrl, so
     * nothing happens when no app can handle the link.
     */
    fun openSubscriptions(activity: Activity, subscriptionId: String) {
        openUrl(
            activity, "https://play.google.com/store/account/subscriptions?sku="
                    + subscriptionId + "&package=" + activity.packageName
        )
    }

    fun openUrl(activity: Activity, url: String) {
        val webpage: Uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW,
            webpage)
        // Without an app to handle the intent, it is dropped silently instead of throwing.
        if (intent.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(intent)
        }
    }

    fun safeShow(dialog: DialogFragment, fragmentManager: FragmentManager, tag: String) {
        // Each check skips and logs under the Dialog tag. The first catches this instance already
        // added, the second a saved manager state, where showing would throw, and the third any
        // fragment already holding the tag, which stops a second copy of the same dialog.
        if (dialog.isAdded) {
            Log.d("Dialog", "safeShow skipped: fragment instance already added for tag=$tag")
            return
        }
        if (fragmentManager.isStateSaved) {
            Log.d("Dialog", "safeShow skipped: state is saved for tag=$tag")
            return
        }
        // extra safe‐guard, just in case
        if (fragmentManager.findFragmentByTag(tag) != null) {
            Log.d("Dialog", "safeShow skipped: fragment with tag=$tag already present")
            return
        }
        // An IllegalStateException that slips past the guards is logged and swallowed, so that
        // exception never reaches the caller.
        try {
            dialog.show(fragmentManager, tag)
        } catch (e: IllegalStateException) {
            Log.d("Dialog", "safeShow caught IllegalStateException for tag=$tag: ${e.message}")
        }
    }

    fun sendReviewEmail(activity: Activity, version: String) {
        val emailTo = activity.getString(R.string.review_email)
        // Subject and body are URI-encoded so spaces and symbols survive inside the mailto query.
        // The body carries only the version string passed in.
        val subject = Uri.encode(activity.getString(R.string.review_subject))
        val body = Uri.encode(version)
        val uriString = "mailto:$emailTo?subject=$subject&body=$body"
        val uri = Uri.parse(uriString)
        // SENDTO with a mailto uri limits the chooser to apps that handle email.
        val intent = Intent(Intent.ACTION_SENDTO)
        intent.data = uri
        intent.data = uri
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.send_email)))
    }

    fun needsOverlayPermission(context: Context): Boolean {
        // True only after at least one request has been counted and overlay drawing is still not
        // allowed. With a count of 0 it returns false even when the permission is missing.
        return (AlarmRepository.helper().sharedPreferences.getInt("appear_on_top_request_count", 0) > 0
                && !Settings.canDrawOverlays(context)
                )
    }

    fun needsExactAlarmPermission(context: Context): Boolean {
        // Uses the same rule for exact alarms, limited to Android 12 and later where that
        // permission exists, with canScheduleAlarms supplying the grant check.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && AlarmRepository.helper().sharedPreferences.getInt("exact_alarm_request_count", 0) > 0
                && !canScheduleAlarms(context))
    }
}
