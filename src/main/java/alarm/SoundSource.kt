package alarm

/** Where an alarm's sound comes from; AlarmSound.type derives it from the sound's url. */
enum class SoundSource {
    Raw,
    Storage,
    Firestore,
    AppStorage,
    Ringtone
}
