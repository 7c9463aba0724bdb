/*
 * Collects helpers the alarm code shares: typed lookups of the alarm, notification and vibrator
 * services, and a one-shot vibration that picks its API by SDK level. It also opens this app's
 * system settings page, builds resource sound URIs, sets theme-resolved icons and holds lazily
 * built exact-alarm checks. It keeps the app locale with two date formats as well. As members of
 * an object, the formats are created when the object is first used, with the locale current at
 * that moment.
 */
package app.alarm

import android.app.Activity
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.provider.Settings
import android.widget.ImageView

import com.pelsalor.alarmclock.app.AlarmApp

import app.util.AppUtils

import java.text.SimpleDateFormat
import java.util.Locale

object AlarmUtils {

val stepValues = arrayOf(
    3,
    6,
    9,
    12,
    15,
    18,
    21,
    24,
    27,
    30
)

fun getAppLocale(): Locale {
    var locale = Locale.getDefault()

    // Any Portuguese default locale is replaced by Brazilian Portuguese whatever its country, so
    // pt_PT becomes pt_BR, while other languages pass through unchanged.
    if(locale.language == "pt")
        locale = Locale("pt", "BR")

    return locale
}

fun getAlarmManager(context: Context): AlarmManager =
    context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

fun getNotificationManager(context: Context): NotificationManager =
    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

/**
 * From Android 12 the default vibrator comes from VibratorManager; older levels use the deprecated
 * direct service.
 */
fun getVibrator(context: Context): Vibrator =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        val vibratorManager = context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
        vibratorManager.defaultVibrator!!
    } else {
        @Suppress("DEPRECATION")
        context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    }

fun vibrate2(context: Context, duration: Long) {
    // Android 8 and later take a one-shot effect at default amplitude; earlier levels fall back to
    // the deprecated duration call.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        getVibrator(context).vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE))
    else {
        @Suppress("DEPRECATION")
        getVibrator(context).vibrate(duration)
    }
}

fun openAppSettings(activity: Activity) = activity.startActivity(
    Intent(
        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
        Uri.fromParts("package", activity.packageName, null)
    )
)

/** A resource id goes straight after the package; a type segment would need the resource's name. */
fun getAlarmSoundUri(alarmToneId: Int): Uri =
    Uri.parse("android.resource://" + AlarmApp.getInstance().packageName + "/" + alarmToneId)

/**
 * Evaluated once, on first access, from the application instance; it differs from lazySecond only
 * in its SDK threshold, Android 14 here against Android 12 there.
 */
val lazyFirst = lazy {
    val context = AlarmApp.getInstance()
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
        context.getSystemService(AlarmManager::class.java)!!::canScheduleExactAlarms
    else
        { { true } }
}

val lazySecond = lazy {
    val context = AlarmApp.getInstance()
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        context.getSystemService(AlarmManager::class.java)!!::canScheduleExactAlarms
    else
        { { true } }
}

fun setIconResource(imageView: ImageView, icon: Int) =
    imageView.setImageResource(AppUtils.resolveThemeResourceId(imageView.context, icon))

/** The date chip of a one-time alarm, with the year when it is not the current one. */
val sdfDateWithYear = SimpleDateFormat("EEE, d MMM yyyy", getAppLocale())
val sdfDateWithoutYear = SimpleDateFormat("EEE, d MMM", getAppLocale())
}
