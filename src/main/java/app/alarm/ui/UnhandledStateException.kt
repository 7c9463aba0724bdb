package app.alarm.ui

/** Thrown when a state that no branch handles is reached (MainActivity.handleState, the paywall's period). */
class UnhandledStateException : IllegalStateException("Unhandled state")
