package alarm

/** Represents a day of the week for an alarm. */
data class AlarmWeekDay(val name: String, val isWeekend: Boolean)
