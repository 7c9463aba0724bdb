/*
 * Builds a prepicked sound from the launching intent's extras, then fills a list adapter with
 * device sounds in a lifecycle-bound coroutine, while the search field filters rows taken from
 * soundItems. The adapter calls back through SoundPickerScreen: playSound previews a row through a
 * player created on first use, and openPaywall starts the subscription offer. Back hands the
 * adapter's selected sound to finishWithSelection. The player is paused in onPause and released
 * and cleared in onDestroy.
 */
package com.pelsalor.alarmclock.activity

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import alarm.AlarmSound
import app.alarm.ui.BannerActivity
import app.alarm.ui.RingtoneLoader
import app.alarm.ui.SearchTextWatcher
import app.alarm.ui.SelectPrepickedSound
import app.alarm.adapters.SoundPickerAdapter
import app.alarm.adapters.SoundPickerItem
import app.alarm.adapters.SoundPickerScreen
import app.util.MediaPlayerController
import app.util.PlaybackCallback
import app.util.PlaybackEvent
import com.pelsalor.alarmclock.R
import kotlinx.coroutines.launch

/** Picks a sound file from the device (opened from the sound picker's "Choose" row). */
class MusicPickerActivity : BannerActivity(), SoundPickerScreen, PlaybackCallback {

    /** The full list; the search field filters the adapter's rows from it. */
    val soundItems = ArrayList<SoundPickerItem>()
    /**
     * Set in onCreate; onBackPressed reads its selection, so Back before onCreate finishes would
     * throw.
     */
    lateinit var soundsPickerAdapter: SoundPickerAdapter
    private var soundPlayer: MediaPlayerController? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_music_picker)
        val name = intent.getStringExtra("soundName")
        val url = intent.getStringExtra("soundUrl")
        // Both name and url must be non-blank to make a prepicked sound, otherwise null is passed
        // on; the display name extra may itself be null.
        val prepicked = if (!name.isNullOrBlank() && !url.isNullOrBlank())
            AlarmSound(name, url, intent.getStringExtra("soundDisplayName")) else null

        soundsPickerAdapter = SoundPickerAdapter(this)
        findViewById<RecyclerView>(R.id.rvMusic).adapter = soundsPickerAdapter
        findViewById<EditText>(R.id.etSearch).addTextChangedListener(SearchTextWatcher(this, 0))
        // run() returns before load() is called, since both run in order in one coroutine;
        // lifecycleScope cancels the coroutine when the activity is destroyed.
        lifecycleScope.launch {
            SelectPrepickedSound(this@MusicPickerActivity, prepicked).run()
            RingtoneLoader(this@MusicPickerActivity, soundItems).load()
        }
    }

    override fun playSound(soundData: AlarmSound) {
        // The first preview creates the player and stores it, so later rows reuse the same one.
        val player = soundPlayer ?: previewPlayer().also { soundPlayer = it }
        player.togglePlay(this, soundData.name, soundData.toUri(), true)
    }

    override fun requestStoragePermission() {}

    override fun openPaywall() {
        startActivity(Intent(this, PaywallActivity::class.java))
    }

    override fun onStateChanged(event: PlaybackEvent) {}

    override fun onBackPressed() = finishWithSelection(soundsPickerAdapter.selectedSound)

    override fun onPause() {
        super.onPause()
        soundPlayer?.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the field after release keeps a later playSound from using a released player;
        // it builds a new one instead.
        soundPlayer?.release()
        soundPlayer = null
    }
}
