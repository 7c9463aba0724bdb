/*
 * Robolectric tests check two helpers against the test application context. The first is a
 * broadcast receiver that must call its callback for the three alarm actions only. The second is
 * an image copier that copies a picked file into a bg_images folder under the app's files
 * directory and returns null when the source file does not exist.
 */
package com.pelsalor.alarmclock

import android.content.Intent
import android.net.Uri
import org.robolectric.RuntimeEnvironment
import app.util.ImageCopier
import com.pelsalor.alarmclock.receivers.AlarmStateBroadcastReceiver
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ReceiverAndFilesTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun alarmStateReceiverReactsOnlyToAlarmActions() {
        var calls = 0
        val receiver = AlarmStateBroadcastReceiver(object : AlarmStateBroadcastReceiver.Callback {
            override fun onAlarmStateChanged() { calls++ }
        })
        // Five intents go in: three alarm actions, one unrelated action and one with a null
        // action, so a count of 3 means the last two were ignored.
        listOf("set_alarm", "stop_alarm", "snooze_alarm", "other", null).forEach {
            receiver.onReceive(context, Intent(it))
        }
        assertEquals(3, calls)
    }

    @Test
    fun imageCopierCopiesIntoFilesDirAndFailsOnMissingSource() = runBlocking {
        // Writes 3000 bytes of a repeating 0..255 pattern (toByte wraps after 127), so a truncated
        // or empty copy fails the byte-for-byte comparison.
        val source = File(context.cacheDir, "picked.png").apply { writeBytes(ByteArray(3000) { it.toByte() }) }
        val copy = ImageCopier.copy(context, Uri.fromFile(source))!!
        assertEquals(File(context.filesDir, "bg_images"), copy.parentFile)
        assertArrayEquals(source.readBytes(), copy.readBytes())
        assertNull(ImageCopier.copy(context, Uri.fromFile(File(context.cacheDir, "missing.png"))))
    }
}
