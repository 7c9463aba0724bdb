/*
 * Shows the sound picker as a full-screen dialog. Its tabbed ViewPager holds bundled sounds,
 * system alarm sounds and, when storage permission is granted, the user's music. Every page
 * reports back to this dialog, and the dialog relays events to its own listener. A choice is
 * passed on before the dialog closes. The dialog also asks for playback to pause when it pauses or
 * is dismissed, so a previewed sound stops with it.
 */
package com.pelsalor.alarmclock.soundChooserDialog

import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.pelsalor.alarmclock.R
import com.pelsalor.alarmclock.adapters.SoundChooserPagerAdapter
import com.pelsalor.alarmclock.app.prefs
import com.pelsalor.alarmclock.data.SoundData
import com.pelsalor.alarmclock.utils.hasStoragePermissions

class SoundChooserDialog : DialogFragment(), SoundChooserListener {

    var listener: SoundChooserListener? = null
    private val soundChooserDialogFlavor: SoundChooserDialogFlavor by lazy { SoundChooserDialogFlavor() }
    var dialogView : View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme)

        // Clearing the stored URL means no sound counts as playing when the picker opens.
        prefs.currentlyPlayingUrl = ""
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        dialog?.window?.attributes
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        dialogView = inflater.inflate(R.layout.dialog_sound_chooser, container, false)

        val tabLayout = dialogView!!.findViewById<TabLayout>(R.id.tabLayout)
        val viewPager = dialogView!!.findViewById<ViewPager>(R.id.viewPager)

        val appSoundsChooser = AppSoundChooserFragment()
        appSoundsChooser.listener = this

        val alarmSoundsChooser = AlarmSoundChooserFragment()
        alarmSoundsChooser.listener = this

        // The music page queries external media, so it is only added when storage permission is
        // held; otherwise the pager gets two pages.
        if (activity!!.hasStoragePermissions()) {
            val userSoundsChooser = UserSoundChooserFragment()
            userSoundsChooser.listener = this

            viewPager.adapter = SoundChooserPagerAdapter(activity, childFragmentManager, appSoundsChooser, alarmSoundsChooser, userSoundsChooser)
        } else {
            viewPager.adapter = SoundChooserPagerAdapter(activity, childFragmentManager, appSoundsChooser, alarmSoundsChooser)
        }

        // This ties the tabs to the pager, so the tabs come from the pages the adapter was given.
        tabLayout.setupWithViewPager(viewPager)

        if (dialogView != null) {
            // The layout must contain the adView that the flavor looks up.
            soundChooserDialogFlavor.addBanner(dialogView!!)
        }

        return dialogView
    }

    override fun onPause() {
        super.onPause()

        // Leaving the foreground stops any preview that is still playing.
        listener?.onPauseSound()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        if (dialogView != null) {

        }
        // This runs on every dismissal, including after a choice, so a preview never outlives the
        // dialog.
        listener?.onPauseSound()
    }

    override fun onSoundChosen(sound: SoundData?) {
        listener?.onSoundChosen(sound)

        // The listener receives the choice before dismiss() runs, and the dismissal then also
        // triggers a pause.
        dismiss()
    }

    override fun onPauseSound() {
        listener?.onPauseSound()
    }

    override fun onPlaySound(ringtone: Uri?) {
        if (ringtone == null) return
        listener?.onPlaySound(ringtone)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
