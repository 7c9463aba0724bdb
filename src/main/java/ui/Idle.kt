package ui

import app.alarm.ui.MainState

/** No action is pending on the main screen. */
object Idle : MainState()
