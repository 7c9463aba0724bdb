/*
 * Shows a consent screen whose text names the app and links a privacy phrase. Agree and disagree
 * are handled by GdprClickListener, created with codes 0 and 1 and this activity.
 */
package com.pelsalor.alarmclock.activity

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.text.style.UnderlineSpan
import android.widget.TextView
import com.pelsalor.alarmclock.R
import app.alarm.ui.GdprClickListener

@Suppress("NAME_SHADOWING")
class GdprActivity : Activity() {

    companion object {

        @JvmStatic
        fun getApplicationName(context: Context): String {
            val applicationInfo = context.applicationInfo
            val stringId = applicationInfo.labelRes
            return if (stringId == 0) applicationInfo.nonLocalizedLabel.toString() else context.getString(stringId)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gdpr)
        val tv_text = findViewById<TextView>(R.id.tv_text)
        val tv_yes = findViewById<TextView>(R.id.tv_yes)
        val tv_no = findViewById<TextView>(R.id.tv_no)
        val linkText = getString(R.string.learn_more)
        val textLabel = getString(R.string.gdpr_main_text, getApplicationName(this))
        // Only the learn-more phrase inside the formatted text becomes a link. For example, a
        // phrase starting at 40 with length 10 gives a span over offsets 40 to 50.
        val s = textLabel.indexOf(linkText)
        val e = s + linkText.length
        val span = SpannableString(textLabel)
        span.setSpan(URLSpan(getString(R.string.privacyUrl)), s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod the URLSpan would be drawn but would not react to taps.
        tv_text.movementMethod = LinkMovementMethod.getInstance()
        tv_text.text = span
        tv_yes.setOnClickListener(GdprClickListener(0,  this))
        var btnLabel = getString(R.string.gdpr_disagree).uppercase()
        var btnLabelSpan = SpannableString(btnLabel)
        // The underline covers the whole upper-cased disagree label, from 0 to its length.
        btnLabelSpan.setSpan(UnderlineSpan(), 0, btnLabelSpan.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv_no.setText(btnLabelSpan, TextView.BufferType.SPANNABLE)
        tv_no.setOnClickListener(GdprClickListener(1, this))
        btnLabel = getString(R.string.gdpr_close).uppercase()
        btnLabelSpan = SpannableString(btnLabel)
        btnLabelSpan.setSpan(UnderlineSpan(), 0, btnLabelSpan.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
