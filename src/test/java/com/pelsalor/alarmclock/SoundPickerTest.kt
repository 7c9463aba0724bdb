/*
 * Robolectric tests cover the ringtone picker, opened with Norm as the current sound through the
 * soundName, soundUrl and soundDisplayName extras. open() idles the looper and lays the list out
 * 4000 px tall so every row is a child view. texts() reads each child's sound name, or the header
 * text for header rows. The tests check the list order and the check mark, the vibration row, and
 * the result returned on back.
 */
package com.pelsalor.alarmclock

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelsalor.alarmclock.activity.SoundPickerActivity
import com.pelsalor.alarmclock.app.AlarmApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class SoundPickerTest {
    private val app = RuntimeEnvironment.getApplication() as AlarmApp
    /**
     * android.resource URI of the raw resource norm in this package, passed in as the currently
     * chosen sound.
     */
    private val norm = "android.resource://com.pelsalor.alarmclock/raw/norm"

    private fun open(): Pair<SoundPickerActivity, RecyclerView> {
        val intent = Intent(app, SoundPickerActivity::class.java)
            .putExtra("soundName", "Norm").putExtra("soundUrl", norm).putExtra("soundDisplayName", "Norm")
        val activity = Robolectric.buildActivity(SoundPickerActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rvSounds)
        ShadowLooper.idleMainLooper()
        list.measure(0, 0)
        list.layout(0, 0, 1080, 4000)
        return activity to list
    }

    /**
     * Rows that have neither text view map to null and are left out by mapNotNull.
     */
    private fun texts(list: RecyclerView) = (0 until list.childCount).mapNotNull {
        list.getChildAt(it).findViewById<TextView>(R.id.tvSoundName)?.text?.toString()
            ?: list.getChildAt(it).findViewById<TextView>(R.id.tvHeader)?.text?.toString()
    }

    @Test
    fun listShowsHeadersPremiumAndAppRingtonesWithTheCurrentChecked() {
        val (_, list) = open()
        // Expected order: the My music and Ringtones headers, then Sunrise, Chimes, Norm and
        // Classic ring. The Norm row must show its pick mark.
        assertEquals(listOf("My music", "Ringtones", "Sunrise", "Chimes", "Norm", "Classic ring"), texts(list))
        val normRow = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvSoundName)?.text == "Norm" }
        assertEquals(View.VISIBLE, normRow.findViewById<View>(R.id.ivSoundPicked).visibility)
    }

    @Test
    fun vibrationRowTogglesTheSetting() {
        val (_, list) = open()
        // Clicking child 0 must store true under CUR_ALARM_VIBRATE.
        list.getChildAt(0).performClick()
        assertTrue(AlarmApp.helper.sharedPreferences.getBoolean("CUR_ALARM_VIBRATE", false))
    }

    @Test
    fun pickedSoundReturnsOnBack() {
        val (activity, list) = open()
        val classic = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvSoundName)?.text == "Classic ring" }
        // Registering media info for the fallbackring URI lets the media player shadow prepare it
        // when Classic ring is tapped. Back must then return RESULT_OK with that URI as soundUrl.
        val url = "android.resource://com.pelsalor.alarmclock/raw/fallbackring"
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(url)), ShadowMediaPlayer.MediaInfo(1000, 0))
        classic.performClick()
        activity.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(url, shadowOf(activity).resultIntent.getStringExtra("soundUrl"))
    }
}
