/*
 * Gives the music and sound pickers a fake MediaStore and checks what they list and return.
 * MediaRows answers queries from fixed rows: the internal volume gives one ringtone, and the
 * external volume gives three music rows, but only when no selection is passed. Each test
 * registers it under MediaStore.AUTHORITY before any picker starts. texts() flushes posted work
 * and lays out a list, so its visible rows can be read in screen order as sound names or header
 * titles.
 */
package com.pelsalor.alarmclock

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelsalor.alarmclock.activity.MusicPickerActivity
import com.pelsalor.alarmclock.activity.SoundPickerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** The device's MediaStore: music on the external volume, one alarm ringtone on the internal one. */
class MediaRows : ContentProvider() {
    /**
     * Each row holds id, display name, data path, MIME type and title, in that order. The second
     * row has no title and the third is AAC.
     */
    private val music = listOf(
        arrayOf<Any?>(1L, "song.mp3", "/music/song.mp3", "audio/mpeg", "Song One"),
        arrayOf<Any?>(2L, "another.mp3", "/music/another.mp3", "audio/mpeg", null),
        arrayOf<Any?>(3L, "voice.aac", "/music/voice.aac", "audio/mp4", "Voice"),
    )

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
        // A null projection gets only _ID. Any column outside the mapping is answered with its own
        // text, minus surrounding double quotes; for example, "x" with quotes gives x.
        val columns = projection ?: arrayOf(MediaStore.Audio.Media._ID)
        val cursor = MatrixCursor(columns)
        val rows = when {
            uri.path!!.startsWith("/internal") -> listOf(arrayOf<Any?>(7L, "beep.ogg", "/system/beep.ogg", "audio/ogg", "Beep"))
            selection == null -> music
            else -> emptyList()
        }
        for (row in rows) cursor.addRow(columns.map { column ->
            when (column) {
                MediaStore.Audio.Media._ID -> row[0]
                MediaStore.Audio.Media.DISPLAY_NAME -> row[1]
                MediaStore.Audio.Media.DATA -> row[2]
                MediaStore.Audio.Media.MIME_TYPE -> row[3]
                MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.TITLE_KEY -> row[4]
                else -> column.trim('"')
            }
        })
        return cursor
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        // Whatever the URI, a new 4-byte temp file is opened read-only.
        val file = File.createTempFile("media", ".mp3").apply { writeBytes(ByteArray(4)) }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    }

    override fun getType(uri: Uri) = "audio/mpeg"
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class MusicPickerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Content URI of the music row with id 1, Song One.
     */
    private val song = "content://media/external/audio/media/1"

    @Before
    fun registerMediaStore() {
        Robolectric.setupContentProvider(MediaRows::class.java, MediaStore.AUTHORITY)
    }

    /**
     * A row gives its tvSoundName text, or else its tvHeader text. Rows with neither are dropped
     * by mapNotNull.
     */
    private fun texts(list: RecyclerView): List<String> {
        ShadowLooper.idleMainLooper()
        list.measure(0, 0)
        list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).mapNotNull {
            list.getChildAt(it).findViewById<TextView>(R.id.tvSoundName)?.text?.toString()
                ?: list.getChildAt(it).findViewById<TextView>(R.id.tvHeader)?.text?.toString()
        }
    }

    @Test
    fun listsMusicThenDeviceRingtonesWithTheCurrentPickedAndSearchFilters() {
        // The intent passes Song One as the current pick, so the adapter starts with it selected.
        val intent = Intent(app, MusicPickerActivity::class.java)
            .putExtra("soundName", "Song One").putExtra("soundUrl", song).putExtra("soundDisplayName", "Song One")
        val activity = Robolectric.buildActivity(MusicPickerActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rvMusic)
        // The device's music loads on the IO dispatcher; the list fills once it is back on main.
        val deadline = System.currentTimeMillis() + 10_000
        while (activity.soundsPickerAdapter.items.none { it.soundData?.url?.contains("internal") == true } &&
            System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            ShadowLooper.idleMainLooper()
        }
        // A file without a title shows its file name; AAC files are left out.
        assertEquals(listOf("Song One", "another.mp3", "Device ringtones", "Beep"), texts(list))
        // items[3] is Beep, whose URL is the internal audio base plus its id, 7.
        assertEquals(song, activity.soundsPickerAdapter.selectedSound!!.url)
        assertEquals("content://media/internal/audio/media/7", activity.soundsPickerAdapter.items[3].soundData!!.url)

        // The search text song leaves only Song One in the list.
        activity.findViewById<EditText>(R.id.etSearch).setText("song")
        assertEquals(listOf("Song One"), texts(list))
        activity.findViewById<EditText>(R.id.etSearch).setText("")
        assertEquals(2, texts(list).size)

        // Back press returns RESULT_OK with the selected URL as soundUrl.
        activity.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(song, shadowOf(activity).resultIntent.getStringExtra("soundUrl"))
    }

    /**
     * Builds a sound picker unless one is passed in, lays out its list and clicks adapter position
     * 2. The tests below show that this click leads to the music picker or to a permission
     * request.
     */
    private fun clickChoose(activity: SoundPickerActivity = Robolectric.buildActivity(SoundPickerActivity::class.java).setup().get()): SoundPickerActivity {
        val list = activity.findViewById<RecyclerView>(R.id.rvSounds)
        texts(list)
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        return activity
    }

    @Test
    fun chooseWithPermissionOpensTheMusicPickerAndThePickBecomesMyMusic() {
        // With READ_MEDIA_AUDIO granted, the click goes straight to the music picker.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        val activity = clickChoose()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MusicPickerActivity::class.java.name, started.intent.component!!.className)
        val picked = Intent().putExtra("soundName", "Song One").putExtra("soundUrl", song)
            .putExtra("soundDisplayName", "Song One")
        // A returned pick puts a My music header at the top, followed by that song, and selects
        // it.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, picked)
        val list = activity.findViewById<RecyclerView>(R.id.rvSounds)
        assertEquals(listOf("My music", "Song One"), texts(list).take(2))
        assertEquals(song, activity.soundsPickerAdapter.selectedSound!!.url)

        // Coming back with nothing picked removes that row again.
        activity.launchMusicPicker()
        val again = shadowOf(activity).nextStartedActivityForResult
        // Relaunching passes the current pick along as soundUrl.
        assertEquals(song, again.intent.getStringExtra("soundUrl"))
        shadowOf(activity).receiveResult(again.intent, Activity.RESULT_CANCELED, null)
        assertEquals(listOf("My music", "Ringtones"), texts(list).take(2))
    }

    @Test
    fun deniedPermissionShowsTheSettingsDialogAndGrantOpensThePicker() {
        val activity = clickChoose()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_MEDIA_AUDIO), request.requestedPermissions.toList())
        // The request asks only for READ_MEDIA_AUDIO. Answering -1,
        // PackageManager.PERMISSION_DENIED, shows the storage permission dialog.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(-1))
        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals(app.getString(R.string.storage_permissions_title), shadowOf(dialog).title)

        dialog.dismiss()
        val again = shadowOf(clickChoose(activity)).lastRequestedPermission
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        // 0 is PERMISSION_GRANTED. After a second click and a granted answer, the music picker is
        // started.
        activity.onRequestPermissionsResult(again.requestCode, again.requestedPermissions, intArrayOf(0))
        assertEquals(MusicPickerActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
