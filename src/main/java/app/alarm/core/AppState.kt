package app.alarm.core

/** State kept for a screen (kind 7: a banner screen). */
class AppState(val owner: Any, val kind: Int)
