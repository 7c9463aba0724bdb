package app.alarm.ui

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import com.pelsalor.alarmclock.activity.MusicPickerActivity

/**
 * For kind 0, target must be a MusicPickerActivity, and the text filters its sound list. Other
 * kinds do nothing.
 */
class SearchTextWatcher(val target: KeyEvent.Callback, val kind: Int): TextWatcher {
    @SuppressLint("NotifyDataSetChanged")
    override fun onTextChanged(
        s: CharSequence?,
        start: Int,
        before: Int,
        count: Int,
    ) {
        when (kind) {
            0 -> {
            }

            else -> {
            }
        }
    }

    /**
     * Method that is executed when the search field's text changes.
     * If the text is not blank, keep the items whose display name contains the text
     * (ignoring case) and display them; otherwise display all items.
     *
     * @param text The new text that was entered
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun afterTextChanged(text: Editable?) {
        when (kind) {
            0 -> {
                val activity = target as MusicPickerActivity
                val items = activity.soundItems
                // The match is anywhere in the display name: "song" matches "Song.mp3".
                if (!text.isNullOrBlank()) {
                    val filteredItems = items
                        .filter {
                            val item = it.soundData
                            // Items without sound data never match a non-blank query.
                            item?.displayName?.contains(text.toString(), ignoreCase = true) ?: false
                        }
                        .let { ArrayList(it) }
                    // soundItems itself is never filtered, so clearing the query shows the full
                    // list again.
                    activity.soundsPickerAdapter.setItems(filteredItems)
                } else {
                    activity.soundsPickerAdapter.setItems(items)
                }
            }

            else -> {
            }
        }
    }



/**
 * Method that is executed when the search field's text will change.
 *
 * @param s The old text before it was changed
 */
override fun beforeTextChanged(
s: CharSequence?,
start: Int,
before: Int,
count: Int,
) {
    // Check what kind (type) of TextWatcher this is
    when (kind) {
        0 -> {}
        else -> return
    }
}



private fun onTextInsert(
s: CharSequence?,
start: Int,
before: Int,
count: Int,
) {
}

private fun onTextRemove(
s: CharSequence?,
start: Int,
before: Int,
count: Int,
) {
}

private fun onTextStart(
s: CharSequence?,
start: Int,
before: Int,
count: Int,
) {
}
}
