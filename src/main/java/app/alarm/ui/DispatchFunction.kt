/*
 * A single Function1 that runs one of several callbacks chosen by kind, casting target and the
 * argument to what that case expects. Kind 0 repeats BannerActivity's banner-height handling. Kind
 * 1 updates the calendar header and arrow buttons for a scrolled month. Kind 2 turns a Firestore
 * snapshot into SleepMusic items and updates the new-sounds flag and badge. Kind 3 calls target as
 * a no-argument function. Any other kind throws IllegalArgumentException, and a target of the
 * wrong type throws ClassCastException.
 */
package app.alarm.ui

import android.content.SharedPreferences
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.core.view.ViewCompat
import repository.AlarmRepository
import com.pelsalor.alarmclock.activity.CalendarActivity
import com.pelsalor.alarmclock.activity.MainActivity
import com.pelsalor.alarmclock.data.SleepMusic
import com.kizitonwose.calendarview.CalendarView
import com.kizitonwose.calendarview.model.CalendarMonth
import com.google.firebase.firestore.QuerySnapshot
import java.util.ArrayList
import java.util.Calendar

class DispatchFunction(
    @JvmField val target: Any,
    @JvmField val kind: Int,
) : Function1<Any?, Any?> {
    override operator fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> {
                val height = p1 as Int
                Log.d("bla", "Banner height changed to: $height")
                val banner = target as BannerActivity
                ViewCompat.requestApplyInsets(banner.findViewById(android.R.id.content))
                banner.onBannerHeightChanged(if (banner.isBannerVisible()) banner.bannerOffset else 0, height)
                kotlin.Unit
            }
            1 -> {
                val cal = p1 as CalendarMonth
                val act = target as CalendarActivity
                val monthFmt = act.dateFormat
                // Only the day and month are changed, so the year stays the current one. It is
                // used solely to format the month name, and the year shown comes from month.year.
                val c = Calendar.getInstance()
                val month = cal.yearMonth
                // The day goes to 1 first, so a 31st does not roll the month over.
                c.set(Calendar.DAY_OF_MONTH, 1)
                // java.time Month ordinals and Calendar.MONTH both count from 0 for January, so
                // the ordinal can be used directly.
                c.set(Calendar.MONTH, month.month.ordinal)
                val monthName = monthFmt.format(c.time)
                // Capitalises the first letter: a formatted name "march" with year 2025 becomes
                // "March 2025".
                val headerText =
                    monthName.replaceFirstChar {
                        if (it.isLowerCase()) {
                            it.titlecase(
                                java.util.Locale.ROOT,
                            )
                        } else {
                            it.toString()
                        }
                    } + " " + month.year
                (act.binding.monthTitle as TextView).text =
                    headerText

                // If no month is visible yet, the header is set but the arrow buttons keep their
                // state.
                val visible = (act.binding.calendarView as CalendarView).findFirstVisibleMonth() ?: return kotlin.Unit
                val visibleMonth = visible.yearMonth
                // The next button is hidden while the visible month equals displayedMonth, and the
                // previous button is hidden while it equals selectedMonth.
                if (act.displayedMonth ==
                    visibleMonth
                ) {
                    act.binding.nextMonthButton.visibility =
                        View.INVISIBLE
                } else {
                    act.binding.nextMonthButton.visibility =
                        View.VISIBLE
                }
                if (act.selectedMonth == visibleMonth) {
                    act.binding.previousMonthButton.visibility =
                        View.INVISIBLE
                } else {
                    act.binding.previousMonthButton.visibility =
                        View.VISIBLE
                }
                kotlin.Unit
            }
            2 -> {
                val files = p1 as QuerySnapshot
                val list = ArrayList<SleepMusic>()
                for (file in files) {
                    list.add(file.toObject(SleepMusic::class.java))
                }
                val prefs = AlarmRepository.helper()
                // Example: 3 new sounds against a stored count of 2 gives true. The stored count
                // defaults to 0.
                val hasNew = prefs.countNewSounds(list) > (prefs.delegate as SharedPreferences)
                    .getInt("NEW_SLEEP_MUSIC_COUNT", 0)
                val store = AlarmRepository.helper()
                // The check time and result are saved before the badge on MainActivity is shown or
                // hidden.
                store.setLongPref("LAST_SLEEP_MUSIC_CHECK_TIME", System.currentTimeMillis())
                store.setBooleanPref("LAST_SLEEP_MUSIC_HAS_NEW", hasNew)
                (target as MainActivity).binding.ivNew.visibility =
                    if (hasNew) View.VISIBLE else View.GONE
                kotlin.Unit
            }
            // The argument is ignored; target must be a function with no parameters.
            3 -> (target as () -> Any?).invoke()
            else -> throw IllegalArgumentException("DispatchFunction kind $kind")
        }
    }
}
