/*
 * Runs one of three UI jobs chosen by an integer kind. Kind 13 puts a sticky Yandex banner into a
 * container, and kinds 14 and 15 fill a SleepTimerActivity's category adapter and set its refresh
 * controls. target and argument are untyped and cast by each branch, so a caller must pass the
 * types that branch expects or run() throws ClassCastException. Any other kind does nothing.
 */
package app.alarmclock.tasks

import android.util.Log
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.pelsalor.alarmclock.R
import com.pelsalor.alarmclock.activity.BannerContainer
import com.pelsalor.alarmclock.activity.SleepTimerActivity
import com.pelsalor.alarmclock.data.SleepCategory
import com.yandex.mobile.ads.banner.BannerAdSize
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdRequest

import sorting.SortComparator


import kotlin.math.roundToInt

import app.alarm.ui.BannerActivity
import app.alarm.support.AlarmSupportHelper

/**
 * Between kinds 14 and 15, target and argument swap roles: the activity is target in 14 but
 * argument in 15.
 */
class TaskRunnable(val kind: Int, val target: Any?, val argument: Any?) : Runnable {
    override fun run() {
        when (kind) {
            13 -> {
                    val activity = target as BannerActivity
                    // Guard against adding banner to destroyed activity
                    if (!activity.isDestroyed && !activity.isFinishing) {
                        var banner_view = BannerAdView(activity)
                        val container = this.argument as BannerContainer
                        val container_width = container.width
                        // A width of 0 means the container has no laid-out size yet, so the screen
                        // width is used. For example, 1080 px at density 2.75 gives 392.7, which
                        // rounds to 393 dp.
                        val actual_container_width =if (container_width == 0) banner_view.resources.displayMetrics.widthPixels else container_width

                        val adWidthDp = (actual_container_width / banner_view.resources.displayMetrics.density).roundToInt()
                        Log.d("bla", "ya Banner: initializing banner (container w=${container.width}, screen w=${banner_view.resources.displayMetrics.widthPixels}, ad w=$adWidthDp)")

                        banner_view.setAdUnitId(activity.getString(R.string.yandex_banner_id))
                        banner_view.setAdSize(BannerAdSize.stickySize(activity, adWidthDp))
                        banner_view.setBannerAdEventListener(AlarmSupportHelper(activity, 7))

                        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the banner spans the full
                        // width and takes its own height.
                        val banner_layout_params = ConstraintLayout.LayoutParams(-1, -2)
                        Log.d("bla", "ya Banner: clearing container (current childCount: ${container.childCount})")
                        // Old views are removed first so the container holds only the new banner;
                        // the banner of an earlier start is destroyed before that.
                        (container.getChildAt(0) as? BannerAdView)?.destroy()
                        container.removeAllViews()
                        container.addView(banner_view,banner_layout_params)
                        Log.d("bla", "ya Banner: added new banner view (new childCount: ${container.childCount})")

                        // The ad is requested only after its unit id, size and listener are set
                        // and the view is attached.
                        banner_view.loadAd(AdRequest.Builder().build())
                    } else {
                        Log.w("bla", "ya Banner: skipping initialization, activity is destroyed/finishing")
                    }

            }

            14 -> {
                val activity = this.target as SleepTimerActivity
                val new_items = this.argument as List<*>
                // This cast is unchecked, so wrong element types surface only later, when the
                // adapter reads them.
                activity.categoryAdapter.setItems(new_items as List<SleepCategory>)
                activity.binding.let {
                    it.ibRefreshCategories.visibility = View.VISIBLE
                    it.pbRefreshing.visibility = View.GONE
                }
           }

            15 -> {
                // sortedWith returns a new list and leaves the passed ArrayList unchanged.
                val new_value = (this.target as ArrayList<SleepCategory>).sortedWith(SortComparator(3))
                val activity = this.argument as SleepTimerActivity
                activity.categoryAdapter.setItems(new_value)
                activity.binding.let {
                    // The refresh button shows only when the sorted list is empty, and the
                    // progress bar is hidden either way.
                    it.ibRefreshCategories.visibility = if(new_value.isEmpty()) View.VISIBLE else View.GONE
                    it.pbRefreshing.visibility = View.GONE
                }
            }

        }
    }
}
