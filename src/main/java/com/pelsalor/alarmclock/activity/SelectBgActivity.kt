package com.pelsalor.alarmclock.activity

import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.alarm.BgOption
import app.alarm.Theme
import app.alarm.ui.BaseThemedActivity
import app.alarm.ui2.BgPickerAdapter
import app.util.ImageCopier
import com.bumptech.glide.Glide
import com.pelsalor.alarmclock.R
import kotlinx.coroutines.launch
import repository.AlarmRepository

/** Chooses the background of one theme (extra EK_THEME, the theme's name). */
class SelectBgActivity : BaseThemedActivity() {
    lateinit var selectedTheme: Theme
    lateinit var binding: Binding

    /** The views of activity_select_bg. */
    class Binding(val previewLayout: Preview, val recycler: RecyclerView)
    class Preview(val backgroundImage: ImageView)

    val pickMediaLauncher = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri -> onPicked(uri) }
    val getContentLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri -> onPicked(uri) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        selectedTheme = Theme.valueOf(intent.getStringExtra("EK_THEME") ?: AlarmRepository.helper().getTheme().name)
        setContentView(R.layout.activity_select_bg)
        binding = Binding(Preview(findViewById(R.id.backgroundImage)), findViewById(R.id.rvBackgrounds))
        binding.recycler.adapter = BgPickerAdapter(this, selectedTheme, this)
        showBackground(BgOption.options[selectedTheme.getBgIndex()].getUri(selectedTheme))
    }

    /** The user's own background already stored for this theme becomes the chosen one. */
    fun useSavedUserBackground() {
        AlarmRepository.helper().setIntPref("KEY_SELECTED_THEME_BG_INDEX" + selectedTheme.name, BgOption.BgUser.ordinal)
        showBackground(AlarmRepository.helper().getThemeBackground(selectedTheme))
    }

    private fun onPicked(uri: Uri?) {
        uri ?: return
        lifecycleScope.launch {
            val file = ImageCopier.copy(this@SelectBgActivity, uri) ?: return@launch
            AlarmRepository.helper().setStringPref("KEY_THEME_BG" + selectedTheme.name, Uri.fromFile(file).toString())
            useSavedUserBackground()
            binding.recycler.adapter?.notifyDataSetChanged()
        }
    }

    private fun showBackground(uri: Uri) {
        Glide.with(this).load(uri).centerCrop().into(binding.previewLayout.backgroundImage)
    }
}
