/*
 * Robolectric tests of the main screen's ads. Each starts MainActivity with ads switched on, then
 * checks stored preferences and the InterstitialAd.shown count. They cover when interstitials
 * reload and show, how banners are replaced and requested, where the fab and list sit above the
 * banner, and how consent answers are stored.
 */
package com.pelsalor.alarmclock

import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.pelsalor.alarmclock.activity.GdprActivity
import com.pelsalor.alarmclock.activity.MainActivity
import com.pelsalor.alarmclock.app.AlarmApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    /**
     * A getter, so each use reads AlarmApp.helper for the current test's application.
     */
    private val helper get() = AlarmApp.helper
    private val prefs get() = helper.sharedPreferences

    @Before
    fun admob() {
        // The show count lives on the class, not on one ad, so it is zeroed before each test.
        InterstitialAd.shown = 0
    }

    private fun start(): ActivityController<MainActivity> {
        // The flag goes in before the build, since setup runs onCreate through onResume in one
        // call.
        helper.setBooleanPref("IS_ADMOB", true)
        return Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    @Test
    fun interstitialsReloadWhenTheirLastLoadIsOverAnHourOld() {
        // Two hours exceeds the one-hour limit, so the main stamp is rewritten with a later time;
        // the settings stamp, one minute old, must keep its exact value.
        helper.setLongPref("LAST_ADMOB_INTER_LOAD_TIME_MAIN_ADMOB_INTER", System.currentTimeMillis() - 2 * 3_600_000L)
        val fresh = System.currentTimeMillis() - 60_000L
        helper.setLongPref("LAST_ADMOB_INTER_LOAD_TIME_SETTINGS_ADMOB_INTER", fresh)
        start()
        assertTrue(prefs.getLong("LAST_ADMOB_INTER_LOAD_TIME_MAIN_ADMOB_INTER", 0) > fresh)
        assertEquals(fresh, prefs.getLong("LAST_ADMOB_INTER_LOAD_TIME_SETTINGS_ADMOB_INTER", 0))
    }

    @Test
    fun readyAdsSdkLoadsTheMainInterstitialAndRequestsTheBannerAgain() {
        helper.setLongPref("LAST_ADMOB_INTER_LOAD_TIME_MAIN_ADMOB_INTER", System.currentTimeMillis() - 60_000L)
        val activity = start().get()
        val flavor = activity.mainActivityFlavor
        // The load time is fresh, so onResume loads nothing: the SDK's ready listener does.
        repeat(100) {
            // Up to 100 rounds of a 20 ms sleep plus draining the main looper, about two seconds
            // in all, until the ad arrives.
            if (flavor.interstitialAd.ad == null) Thread.sleep(20)
            org.robolectric.shadows.ShadowLooper.idleMainLooper()
        }
        assertNotNull(flavor.interstitialAd.ad)
        val banner = activity.adView
        flavor.initialize()
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        // The test expects initialize to request a new banner object.
        assertNotSame(banner, activity.adView)
    }

    @Test
    fun returningToTheScreenDestroysTheEarlierBanner() {
        val controller = start()
        val banner = controller.get().adView!!
        assertEquals(1, banner.childCount)
        // Leaving the screen and coming back must replace the banner and leave the old one emptied
        // of its child.
        controller.pause().stop().restart().start().resume()
        assertNotSame(banner, controller.get().adView)
        assertEquals(0, banner.childCount)
    }

    @Test
    fun settingsInterstitialShowsOnTheThirdAndFromTheSixthOpening() {
        val activity = start()
        // Each pair is a counter and whether a show is expected; the repeated 3 expects no second
        // show for the same counter.
        for ((counter, shows) in listOf(2 to false, 3 to true, 3 to false, 4 to false, 6 to true)) {
            helper.setIntPref("SETTINGS_OPENED_COUNTER", counter)
            val before = InterstitialAd.shown
            activity.pause().resume()
            assertEquals("counter $counter", shows, InterstitialAd.shown > before)
        }
    }

    @Test
    fun sleepTimerInterstitialFlagIsClearedOnceShown() {
        helper.setBooleanPref("SHOULD_SHOW_INTER_AFTER_SLEEP_TIMER", true)
        val activity = start()
        activity.pause().resume()
        // The default true makes a missing key fail the check rather than pass as false.
        assertFalse(prefs.getBoolean("SHOULD_SHOW_INTER_AFTER_SLEEP_TIMER", true))
        assertTrue(InterstitialAd.shown > 0)
    }

    @Test
    fun nothingShowsOnceAdsAreRemoved() {
        // Both show triggers below are set, yet nothing may show and the banner container must be
        // gone.
        helper.setBooleanPref("removeads", true)
        helper.setIntPref("SETTINGS_OPENED_COUNTER", 3)
        helper.setBooleanPref("SHOULD_SHOW_INTER_AFTER_SLEEP_TIMER", true)
        val activity = start().get()
        assertEquals(0, InterstitialAd.shown)
        assertEquals(android.view.View.GONE, activity.findViewById<FrameLayout>(R.id.adBanner).visibility)
    }

    @Test
    fun bannerIsNonPersonalizedWithoutConsent() {
        helper.setStringPref("consent_status", "non_personalized")
        val activity = start().get()
        // Without consent the request carries AdMob extras with npa set to "1"; with consent there
        // are no such extras.
        val extras = activity.adView!!.lastRequest!!.networkExtras[AdMobAdapter::class.java]!!
        assertEquals("1", extras.getString("npa"))

        helper.setStringPref("consent_status", "personalized")
        val other = start().get()
        assertNull(other.adView!!.lastRequest!!.networkExtras[AdMobAdapter::class.java])
    }

    @Test
    fun fabSitsAboveTheBanner() {
        val activity = start().get()
        val exactly = { size: Int -> android.view.View.MeasureSpec.makeMeasureSpec(size, android.view.View.MeasureSpec.EXACTLY) }
        // An explicit exact 1080 by 1920 measure and layout gives the views fixed sizes, so the
        // banner height read next is a real value.
        activity.window.decorView.apply { measure(exactly(1080), exactly(1920)); layout(0, 0, 1080, 1920) }
        val bannerHeight = activity.findViewById<FrameLayout>(R.id.adBanner).height
        assertTrue(bannerHeight > 0)
        assertEquals(bannerHeight, (activity.binding.fab.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin)
        assertEquals(0, activity.binding.recycler.paddingBottom)
        activity.onBannerHeightChanged(48, 150)
        // An offset of 48 plus a height of 150 gives 198.
        assertEquals(198, (activity.binding.fab.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin)
        activity.bannerOffset = 30
        activity.onBannerHeightChanged(48, 0)
        // With bannerOffset at 30 and a zero height, the margin and the list's bottom padding are
        // both expected to be 30, not 48.
        assertEquals(30, (activity.binding.fab.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin)
        assertEquals(30, activity.binding.recycler.paddingBottom)
    }

    @Test
    fun consentScreenStoresTheAnswer() {
        val screen = Robolectric.buildActivity(GdprActivity::class.java).setup().get()
        assertTrue(screen.findViewById<android.widget.TextView>(R.id.tv_text).text.contains(screen.getString(R.string.learn_more)))
        screen.findViewById<android.view.View>(R.id.tv_no).performClick()
        assertEquals("non_personalized", prefs.getString("consent_status", null))
        // Defaults opposite to the expected values, so a missing key fails.
        assertFalse(prefs.getBoolean("ads_consent_given", true))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun consentFormShowsWhenRequiredAndItsAnswerIsStored() {
        System.setProperty("alarmclock.consent.status", "2")
        try {
            AlarmApp.consentManager.updateRequested = false
            start()
            // The sleep lets background work finish before the looper runs what it posted; until
            // the form is answered, the status reads non-personalized.
            Thread.sleep(200)
            org.robolectric.shadows.ShadowLooper.idleMainLooper()
            assertEquals("non_personalized", prefs.getString("consent_status", null))
            assertFalse(prefs.getBoolean("ads_consent_given", true))
            // The consent form shows, and consenting allows personalized ads.
            org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
            org.robolectric.shadows.ShadowLooper.idleMainLooper()
            assertEquals("personalized", prefs.getString("consent_status", null))
            assertTrue(prefs.getBoolean("ads_consent_given", false))
        } finally {
            // Cleared in finally so a failed assertion can't leave the property set for later
            // tests.
            System.clearProperty("alarmclock.consent.status")
        }
    }
}
