package app.alarm.ui

import android.view.View
import android.widget.RadioGroup
import androidx.recyclerview.widget.RecyclerView
import app.alarm.adapters.FadeValueAdapter
import app.alarm.dialog.SingleChoiceDialog
import android.widget.NumberPicker
import app.alarm.dialog.AppearOnTopRationaleDialog
import app.alarm.dialog.PostNotificationRationaleDialog
import app.alarm.dialog.TimerCountdownPickerDialog
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import app.sleeptimer.SlideViewController
import app.alarm.adapters.BgPickerAdapter
import app.alarm.adapters.SoundPickerAdapter
import app.alarm.adapters.SoundPickerScreen
import app.alarm.adapters.VibrateViewHolder
import repository.AlarmRepository
import com.pelsalor.alarmclock.activity.SleepTimerActivity

/**
 * Button clicks: kind 12 opens the overlay settings, 13 asks for the notification permission,
 * 4 picks a fade step and previews it, 14 takes the checked option of a single-choice dialog, 15 sets the sleep timer from the picker, 16 and 17 close a sleep-track panel; 6 picks a sound
 * file, 7 toggles the alarm's vibration, 8 drops a theme's own background.
 */
class ButtonClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            12 -> (target as AppearOnTopRationaleDialog).run {
                dismissed = true
                val flow = listener?.permissions
                dismiss()
                flow?.openOverlaySettings()
            }
            13 -> (target as PostNotificationRationaleDialog).run {
                dismissed = true
                val flow = listener?.permissions
                dismiss()
                flow?.requestNotificationPermission()
            }
            15 -> (target as TimerCountdownPickerDialog).run {
                val hours = (binding.npHours as NumberPicker).value
                val minutes = (binding.npMinutes as NumberPicker).value
                (activity as? SleepTimerActivity)?.apply {
                    timerMillis = (hours * 60L + minutes) * 60_000L
                    updateTimerText()
                    // A track that plays counts down from the picked time at once.
                    if (player?.player?.isPlaying == true) {
                        timer?.cancel()
                        timer = CountdownTimerListener(this, timerMillis).also { it.start() }
                    }
                }
                dismiss()
            }
            4 -> (target as FadeValueAdapter).run {
                val position = (view.parent as RecyclerView).getChildAdapterPosition(view)
                AlarmRepository.helper().setIntPref("fadeValueIndex", position)
                val old = selectedPosition
                selectedPosition = position
                notifyItemChanged(old)
                notifyItemChanged(position)
                controller.activity.previewFade()
            }
            14 -> (target as SingleChoiceDialog).run {
                val group = binding.extras as RadioGroup
                val checked = group.findViewById<View>(group.checkedRadioButtonId)
                if (checked != null) listener?.onSelected(checked.tag as Int)
                dismiss()
            }
            16, 17 -> (target as SlideViewController).slide(true, true)
            6 -> ((target as SoundPickerAdapter).listener as SoundPickerScreen).requestStoragePermission()
            7 -> (target as VibrateViewHolder).run {
                val helper = AlarmRepository.helper()
                helper.setBooleanPref("CUR_ALARM_VIBRATE", !helper.sharedPreferences.getBoolean("CUR_ALARM_VIBRATE", false))
                updateIcon()
            }
            8 -> (target as BgPickerAdapter).run {
                activity.lifecycleScope.launch {
                    ApplyBgThemeJob(activity).run()
                    notifyDataSetChanged()
                }
            }
            else -> throw IllegalArgumentException("ButtonClickListener kind $kind")
        }
    }
}
