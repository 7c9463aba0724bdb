/*
 * Robolectric tests cover the sleep-sounds screen: it loads a catalogue of categories and tracks,
 * lists categories with an ad row and opens a track panel for each category. It also fetches and
 * plays tracks, and handles favourites, repeat, mute, the sleep timer and the volume fade. Before
 * each test, a system property points the catalogue source at the test resource folder named
 * firebase, and the property is cleared afterwards. Tests that need the offline path clear it
 * themselves. start() builds the activity and settle() idles the looper and lays out the whole
 * window at 1080×1920 so list rows are bound. The names Nature, Rain and Storm are the entries the
 * test catalogue holds.
 */
package com.pelsalor.alarmclock

import android.content.Context
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.alarm.adapters.SleepTrackAdapter
import app.util.PlaybackEvent
import com.pelsalor.alarmclock.activity.PaywallActivity
import com.pelsalor.alarmclock.activity.SleepTimerActivity
import com.pelsalor.alarmclock.app.AlarmApp
import com.pelsalor.alarmclock.data.SleepCategory
import com.pelsalor.alarmclock.data.SleepMusic
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SleepTimerTest {
    private val app = RuntimeEnvironment.getApplication() as AlarmApp
    /**
     * A getter, so each use reads AlarmApp.helper at that moment rather than when the test object
     * is built.
     */
    private val helper get() = AlarmApp.helper

    @Before
    fun catalogue() {
        System.setProperty("alarmclock.firebase.dir", javaClass.getResource("/firebase")!!.path)
    }

    @After
    fun offline() {
        System.clearProperty("alarmclock.firebase.dir")
    }

    private fun start(): SleepTimerActivity {
        val activity = Robolectric.buildActivity(SleepTimerActivity::class.java).setup().get()
        settle(activity)
        return activity
    }

    private fun settle(activity: SleepTimerActivity) {
        ShadowLooper.idleMainLooper()
        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
    }

    private fun categoryNames(activity: SleepTimerActivity) = activity.categoryAdapter.items.map { it.name }

    private fun tracks(activity: SleepTimerActivity): SleepTrackAdapter = activity.sleepTracksVc.sleepTracksAdapter

    @Test
    fun categoriesLoadFromTheCatalogueWithTheirNewBadge() {
        val activity = start()
        // The test catalogue gives one category, shown with its new badge visible, and two tracks
        // in all.
        assertEquals(listOf("Nature"), categoryNames(activity))
        val tile = activity.binding.rvCategories.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(View.VISIBLE, tile.findViewById<View>(R.id.ivNew).visibility)
        assertEquals(2, activity.allSleepMusicItems.size)
    }

    @Test
    fun freshCacheIsUsedAndOfflineShowsItWithAMessage() {
        start()
        // The first start fills the cache. With the source property cleared, the second start must
        // still list Nature from that cache.
        System.clearProperty("alarmclock.firebase.dir")
        assertEquals(listOf("Nature"), categoryNames(start()))

        // The last check is moved 31 days into the past and the network is removed. The cached
        // categories must still be shown, together with the no_internet toast.
        helper.setLongPref("LAST_SLEEP_CATEGORIES_CHECK_TIME", System.currentTimeMillis() - 31L * 86_400_000L)
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertEquals(listOf("Nature"), categoryNames(start()))
        assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun adRowSitsAtPositionFourAndLaterRowsKeepTheirItems() {
        val activity = start()
        val adapter = activity.categoryAdapter
        // Six categories plus one ad row give 7 items. Position 4 has view type 2, and C1–C4 sit
        // at positions 0–3, so C5 moves to position 5.
        adapter.setItems((1..6).map { SleepCategory("c$it", "C$it", it) })
        assertEquals(7, adapter.itemCount)
        assertEquals(2, adapter.getItemViewType(4))
        settle(activity)
        val fifth = activity.binding.rvCategories.findViewHolderForAdapterPosition(5)!!.itemView
        assertEquals("C5", fifth.findViewById<TextView>(R.id.tvName).text.toString())
    }

    @Test
    fun categoryOpensItsTracksAndBackClosesThePanel() {
        val activity = start()
        // Tapping the first tile shows the track panel, titled with the category name and listing
        // its two tracks in catalogue order. Back must hide the panel once one second of looper
        // time has passed.
        activity.binding.rvCategories.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(View.VISIBLE, activity.sleepTracksVc.view.visibility)
        assertEquals(listOf("Rain", "Storm"), tracks(activity).items.map { it.name })
        assertEquals("Nature", activity.sleepTracksVc.title!!.text.toString())

        activity.onBackPressed()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(View.GONE, activity.sleepTracksVc.view.visibility)
    }

    @Test
    fun trackDownloadsWithProgressThenPlays() {
        val activity = start()
        val file = File(activity.filesDir, "rain.wav")
        // The media player shadow needs info for this file's data source before it can prepare it:
        // 2000 ms long and 0 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.fromFile(file)), ShadowMediaPlayer.MediaInfo(2000, 0))
        activity.showSleepTimer(activity.categoryAdapter.items[0])
        settle(activity)
        activity.sleepTracksVc.recyclerView!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // A real 300 ms wait gives any work off the main thread time to finish before the looper
        // runs the callbacks it posted.
        Thread.sleep(300)
        ShadowLooper.idleMainLooper()

        assertTrue(file.exists())
        assertEquals(activity.getPlayer().fileName, "rain.wav")
        assertEquals("Rain", activity.binding.tvTrackName.text.toString())
        // After the track is fetched and playing, no progress entry for rain.wav may remain.
        assertFalse(tracks(activity).progressByFile.containsKey("rain.wav"))
    }

    @Test
    fun aSecondTapWhileTheTrackPreparesKeepsItPaused() {
        val activity = start()
        // A 16-byte local file makes the track present without fetching it. The 500 ms preparation
        // delay keeps the player preparing while the second playMusic call arrives.
        val music = activity.allSleepMusicItems.first { it.fileName == "rain.wav" }
        val file = File(activity.filesDir, "rain.wav").apply { writeBytes(ByteArray(16)) }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.fromFile(file)), ShadowMediaPlayer.MediaInfo(2000, 500))
        val player = activity.getPlayer().player
        // EMULATE makes calls in the wrong state behave as they would on a device instead of
        // throwing, so the repeated playMusic calls are tested as they are.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE)
        activity.playMusic(music)
        activity.playMusic(music)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // After the second tap the player must be prepared but not started; the third call must
        // start it.
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(player).state)
        activity.playMusic(music)
        assertTrue(player.isPlaying)
    }

    @Test
    fun premiumTrackOpensThePaywallForAnUnpaidUser() {
        val activity = start()
        activity.showSleepTimer(activity.categoryAdapter.items[0])
        settle(activity)
        // Position 1 is Storm, which the test expects to be premium, so an unpaid user is sent to
        // the paywall.
        activity.sleepTracksVc.recyclerView!!.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(PaywallActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun heartTogglesAFavouriteAndTheFavouritesPanelListsIt() {
        val activity = start()
        activity.showSleepTimer(activity.categoryAdapter.items[0])
        settle(activity)
        // The heart on Rain's row must store rain.wav as a favourite. The favourites panel, opened
        // from ibFavorite, must then list only Rain.
        activity.sleepTracksVc.recyclerView!!.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ivFavorite).performClick()
        assertTrue(helper.isFavoriteSound("rain.wav"))

        activity.binding.ibFavorite.performClick()
        assertEquals(View.VISIBLE, activity.favoriteSleepTracksVc.view.visibility)
        assertEquals(listOf("Rain"), activity.favoriteSleepTracksVc.favoriteSleepTracksAdapter.items.map { it.name })
    }

    @Test
    fun repeatAndMuteToggle() {
        val activity = start()
        // Repeat is stored under is_repeat. Mute sets maxVolume and the volume seek bar to 0, and
        // a second tap restores maxVolume to 1.
        activity.binding.ibRepeat.performClick()
        assertTrue(helper.sharedPreferences.getBoolean("is_repeat", false))
        activity.binding.ibMute.performClick()
        assertEquals(0f, activity.maxVolume)
        assertEquals(0, activity.binding.sbVolume.progress)
        activity.binding.ibMute.performClick()
        assertEquals(1f, activity.maxVolume)
    }

    @Test
    fun timerPickerSetsTheSleepTime() {
        val activity = start()
        // The default sleep time is 15 minutes, shown as hh:mm:ss. The dialog is looked up by its
        // timer_picker tag after the looper has run the fragment transaction.
        assertEquals("00:15:00", activity.binding.tvTimer.text.toString())
        activity.binding.tvTimer.performClick()
        ShadowLooper.idleMainLooper()
        val dialog = activity.supportFragmentManager.findFragmentByTag("timer_picker") as app.alarm.dialog.TimerCountdownPickerDialog
        (dialog.binding.npHours as android.widget.NumberPicker).value = 1
        (dialog.binding.npMinutes as android.widget.NumberPicker).value = 30
        (dialog.binding.bOk as View).performClick()
        // Picking 1 h 30 min gives 90 × 60,000 = 5,400,000 ms. The display must show 01:30:00, and
        // the flag that an interstitial is due after the sleep timer must be set.
        assertEquals(90 * 60_000L, activity.timerMillis)
        assertEquals("01:30:00", activity.binding.tvTimer.text.toString())
        assertTrue(helper.sharedPreferences.getBoolean("SHOULD_SHOW_INTER_AFTER_SLEEP_TIMER", false))
    }

    @Test
    fun nextTrackSkipsPremiumForUnpaidUsersAndWraps() {
        val activity = start()
        // Queue A (free), B (premium), C (free). From A, the next track skips B for an unpaid user
        // and lands on C; from C it wraps back to A. A current track that is not in the queue also
        // moves on to A.
        val free = SleepMusic("A", "nature", "a.wav")
        val premium = SleepMusic("B", "nature", "b.wav", isPremium = true)
        val other = SleepMusic("C", "nature", "c.wav")
        activity.musicQueue.addAll(listOf(free, premium, other))
        activity.currentMusic = free
        activity.onStateChanged(PlaybackEvent.NeedsNextFile)
        assertEquals(other, activity.currentMusic)
        activity.onStateChanged(PlaybackEvent.NeedsNextFile)
        assertEquals(free, activity.currentMusic)
        activity.currentMusic = SleepMusic("X", "nature", "x.wav")
        activity.onStateChanged(PlaybackEvent.NeedsNextFile)
        assertEquals(free, activity.currentMusic)
    }

    @Test
    fun volumeFadesOverTheLastTwoMinutes() {
        val activity = start()
        val player = shadowOf(activity.getPlayer().player)
        // With one minute left, the player volume must be 0.65 × 0.65 ≈ 0.4225 of maxVolume 1.
        // With ten minutes left, outside the last two minutes, it must stay at full volume.
        activity.maxVolume = 1f
        activity.timerMillis = 60_000L
        SleepTimerActivity.adjustVolumeForTimer(activity)
        assertEquals(0.65f * 0.65f, player.leftVolume, 0.001f)
        activity.timerMillis = 10 * 60_000L
        SleepTimerActivity.adjustVolumeForTimer(activity)
        assertEquals(1f, player.leftVolume, 0.001f)
    }
}
