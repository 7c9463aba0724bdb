package com.pelsalor.alarmclock.activity

import app.alarm.ui.BaseThemedActivity

/** The premium subscription offer. */
class PaywallActivity : BaseThemedActivity()
