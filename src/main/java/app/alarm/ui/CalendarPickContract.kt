/*
 * Launches CalendarActivity with a time in milliseconds and turns the date it sends back into
 * epoch milliseconds. parseResult also passes the outcome to the DetailsActivity given at
 * construction, so the caller gets the value both as the launcher result and through
 * setSpecificDate.
 */
package app.alarm.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.pelsalor.alarmclock.activity.CalendarActivity
import com.pelsalor.alarmclock.activity.DetailsActivity
import java.time.LocalDate
import java.util.Calendar

class CalendarPickContract(private val activity: DetailsActivity) : ActivityResultContract<Long, Long>() {
    override fun createIntent(context: Context, input: Long): Intent {
        val specificTimeMs = input
        return Intent(context, CalendarActivity::class.java).apply {
            putExtra("specificTimeMs", specificTimeMs)
            putExtra("removeAfterRing", true)
        }
    }

    /**
     * A cancelled result or a missing intent returns 0 and leaves the activity untouched. Only an
     * OK result calls setSpecificDate, with 0 and false when no LocalDate came back.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): Long {
        if (intent != null && resultCode == Activity.RESULT_OK) {
            val removeAfterRing = intent.getBooleanExtra("removeAfterRing", true)
            val resultMillis = intent.getSerializableExtra("specificTimeMs") as? LocalDate

            return if (resultMillis != null) {
                // The Calendar starts from the current moment, so only the date changes and the
                // hour, minute, second and millisecond stay as now. LocalDate months run 1–12 and
                // Calendar months run 0–11, so March (3) becomes 2.
                val calendar = Calendar.getInstance().apply {
                    set(Calendar.YEAR, resultMillis.year)
                    set(Calendar.MONTH, resultMillis.month.value - 1)
                    set(Calendar.DAY_OF_MONTH, resultMillis.dayOfMonth)
                }
                val timestamp = calendar.timeInMillis
                activity.setSpecificDate(timestamp, removeAfterRing)

                timestamp
            } else {
                activity.setSpecificDate(0L, false)

                0L
            }
        }

        return 0L
    }
}
