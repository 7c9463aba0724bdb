/*
 * Inflates the contact layout and wires its two buttons to one listener type, told apart by the
 * integer each instance gets; each listener is handed this activity.
 */
package com.pelsalor.alarmclock.activity

import android.os.Bundle
import android.view.View
import app.alarm.ui.BaseThemedActivity
import app.alarm.ui.MailClickListener
import com.pelsalor.alarmclock.R

/** Contact: sends a mail to the app's address, or closes. */
class MailActivity : BaseThemedActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mail)
        findViewById<View>(R.id.bSend).setOnClickListener(MailClickListener(this, 0))
        findViewById<View>(R.id.bClose).setOnClickListener(MailClickListener(this, 1))
    }
}
