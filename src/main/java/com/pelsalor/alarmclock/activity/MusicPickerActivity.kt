package com.pelsalor.alarmclock.activity

import app.alarm.ui.BaseThemedActivity

/** Picks a sound file from the device (opened from the sound picker's "Choose" row). */
class MusicPickerActivity : BaseThemedActivity()
