/*
 * Builds the activity named by the package's launch intent and runs it through Robolectric's
 * start-up lifecycle. It then measures and lays the window out at a fixed 1080 by 1920 pixels, and
 * only after that reads the texts and draws the screenshot, so both see the final positions.
 */
package com.pelsalor.alarmclock

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * Starts the app as a launcher would (README: mvn test -Dtest=StartApp): Robolectric creates
 * AlarmApp from the manifest, the launcher activity opens, its texts are printed and a
 * screenshot is written to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: Intent(Intent.ACTION_MAIN).setPackage(context.packageName)
        val activityClass = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // views added up to the resumed state are present.
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()
        // Runs what start-up posted to the main looper, so those callbacks have changed the screen
        // before it is measured.
        ShadowLooper.idleMainLooper()
        val root = activity.window.decorView
        // EXACTLY specs give the decor view the screen size whatever its content asks for; the
        // layout call below must follow this measure.
        root.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)
        )
        root.layout(0, 0, 1080, 1920)
        println("Screen: ${activityClass.simpleName}")
        printTexts(root)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screenshot.png")
        // PNG is lossless, so the quality of 100 has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }

    private fun printTexts(view: View) {
        // A view that is not VISIBLE ends the walk for its whole subtree. Otherwise children are
        // visited depth first, in child order, and buttons print too because they are TextViews.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println("  " + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
