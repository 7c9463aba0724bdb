/*
 * Handles clicks for several picker screens in one listener and chooses the behaviour by action.
 * Action 0 opens the snooze-duration dialog, 1 selects and plays a sound, 2 picks a theme
 * background, and any other value selects a theme. target, data and extra are untyped and cast
 * inside each branch, so whoever creates the listener must pass the types that branch expects, or
 * the click throws ClassCastException. A selection change redraws only the old and new rows
 * through notifyItemChanged.
 */
package app.alarm.ui

import android.content.Intent
import com.pelsalor.alarmclock.activity.PaywallActivity
import android.os.Bundle
import android.view.View
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.RecyclerView
import app.alarm.BgOption
import app.alarm.Theme
import app.alarm.dialog.SingleChoiceDialog
import app.alarm.dialog.SnoozeOptionsCallback
import app.alarm.image.BgRequestOptions
import app.alarm.adapters.BgPickerAdapter
import app.alarm.adapters.BgViewHolder
import app.alarm.adapters.SoundPickerAdapter
import app.alarm.adapters.SoundPickerItem
import app.alarm.adapters.SoundPickerScreen
import app.alarm.adapters.SoundViewHolder
import app.alarm.adapters.ThemeAdapter
import app.alarm.adapters.ThemeViewHolder
import repository.AlarmRepository
import app.util.AppUtils
import com.bumptech.glide.Glide
import com.pelsalor.alarmclock.R
import com.pelsalor.alarmclock.activity.DetailsActivity
import com.pelsalor.alarmclock.activity.SelectBgActivity

/**
 * Expected types by action. 0: DetailsActivity, LongArray of minutes, Array<String>. 1:
 * SoundPickerItem, SoundPickerAdapter, SoundViewHolder. 2: BgPickerAdapter, BgViewHolder,
 * BgOption. Otherwise: ThemeAdapter, ThemeViewHolder, Theme.
 */
