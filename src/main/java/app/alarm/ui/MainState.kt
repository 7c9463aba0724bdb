package app.alarm.ui

/** What MainActivity.handleState does next: Idle, CreateAlarm, AlarmTapped or AlarmWithIndex. */
abstract class MainState
