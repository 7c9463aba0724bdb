/*
 * Chooses the background of one theme, named by the EK_THEME extra or else the current theme, with
 * a list of choices under a large preview loaded through Glide. The two photo launchers are
 * registered as fields, since registerForActivityResult must be called before the activity reaches
 * STARTED; both send results to one callback type told apart by an integer. useSavedUserBackground
 * sets the stored user image on the theme and then calls refreshPreview, which moves the list
 * highlight to the theme's background index and reloads the preview.
 */
package com.pelsalor.alarmclock.activity

import android.os.Bundle
import android.widget.ImageView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.RecyclerView
import app.alarm.Theme
import app.alarm.image.BgRequestOptions
import app.alarm.ui.BaseThemedActivity
import app.alarm.ui.PhotoPickerCallback
import app.alarm.adapters.BgPickerAdapter
import com.bumptech.glide.Glide
import com.pelsalor.alarmclock.R
import repository.AlarmRepository

/** Chooses the background of one theme (extra EK_THEME, the theme's name). */
class SelectBgActivity : BaseThemedActivity() {
    lateinit var selectedTheme: Theme
    lateinit var binding: Binding
    lateinit var themesAdapter: BgPickerAdapter

    /** The views of activity_select_bg. */
    class Binding(val previewLayout: Preview, val recycler: RecyclerView)
    class Preview(val backgroundImage: ImageView)

    /**
     * Field initializers run during construction, which satisfies the rule that launchers are
     * registered before the activity starts.
     */
    val pickMediaLauncher = registerForActivityResult(ActivityResultContracts.PickVisualMedia(), PhotoPickerCallback(this, 0))
    val getContentLauncher = registerForActivityResult(ActivityResultContracts.GetContent(), PhotoPickerCallback(this, 1))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        /**
         * Theme.valueOf throws IllegalArgumentException unless the extra is exactly a constant's
         * name.
         */
        selectedTheme = Theme.valueOf(intent.getStringExtra("EK_THEME") ?: AlarmRepository.helper().getTheme().name)
        setContentView(R.layout.activity_select_bg)
        binding = Binding(Preview(findViewById(R.id.backgroundImage)), findViewById(R.id.rvBackgrounds))
        themesAdapter = BgPickerAdapter(this, selectedTheme, this)
        binding.recycler.adapter = themesAdapter
        refreshPreview()
    }

    /** The user's own background already stored for this theme becomes the chosen one. */
    fun useSavedUserBackground() {
        selectedTheme.setBackground(AlarmRepository.helper().getThemeBackground(selectedTheme))
        refreshPreview()
    }

    /** Shows the theme's chosen background and marks it in the list. */
    fun refreshPreview() {
        // The old position is saved so both the old and new rows are redrawn; when they match, the
        // same row is notified twice.
        val old = themesAdapter.selectedPosition
        themesAdapter.selectedPosition = selectedTheme.getBgIndex()
        themesAdapter.notifyItemChanged(old)
        themesAdapter.notifyItemChanged(themesAdapter.selectedPosition)
        Glide.with(this).load(selectedTheme.bgImage()).centerCrop().apply(BgRequestOptions.create())
            .into(binding.previewLayout.backgroundImage)
    }
}
