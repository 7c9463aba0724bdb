package app.alarm.adapters

/** The kinds of sound picker rows; the ordinal is the adapter's view type. */
enum class SoundItemType {
    Header,
    Vibrate,
    Pick,
    Sound
}
