/*
 * Base activity that applies the saved theme on creation, lays the window out edge to edge, and on
 * each start and resume sets up the system bars, loads the theme's background image and sets the
 * status bar tone. Subclasses that override onCreate or onResume must call super.
 */
package app.alarm.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import com.bumptech.glide.Glide
import com.pelsalor.alarmclock.R
import com.pelsalor.alarmclock.app.AlarmApp
import app.util.AppUtils
import util.SystemBars

abstract class BaseThemedActivity : AppCompatActivity() {

    /** Whether the window is laid out edge to edge and [SystemBars.setup] is applied. */
    val edgeToEdge: Boolean = true

    /** Passed on to [SystemBars.setup]. */
    val lightStatusBars: Boolean = true

    /** Passed on to [SystemBars.setup]. */
    val hideSystemBars: Boolean = true

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so the saved theme is in place before any view is inflated.
        AppUtils.applySavedTheme(this)
        super.onCreate(savedInstanceState)
        if (edgeToEdge) {
            // When the content view is not there yet, the same call is posted to the decor view to
            // run later.
            if (findViewById<View>(android.R.id.content) != null)
                WindowCompat.setDecorFitsSystemWindows(window, false)
            else window.decorView.post {
                WindowCompat.setDecorFitsSystemWindows(window, false)
            }
        }
    }

    @CallSuper
    override fun onResume() {
        super.onResume()
        AppUtils.validateTheme(this)
        // Layouts without an ivBg view skip the background image.
        findViewById<ImageView>(R.id.ivBg)?.run {
            Glide.with(this@BaseThemedActivity).load(AlarmApp.helper.getTheme().bgImage()).centerCrop().into(this)
        }

        // The status bar is marked light only for CalmTheme; every other theme gets a dark status
        // bar.
        val isLightTheme = AlarmApp.helper.getThemeId() == R.style.CalmTheme
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = isLightTheme
    }

    override fun onStart() {
        super.onStart()
        if (edgeToEdge) SystemBars.setup(this, lightStatusBars, hideSystemBars)
        val isLightTheme = AlarmApp.helper.getThemeId() == R.style.CalmTheme
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = isLightTheme
    }
}
