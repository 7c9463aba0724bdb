/*
 * Shows a full-screen list of alarm sounds and hands the chosen one back to the caller. onCreate
 * reads the current sound from intent extras and builds the rows in order: vibrate, the user's
 * music, premium ringtones backed by internal files, then bundled raw ringtones. The adapter calls
 * back into playSound, requestStoragePermission and openPaywall. A single lazily created preview
 * player is shared by playSound, onPause and onDestroy. Leaving by back or the toolbar button
 * returns the adapter's current selection through the same extra keys that onCreate reads.
 */
package com.pelsalor.alarmclock.activity

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import databinding.ToolbarBinding
import com.pelsalor.alarmclock.R
import eightbitlab.com.blurview.BlurView
import app.alarm.ui.AlarmSoundHelper
import app.alarm.ui.BannerActivity
import app.alarm.ui.SoundPickerContract
import app.alarm.ui.SoundPickerResultCallback
import app.alarm.adapters.SoundItemType
import app.alarm.adapters.SoundPickerAdapter
import app.alarm.adapters.SoundPickerItem
import app.alarm.adapters.SoundPickerScreen
import app.data.DataHolder
import alarm.AlarmSound
import alarm.SoundSource
import app.util.AppUtils
import app.util.MediaPlayerController
import app.util.PlaybackCallback
import app.util.PlaybackEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** A player for sound previews at full perceived volume; both sound pickers use it. */
internal fun PlaybackCallback.previewPlayer() = MediaPlayer().let { mediaPlayer ->
    MediaPlayerController(mediaPlayer, this).also {
        // Volume is set once, on the raw MediaPlayer, before the controller that wraps that same
        // player is returned.
        AlarmSoundHelper.setPerceivedVolume(mediaPlayer, 1f)
    }
}

/** Finishes a sound picker, returning the selected sound with RESULT_OK; with none, no result is set. */
internal fun android.app.Activity.finishWithSelection(selected: AlarmSound?) {
    // With a null selection setResult is never called, so the caller receives Android's default
    // RESULT_CANCELED.
    selected?.let {
        // These three keys match the ones onCreate reads, so a returned sound can be passed back
        // in to preselect it next time.
        setResult(android.app.Activity.RESULT_OK, Intent().apply {
            putExtra("soundName", it.name)
            putExtra("soundUrl", it.url)
            putExtra("soundDisplayName", it.displayName)
        })
    }
    finish()
}

/** Full-screen sound picker. */
class SoundPickerActivity : BannerActivity(), SoundPickerScreen, PlaybackCallback {

    /**
     * Holds the root layout, the list and the toolbar; it is assigned in onCreate before anything
     * reads it.
     */
    private lateinit var binding: DataHolder
    lateinit var soundsPickerAdapter: SoundPickerAdapter
    /**
     * Stays null until the first preview or pause needs a player, and is released and cleared in
     * onDestroy.
     */
    private var soundPlayer: MediaPlayerController? = null

    /**
     * Launchers are registered as field initializers because AndroidX requires registration before
     * the activity reaches STARTED.
     */
    private val musicPickerLauncher = registerForActivityResult(SoundPickerContract(1), SoundPickerResultCallback(this, 0))