class OptionClickListener(val target: Any, val data: Any, val extra: Any?, val action: Int): View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                val detailsActivity = target as DetailsActivity
                // A fragment shown on a destroyed, finishing or recreating activity would fail or
                // be lost, so the tap is ignored in those states.
                if (detailsActivity.isDestroyed || detailsActivity.isFinishing || detailsActivity.isChangingConfigurations) return

                // The editor's current value, not the stored one.
                val alarm = detailsActivity.viewModel
                // currentIndex is a position in this array but selects a row of
                // R.array.snooze_duration_with_off_entries, so both must list the options in the
                // same order. For example, with values [0, 5, 10] and snoozeMinutes 10, row 2 is
                // checked.
                val snoozeOptions = data as LongArray
                val extra = extra as Array<String>
                // Index 2 when no option matches.
                val currentIndex = snoozeOptions.indexOf(alarm.snoozeMinutes).let { if (it == -1) 2 else it }


                // Create and show the dialog
                val callback = SnoozeOptionsCallback(detailsActivity, snoozeOptions, extra)

                val fragment = SingleChoiceDialog()

                // Pass the arguments described above to the fragment
                fragment.arguments = Bundle().apply {
                    // Use the array with the OFF option
                    putInt("EK_ITEMS_ARRAY_RES_ID", R.array.snooze_duration_with_off_entries)
                    putInt("EK_SELECTED_INDEX", currentIndex)
                }
                // Set the described listener for actions from the fragment
                fragment.listener = callback

                // Show the dialog using the safe utility method
                AppUtils.safeShow(fragment, detailsActivity.supportFragmentManager, "snooze_picker")
            }

            1 -> {
                // A premium item tapped without premium only opens the paywall, and nothing is
                // selected or played. An item without soundData is ignored.
                val isPremium = AlarmRepository.helper().hasPremium()
                target as SoundPickerItem
                data as SoundPickerAdapter
                val sound = target.soundData
                val listener = data.listener
                if (!isPremium && target.isPremium) {
                    (listener as SoundPickerScreen).openPaywall()
                } else if (sound != null) {
                    data.selectedSound = sound
                    (listener as SoundPickerScreen).playSound(sound)
                    // The previously selected row and the tapped row are both redrawn so the
                    // selection mark moves. NO_POSITION means there is no earlier row to refresh.
                    val prev = data.selectedPosition
                    if (prev != RecyclerView.NO_POSITION) {
                        data.notifyItemChanged(prev)
                    }
                    data.notifyItemChanged((extra as SoundViewHolder).bindingAdapterPosition)
                }
            }

            2 -> {
                target as BgPickerAdapter
                // The highlight moves before the premium check, so it changes even when the
                // paywall opens. Comparing old with data.ordinal only works if adapter positions
                // match BgOption ordinals.
                val old = target.selectedPosition
                target.selectedPosition = (data as BgViewHolder).bindingAdapterPosition
                target.notifyItemChanged(old)
                target.notifyItemChanged(target.selectedPosition)

                val activity = target.activity
                val data = extra as BgOption
                // A premium background needs premium.
                if (data.isPremium && !AlarmRepository.helper().hasPremium()) {
                    activity.startActivity(Intent(activity, PaywallActivity::class.java))
                    return
                }
                if (data == BgOption.BgUser) {
                    // Switching to BgUser from another option reuses an image already stored for
                    // the theme, if there is one. Tapping BgUser again, or having no stored image,
                    // opens the image picker so the user can choose a new one.
                    if (old != data.ordinal) {
                        // A user background already stored for this theme is used instead of picking a new one
                        val path = AlarmRepository.helper().getThemeBackground(activity.selectedTheme).path
                        if (!path.isNullOrEmpty()) {
                            activity.useSavedUserBackground()
                            return
                        }
                    }
                    // The system photo picker is used where it is available. Otherwise the
                    // GetContent launcher takes any image type.
                    if (ActivityResultContracts.PickVisualMedia.isPhotoPickerAvailable(activity)) {
                        activity.pickMediaLauncher.launch(PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly).build())
                    } else {
                        activity.getContentLauncher.launch("image/*")
                    }
                } else {
                    // Tapping the built-in option that is already chosen does nothing more. A
                    // change is saved under the key plus the theme name, so a theme named X gives
                    // KEY_SELECTED_THEME_BG_INDEXX, and then the preview is loaded.
                    if (old != data.ordinal) {
                        AlarmRepository.helper().setIntPref("KEY_SELECTED_THEME_BG_INDEX" + activity.selectedTheme.name, data.ordinal)
                        when (data) {
                            // BgDefault loads the theme's own background resource. Every other
                            // option loads its own background.
                            BgOption.BgDefault -> {
                                Glide.with(activity)
                                    .asDrawable()
                                    .load(activity.selectedTheme.backgroundRes)
                                    .centerCrop()
                                    .apply(BgRequestOptions.create())
                                    .into(activity.binding.previewLayout.backgroundImage)
                            }

                            else -> {
                                Glide.with(activity)
                                    .asDrawable()
                                    .load(data.backgroundRes)
                                    .centerCrop()
                                    .apply(BgRequestOptions.create())
                                    .into(activity.binding.previewLayout.backgroundImage)
                            }
                        }
                    }
                }
            }

            else -> {
                val active = target as ThemeAdapter
                active.notifyItemChanged(active.selectedPosition)
                // The old row is refreshed before selectedPosition changes and the new row after,
                // so both redraw.
                active.selectedPosition = (data as ThemeViewHolder).bindingAdapterPosition
                active.notifyItemChanged(active.selectedPosition)

                val activity = active.activity
                val selectedTheme = extra as Theme
                val previous = AlarmRepository.helper().getTheme()
                // The tapped theme is compared with the stored theme, not with the adapter's old
                // row. Tapping a different theme applies its style, while tapping the current
                // theme opens SelectBgActivity for that theme, passed by name.
                if (selectedTheme != previous) {
                    AppUtils.applyTheme(activity, selectedTheme.styleRes, false)
                } else {
                    val intent = Intent(activity, SelectBgActivity::class.java)
                    intent.putExtra("EK_THEME", selectedTheme.name)
                    activity.startActivity(intent)
                }
            }
        }
    }
}
