/*
 * Copies the picked image on the IO dispatcher, then makes the copy the selected theme's
 * background and refreshes the preview.
 */
package app.alarm.ui

import android.net.Uri
import app.util.ImageCopier
import com.pelsalor.alarmclock.activity.SelectBgActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SelectBgActivity.applyThemeBackground(file: Uri) {
	withContext(Dispatchers.IO) {
		ImageCopier.copy(this@applyThemeBackground, file)
	}?.let {
		// Runs only when the copy is non-null.
		selectedTheme.setBackground(Uri.fromFile(it))
		refreshPreview()
	}
}
