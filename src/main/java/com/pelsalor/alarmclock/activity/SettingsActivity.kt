package com.pelsalor.alarmclock.activity

import app.alarm.ui.BannerActivity

/** The settings screen. */
class SettingsActivity : BannerActivity()
