/*
 * Hosts the theme list, the fade-duration list and a 12/24-hour toggle, and previews the fade by
 * playing the fallback alarm sound and posting a ramp runnable on a handler. The handler and the
 * ramp runnable are built lazily by one initializer type given different integers. previewFade
 * records the start time and fade length in public fields before posting. onResume refreshes the
 * toggle and both lists, and onPause cancels the ramp and releases the player, so the next preview
 * builds a new one.
 */
package com.pelsalor.alarmclock.activity

import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.alarm.ui.AlarmSoundHelper
import app.alarm.ui.BaseThemedActivity
import app.alarm.ui.PersonalizationCallback
import app.alarm.ui.PersonalizationClickListener
import app.alarm.ui.PersonalizationInitializer
import app.alarm.adapters.FadeValueAdapter
import app.alarm.adapters.ThemeAdapter
import com.pelsalor.alarmclock.R
import repository.AlarmRepository

/** Themes, the 24-hour clock and the volume fade-in. */
class PersonalizationActivity : BaseThemedActivity() {
    /**
     * Created on first access; onPause reads it through removeCallbacks, so leaving the screen can
     * be what first builds the handler and the runnable.
     */
    val handler: Handler by lazy(PersonalizationInitializer(this, 0) as () -> Handler)

    /**
     * Kept as a Lazy object rather than a delegate, so callers read value and cast it to Runnable.
     */
    @JvmField
    val volumeRampRunnable = lazy(PersonalizationInitializer(this, 1))

    /** When the fade preview started, and how long its ramp lasts. */
    @JvmField
    var rampStartTime = 0L

    @JvmField
    var rampDuration = 0L

    private var mediaPlayer: MediaPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personalization)
        findViewById<RecyclerView>(R.id.rvThemes).adapter = ThemeAdapter(this, this)
        findViewById<RecyclerView>(R.id.rvFade).adapter = FadeValueAdapter(PersonalizationCallback(this))
        findViewById<TextView>(R.id.ibBack).setOnClickListener(PersonalizationClickListener(this, 0))
        findViewById<TextView>(R.id.tv24h).setOnClickListener(PersonalizationClickListener(this, 1))
        findViewById<TextView>(R.id.tv12h).setOnClickListener(PersonalizationClickListener(this, 2))
        updateTimeFormat()
    }

    /** The 24-hour choice is marked. */
    fun updateTimeFormat() {
        val is24 = AlarmRepository.helper().is24HourFormat()
        findViewById<TextView>(R.id.tv24h).isSelected = is24
        findViewById<TextView>(R.id.tv12h).isSelected = !is24
    }

    /** The theme tiles show a background chosen on the screen that was in front. */
    override fun onResume() {
        super.onResume()
        refresh()
    }

    fun refresh() {
        updateTimeFormat()
        // The safe calls make this a no-op when a list has no adapter; a full notify rebinds every
        // row so a changed theme or fade choice shows.
        findViewById<RecyclerView>(R.id.rvThemes).adapter?.notifyDataSetChanged()
        findViewById<RecyclerView>(R.id.rvFade).adapter?.notifyDataSetChanged()
    }

    /**
     * One player is reused across previews until onPause clears the field; the next call then
     * creates a fresh one.
     */
    fun getMediaPlayer(): MediaPlayer = mediaPlayer ?: MediaPlayer().also { mediaPlayer = it }

    /** Plays the alarm sound with the chosen fade-in. */
    fun previewFade() {
        // Removes any ramp still queued from an earlier preview before a new one is posted.
        handler.removeCallbacks(volumeRampRunnable.value as Runnable)
        val player = getMediaPlayer()
        AlarmSoundHelper.playFallbackSound(player, this)
        // Taken right after playback starts; elapsedRealtime is not affected by changes to the
        // wall clock.
        rampStartTime = SystemClock.elapsedRealtime()
        // Read on each preview, so a fade length just picked in the list applies to the next tap.
        rampDuration = AlarmRepository.helper().getFadeDurationMillis()
        handler.post(volumeRampRunnable.value as Runnable)
    }

    override fun onPause() {
        super.onPause()
        // Cancelled before the player is released, so no queued ramp step runs after release.
        handler.removeCallbacks(volumeRampRunnable.value as Runnable)
        mediaPlayer?.let { AlarmSoundHelper.stopAndRelease(it) }
        mediaPlayer = null
    }
}
