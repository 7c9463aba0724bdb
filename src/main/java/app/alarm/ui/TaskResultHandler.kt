package app.alarm.ui

import app.alarmclock.tasks.TaskRunnable
import com.pelsalor.alarmclock.activity.SleepTimerActivity
import com.pelsalor.alarmclock.data.SleepCategory
import com.pelsalor.alarmclock.data.SleepMusic
import org.json.JSONArray
import org.json.JSONObject
import repository.AlarmRepository
import sorting.SortComparator
import com.google.firebase.firestore.QuerySnapshot

/**
 * A catalogue collection arrived: kind 1 the categories, kind 0 the music. Each is cached for
 * SleepTimerActivity's 30 days.
 */
class TaskResultHandler(private val activity: SleepTimerActivity, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        val documents = result as QuerySnapshot
        val helper = AlarmRepository.helper()
        if (kind == 1) {
            val categories = ArrayList(documents.map { doc -> doc.toObject(SleepCategory::class.java).also { it.id = doc.id } })
            helper.setStringPref("SLEEP_CATEGORIES_CACHE_JSON", JSONArray(categories.map {
                JSONObject().put("id", it.id).put("name", it.name).put("order", it.order)
                    .put("smallImg", it.smallImg).put("largeImg", it.largeImg)
            }).toString())
            helper.setLongPref("LAST_SLEEP_CATEGORIES_CHECK_TIME", System.currentTimeMillis())
            TaskRunnable(15, categories, activity).run()
        } else {
            val music = documents.map { it.toObject(SleepMusic::class.java) }.sortedWith(SortComparator(5))
            helper.setStringPref("SLEEP_MUSIC_CACHE_JSON", JSONArray(music.map {
                JSONObject().put("name", it.name).put("categoryId", it.categoryId).put("fileName", it.fileName)
                    .put("order", it.order).put("isPremium", it.isPremium).put("iconUrl", it.iconUrl)
            }).toString())
            helper.setLongPref("LAST_SLEEP_MUSIC_CHECK_TIME", System.currentTimeMillis())
            activity.allSleepMusicItems.clear()
            activity.allSleepMusicItems.addAll(music)
            activity.categoryAdapter.notifyDataSetChanged()
        }
    }
}
