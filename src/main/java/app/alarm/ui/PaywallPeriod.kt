package app.alarm.ui

/** The subscription plans the paywall offers. */
enum class PaywallPeriod {
    Month,
    Year
}
