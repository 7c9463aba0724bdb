/*
 * Falls back to the helper's cached data when a catalogue load fails on the sleep timer screen.
 * Kind 1 refills the category adapter sorted by order, shows the refresh button in place of the
 * spinner and toasts that there is no internet; any other kind replaces the music list with the
 * cached music, also sorted by order.
 */
package ui

import android.view.View
import android.widget.Toast
import com.google.android.gms.tasks.OnFailureListener
import com.pelsalor.alarmclock.R
import com.pelsalor.alarmclock.activity.SleepTimerActivity
import repository.AlarmRepository
import sorting.SortComparator

/** A catalogue load failed: kind 1 falls back to the cached categories, kind 0 to the cached music. */
class LoadFailureListener(private val activity: SleepTimerActivity, private val kind: Int) : OnFailureListener {
    override fun onFailure(e: Exception) {
        val helper = AlarmRepository.helper()
        if (kind == 1) {
            activity.categoryAdapter.setItems(helper.getCachedSleepCategories().sortedWith(SortComparator(2)))
            activity.binding.ibRefreshCategories.visibility = View.VISIBLE
            activity.binding.pbRefreshing.visibility = View.GONE
            Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show()
        } else {
            // Clearing first keeps old entries out of the cached list.
            activity.allSleepMusicItems.clear()
            activity.allSleepMusicItems.addAll(helper.getCachedSleepMusic().sortedWith(SortComparator(5)))
        }
    }
}
