package app.util

/** How an alarm is handed to AlarmManager: exact when the app may schedule exact alarms. */
enum class AlarmPrecision {
    EXACT,
    INEXACT
}
