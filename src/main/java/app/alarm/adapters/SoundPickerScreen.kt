package app.alarm.adapters

import alarm.AlarmSound

/** What the sound picker's rows ask of their screen. */
interface SoundPickerScreen {
    fun playSound(soundData: AlarmSound)
    fun requestStoragePermission()
    fun openPaywall()
}
