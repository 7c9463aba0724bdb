/*
 * Exercises theme, clock format, fade and background choices. Tests click rows of
 * PersonalizationActivity and SelectBgActivity, then read the stored values back through
 * AlarmApp.helper. One test also samples a pixel that MainActivity draws. Native graphics mode
 * gives real bitmaps, so writing a PNG and reading a pixel behave as on a device. Adapter
 * positions match the ordinals of Theme and BgOption, so rows are picked by ordinal.
 */
package com.pelsalor.alarmclock

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.alarm.BgOption
import app.alarm.Theme
import app.alarm.ui.PhotoPickerCallback
import app.util.AppUtils
import com.pelsalor.alarmclock.activity.MainActivity
import com.pelsalor.alarmclock.activity.PaywallActivity
import com.pelsalor.alarmclock.activity.PersonalizationActivity
import com.pelsalor.alarmclock.activity.SelectBgActivity
import com.pelsalor.alarmclock.app.AlarmApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PersonalizationTest {
    /**
     * A getter, so each use reads AlarmApp.helper as it is at that moment.
     */
    private val helper get() = AlarmApp.helper

    /**
     * Measures with unspecified specs, then places the view in a 2000x2000 box so RecyclerView
     * holders exist before they are looked up.
     */
    private fun <T : View> layout(view: T): T {
        view.measure(0, 0)
        view.layout(0, 0, 2000, 2000)
        return view
    }

    private fun screen() = Robolectric.buildActivity(PersonalizationActivity::class.java).setup().get()

    @Test
    fun tappingAnotherThemeAppliesIt() {
        val activity = screen()
        val themes = layout(activity.findViewById<RecyclerView>(R.id.rvThemes))
        // Calm is not the active theme, so one tap applies it: both the style id and the stored
        // Theme change.
        themes.findViewHolderForAdapterPosition(Theme.Calm.ordinal)!!.itemView.performClick()
        assertEquals(R.style.CalmTheme, helper.getThemeId())
        assertEquals(Theme.Calm, helper.getTheme())
    }

    @Test
    fun tappingTheActiveThemeOpensItsBackgrounds() {
        val activity = screen()
        val themes = layout(activity.findViewById<RecyclerView>(R.id.rvThemes))
        // Carbon is the theme at start, as the unknown-theme test shows. Tapping it opens its
        // backgrounds, with the theme name passed as EK_THEME.
        themes.findViewHolderForAdapterPosition(Theme.Carbon.ordinal)!!.itemView.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(SelectBgActivity::class.java.name, started.component!!.className)
        assertEquals("Carbon", started.getStringExtra("EK_THEME"))
    }

    @Test
    fun clockFormatIsStoredAndShown() {
        val activity = screen()
        // The 24h and 12h labels store the format, and the chosen label is marked selected.
        activity.findViewById<View>(R.id.tv24h).performClick()
        assertTrue(helper.is24HourFormat())
        assertTrue(activity.findViewById<View>(R.id.tv24h).isSelected)
        activity.findViewById<View>(R.id.tv12h).performClick()
        assertFalse(helper.is24HourFormat())
    }

    @Test
    fun fadeStepIsStoredMarkedAndRamps() {
        val activity = screen()
        val steps = layout(activity.findViewById<RecyclerView>(R.id.rvFade))
        // Fade step 3 gives 12_000 ms, and the activity's rampDuration takes the same value. Step
        // 12 gives 30_000 ms.
        steps.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        assertEquals(3, helper.getFadeValueIndex())
        assertEquals(12_000L, helper.getFadeDurationMillis())
        assertEquals(12_000L, activity.rampDuration)
        // The row's selected mark shows only after posted work runs.
        ShadowLooper.idleMainLooper()
        assertTrue(steps.findViewHolderForAdapterPosition(3)!!.itemView.isSelected)
        helper.setIntPref("fadeValueIndex", 12)
        assertEquals(30_000L, helper.getFadeDurationMillis())
    }

    @Test
    fun backgroundChoiceIsKeptPerThemeAndPremiumNeedsPremium() {
        val intent = Intent(RuntimeEnvironment.getApplication(), SelectBgActivity::class.java).putExtra("EK_THEME", "Dawn")
        val activity = Robolectric.buildActivity(SelectBgActivity::class.java, intent).setup().get()
        val list = layout(activity.binding.recycler)
        // BgNight chosen for Dawn is stored for Dawn only; Carbon keeps BgDefault.
        list.findViewHolderForAdapterPosition(BgOption.BgNight.ordinal)!!.itemView.performClick()
        assertEquals(BgOption.BgNight.ordinal, Theme.Dawn.getBgIndex())
        assertEquals(BgOption.BgDefault.ordinal, Theme.Carbon.getBgIndex())

        // BgSea needs premium. Without it the paywall opens and Dawn keeps BgNight.
        list.findViewHolderForAdapterPosition(BgOption.BgSea.ordinal)!!.itemView.performClick()
        assertEquals(PaywallActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(BgOption.BgNight.ordinal, Theme.Dawn.getBgIndex())
    }

    @Test
    fun chosenBackgroundShowsOnTheMainScreenAfterTheReturn() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val intent = Intent(RuntimeEnvironment.getApplication(), SelectBgActivity::class.java).putExtra("EK_THEME", helper.getTheme().name)
        val select = Robolectric.buildActivity(SelectBgActivity::class.java, intent).setup().get()
        layout(select.binding.recycler).findViewHolderForAdapterPosition(BgOption.BgNight.ordinal)!!.itemView.performClick()
        // Pausing and resuming the main activity happens after the background was chosen on the
        // other screen.
        main.pause().resume()
        val bg = main.get().findViewById<ImageView>(R.id.ivBg)
        // Waits up to about two seconds (100 × 20 ms) for the image to load, flushing the looper
        // on each pass.
        repeat(100) {
            if (bg.drawable == null) Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        val bitmap = (bg.drawable as BitmapDrawable).bitmap
        // The centre pixel of the loaded bitmap must equal this fixed ARGB value.
        assertEquals(0xFF1A237E.toInt(), bitmap.getPixel(bitmap.width / 2, bitmap.height / 2))
    }

    @Test
    fun ownPhotoBecomesTheBackgroundAndDeleteGoesBackToTheDefault() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, SelectBgActivity::class.java).putExtra("EK_THEME", "Dawn")
        val activity = Robolectric.buildActivity(SelectBgActivity::class.java, intent).setup().get()
        val photo = File(app.cacheDir, "photo.png")
        // An 8x8 PNG is written to the cache so the picker callback has a real file to read.
        photo.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The callback is fed the file URI directly. The 200 ms sleep comes before the looper
        // flush, after which Dawn uses BgUser and the stored path lies under bg_images.
        PhotoPickerCallback(activity, 0).onActivityResult(Uri.fromFile(photo))
        Thread.sleep(200)
        ShadowLooper.idleMainLooper()
        assertEquals(BgOption.BgUser.ordinal, Theme.Dawn.getBgIndex())
        val stored = helper.getThemeBackground(Theme.Dawn).path!!
        assertTrue(stored.contains("bg_images"))

        val list = layout(activity.binding.recycler)
        // The delete button on the BgUser row returns Dawn to BgDefault and leaves its stored path
        // null or empty.
        list.findViewHolderForAdapterPosition(BgOption.BgUser.ordinal)!!.itemView.findViewById<View>(R.id.ibDeleteUserPickedBg).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(BgOption.BgDefault.ordinal, Theme.Dawn.getBgIndex())
        assertTrue(helper.getThemeBackground(Theme.Dawn).path.isNullOrEmpty())
    }

    @Test
    fun anUnknownStoredThemeIsReplacedByCarbon() {
        // 12345 is stored as the theme id. Starting MainActivity must replace it with Carbon, and
        // validateTheme then leaves Carbon unchanged.
        helper.setIntPref("theme_id", 12345)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(R.style.CarbonTheme, helper.getThemeId())
        AppUtils.validateTheme(main)
        assertEquals(R.style.CarbonTheme, helper.getThemeId())
    }
}
