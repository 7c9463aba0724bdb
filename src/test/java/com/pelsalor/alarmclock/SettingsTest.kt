/*
 * Robolectric tests open the settings screen, click through its five list rows and its links, and
 * check which activity or intent each one starts. After the looper is idled, the RecyclerView is
 * measured and laid out by hand so its row views exist. row(i) then reads the view holder at
 * adapter position i. Each started() call pops the next started activity, so assertions must
 * follow the order of the clicks.
 */
package com.pelsalor.alarmclock

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelsalor.alarmclock.activity.MailActivity
import com.pelsalor.alarmclock.activity.PaywallActivity
import com.pelsalor.alarmclock.activity.PersonalizationActivity
import com.pelsalor.alarmclock.activity.SettingsActivity
import com.pelsalor.alarmclock.app.AlarmApp
import com.willy.ratingbar.ScaleRatingBar
import net.cachapa.expandablelayout.ExpandableLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private lateinit var activity: SettingsActivity
    private lateinit var list: RecyclerView

    private fun open() {
        activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        list = activity.findViewById(R.id.rvSettings)
        layout()
    }

    /**
     * Measures and lays the list out at 1080×2400, large enough for all five rows to be bound, so
     * findViewHolderForAdapterPosition does not return null.
     */
    private fun layout() {
        ShadowLooper.idleMainLooper()
        list.measure(0, 0)
        list.layout(0, 0, 1080, 2400)
    }

    private fun row(i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView

    private fun started() = shadowOf(activity).nextStartedActivity

    @Test
    fun rowsShowAndClosingCountsTheOpening() {
        open()
        assertEquals(5, list.adapter!!.itemCount)
        assertEquals(activity.getString(R.string.personalization), row(1).findViewById<TextView>(R.id.tvSetting).text.toString())
        activity.findViewById<View>(R.id.ib_back).performClick()
        assertTrue(activity.isFinishing)
        open()
        activity.onBackPressed()
        // After two openings, closed once through the ib_back view and once through onBackPressed,
        // SETTINGS_OPENED_COUNTER must read 2.
        assertEquals(2, AlarmApp.helper.sharedPreferences.getInt("SETTINGS_OPENED_COUNTER", 0))
    }

    @Test
    fun privacyLinkOpensTheUrl() {
        open()
        // Registers an activity that resolves the VIEW intent for the privacy URL, so the click
        // finds a handler and its intent is recorded with that URL as data.
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, android.net.Uri.parse(activity.getString(R.string.privacyUrl))), android.content.pm.ResolveInfo().apply { activityInfo = android.content.pm.ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        activity.findViewById<View>(R.id.tvPrivacy).performClick()
        assertEquals(activity.getString(R.string.privacyUrl), started().dataString)
    }

    @Test
    fun subscriptionRowOpensThePaywallForAnUnpaidUser() {
        open()
        // With no purchase recorded in this test, row 0 opens the paywall.
        row(0).performClick()
        assertEquals(PaywallActivity::class.java.name, started().component!!.className)
    }

    @Test
    fun personalizationContactAndShareRows() {
        open()
        row(1).performClick()
        assertEquals(PersonalizationActivity::class.java.name, started().component!!.className)
        // Row 3 opens the mail screen. Row 4 starts an ACTION_CHOOSER whose wrapped share intent
        // carries text that contains the package name.
        row(3).performClick()
        assertEquals(MailActivity::class.java.name, started().component!!.className)
        row(4).performClick()
        val chooser = started()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains(activity.packageName))
    }

    @Test
    fun rateRowExpandsAndCollapses() {
        open()
        // The list is laid out again after each click before isExpanded is read, so the check sees
        // the rebound row.
        row(2).findViewById<View>(R.id.bRate).performClick()
        layout()
        assertTrue(row(2).findViewById<ExpandableLayout>(R.id.rateContainer).isExpanded)
        row(2).findViewById<View>(R.id.bRate).performClick()
        layout()
        assertFalse(row(2).findViewById<ExpandableLayout>(R.id.rateContainer).isExpanded)
    }

    @Test
    fun highStarsOpenTheStoreAndALowRatingMailsItsReview() {
        open()
        val rate = row(2)
        // A 5-star rating opens a store page whose data contains details?id= followed by the
        // package name.
        rate.findViewById<ScaleRatingBar>(R.id.ratingBar).rating = 5f
        rate.findViewById<View>(R.id.ibSendReview).performClick()
        assertTrue(started().dataString!!.contains("details?id=${activity.packageName}"))

        // With 2 stars, the first tap reveals the review box and a tap with the box empty shows
        // the review_empty toast. A tap with text starts a chooser around an ACTION_SENDTO intent,
        // whose data holds the text URL-encoded ("Too loud" as Too%20loud).
        rate.findViewById<ScaleRatingBar>(R.id.ratingBar).rating = 2f
        rate.findViewById<View>(R.id.ibSendReview).performClick()
        val review = rate.findViewById<EditText>(R.id.etReview)
        assertEquals(View.VISIBLE, review.visibility)
        rate.findViewById<View>(R.id.ibSendReview).performClick()
        assertEquals(activity.getString(R.string.review_empty), ShadowToast.getTextOfLatestToast())
        review.setText("Too loud")
        rate.findViewById<View>(R.id.ibSendReview).performClick()
        val mail = started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertTrue(mail.dataString!!.contains("Too%20loud"))
    }

    @Test
    fun mailScreenSendsOrCloses() {
        val mail = Robolectric.buildActivity(MailActivity::class.java).setup().get()
        // Send must start a chooser that wraps a mailto: intent addressed to review_email; Close
        // must finish the screen.
        mail.findViewById<View>(R.id.bSend).performClick()
        val sent = shadowOf(mail).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, sent.action)
        assertTrue(sent.dataString!!.startsWith("mailto:" + mail.getString(R.string.review_email)))
        mail.findViewById<View>(R.id.bClose).performClick()
        assertTrue(mail.isFinishing)
    }
}