    /**
     * A grant opens the music picker; a denial shows the dialog that offers app settings.
     */
    private val storagePermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission(), SoundPickerResultCallback(this, 1)::onActivityResult
    )

    /**
     * Used only on Android 13 and later, with the permission list from
     * AppUtils.runtimePermissions.
     */
    private val permissionsLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(), SoundPickerResultCallback(this, 2)::onActivityResult
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        super.onCreate(savedInstanceState)
        // Each required child is looked up in the inflated root; a missing one throws a
        // NullPointerException that names the resource.
        val root = layoutInflater.inflate(R.layout.activity_sound_picker, null, false)
        ViewBindings.findChildViewById<LinearLayout>(root, R.id.bottomInsetContainer)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.bottomInsetContainer))
        val rvSounds = ViewBindings.findChildViewById<RecyclerView>(root, R.id.rvSounds)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.rvSounds))
        val toolbarView = ViewBindings.findChildViewById<View>(root, R.id.toolbarBinding)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.toolbarBinding))
        val toolbar = ToolbarBinding.bind(toolbarView)
        val layout = root as FrameLayout
        binding = DataHolder(layout, rvSounds, toolbar, 2)
        setContentView(layout)
        loadBanner()
        // The toolbar layout's root must be a BlurView, or this cast throws.
        applyStatusBarPadding((binding.toolbar as ToolbarBinding).rootView as BlurView)

        val currentName = intent.getStringExtra("soundName")
        val currentUrl = intent.getStringExtra("soundUrl")
        val currentDisplayName = intent.getStringExtra("soundDisplayName")
        // A preselection needs both a non-blank name and a non-blank URL, while the display name
        // may be null; for example, name "Beep" with an empty URL gives no preselection.
        val preselected = if (!currentName.isNullOrBlank() && !currentUrl.isNullOrBlank())
            AlarmSound(currentName, currentUrl, currentDisplayName) else null

        findViewById<TextView>(R.id.tv_title).setText(R.string.sound_picker_title)
        findViewById<ImageButton>(R.id.ib_back).setOnClickListener { onBackPressed() }

        val sounds = ArrayList<SoundPickerItem>().apply {
            add(SoundPickerItem(SoundItemType.Vibrate, R.string.alarm_vibrate, null))
            add(SoundPickerItem(SoundItemType.Header, R.string.my_music, null))
            // The user's own music row appears only when the current sound comes from Storage or
            // AppStorage; otherwise the My music header is followed directly by the Choose row.
            if (preselected?.type == SoundSource.Storage || preselected?.type == SoundSource.AppStorage)
                add(SoundPickerItem(SoundItemType.Sound, R.string.empty, preselected))
            add(SoundPickerItem(SoundItemType.Pick, R.string.choose, null))
            add(SoundPickerItem(SoundItemType.Header, R.string.alarm_ringtones, null))
            // Premium ringtones are listed from files in internal storage
            val premiumTitles = resources.getStringArray(R.array.premiumRingtoneTitles)
            val premiumPreviewNames = resources.getStringArray(R.array.premiumRingtoneFileNames)
            // The title and file-name arrays are paired by index, so the file-name array must be
            // at least as long as the titles.
            premiumTitles.forEachIndexed { i, title ->
                val previewName = premiumPreviewNames[i]
                val tempPath = AppUtils.getInternalFile(this@SoundPickerActivity, previewName).path
                val sound = AlarmSound(title, tempPath, null)
                add(SoundPickerItem(SoundItemType.Sound, R.string.empty, sound, true, true))
            }
            val appRingtonesRes = resources.getStringArray(R.array.appRingtones)
            val appRingtonesNames = resources.getStringArray(R.array.appRingtoneTitles)
            appRingtonesRes.forEachIndexed { index, resName ->
                val sound = AlarmSound(appRingtonesNames[index], "android.resource://com.pelsalor.alarmclock/raw/$resName", null)
                add(SoundPickerItem(SoundItemType.Sound, R.string.empty, sound))
            }
        }
        // The list always starts with the Vibrate row, so first() cannot fail; that row is the one
        // drawn without a divider.
        sounds.first().showDivider = false

        soundsPickerAdapter = SoundPickerAdapter(this).apply {
            // The selection is set before the items, so the selection is already in place when the
            // rows are supplied.
            selectedSound = preselected
            setItems(sounds)
        }
        (binding.content as RecyclerView).adapter = soundsPickerAdapter

        // toList makes a separate copy for the background job, and lifecycleScope cancels that job
        // when the activity is destroyed.
        val soundsSnapshot = sounds.toList()
        lifecycleScope.launch(Dispatchers.IO) {
            AppUtils.prepareSoundFiles(this@SoundPickerActivity, soundsSnapshot)
        }
    }

    override fun playSound(soundData: AlarmSound) {
        // Created on the first preview and then reused, so every preview goes through one
        // MediaPlayer.
        val player = soundPlayer ?: previewPlayer().also { soundPlayer = it }
        val uri = soundData.toUri()
        player.togglePlay(this, soundData.name, uri, true)
    }

    override fun requestStoragePermission() {
        // Below Android 13, READ_EXTERNAL_STORAGE already granted opens the picker at once;
        // otherwise the request's callback decides what happens next.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            when {
                AppUtils.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) ->
                    launchMusicPicker()
                else -> storagePermissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
            return
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val permissions = AppUtils.runtimePermissions
            // Only the first runtime permission is checked; if it is missing, the whole list is
            // requested and this call ends.
            if (!AppUtils.checkPermission(this, permissions[0])) {
                permissionsLauncher.launch(permissions)
                return
            }
        }
        // On Android 13 and later this is reached only when the first permission is already
        // granted.
        launchMusicPicker()
    }

    override fun openPaywall() {
        startActivity(Intent(this, PaywallActivity::class.java))
    }

    fun launchMusicPicker() {
        musicPickerLauncher.launch(Intent(this, MusicPickerActivity::class.java).apply {
            soundsPickerAdapter.selectedSound?.let { current ->
                if (current.type == SoundSource.Storage || current.type == SoundSource.AppStorage) {
                    putExtra("soundName", current.name)
                    putExtra("soundUrl", current.url)
                    putExtra("soundDisplayName", current.displayName)
                    if (current.type == SoundSource.AppStorage)
                        putExtra("old_appstorage_filename", current.url.removePrefix("appstorage://"))
                }
            }
        })
    }

    /**
     * Cancel only closes the dialog; Settings opens this app's details page in the system
     * settings.
     */
    fun showStoragePermissionDialog() {
        AlertDialog.Builder(this)
            .setTitle(R.string.storage_permissions_title)
            .setMessage(R.string.storage_permissions_explanation)
            .setNegativeButton(R.string.cancel, DialogInterface.OnClickListener { _, _ -> })
            .setPositiveButton(R.string.settings) { _, _ ->
                startActivity(
                    Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", packageName, null)
                    )
                )
            }
            .show()
    }

    /**
     * Only the offset is used; the reported height is ignored.
     */
    override fun onBannerHeightChanged(offset: Int, height: Int) {
        // The list keeps the banner's offset as bottom padding: 0 when no banner shows.
        val bottomPadding = offset
        val rvSounds = binding.content as RecyclerView
        rvSounds.setPadding(
            rvSounds.paddingLeft, rvSounds.paddingTop,
            rvSounds.paddingRight, bottomPadding
        )
    }

    /**
     * Playback events need no UI change on this screen.
     */
    override fun onStateChanged(event: PlaybackEvent) {}

    /**
     * Back returns whatever the adapter currently has selected, including a sound that has not
     * changed.
     */
    override fun onBackPressed() = finishWithSelection(soundsPickerAdapter.selectedSound)

    /**
     * Pauses any running preview whenever the screen leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        (soundPlayer ?: previewPlayer().also { soundPlayer = it }).pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy and drops the reference, so a later call builds a new player
        // instead of reusing a released one.
        soundPlayer?.release()
        soundPlayer = null
    }

}
