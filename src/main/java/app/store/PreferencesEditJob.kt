/*
 * Runs one DataStore edit behind a per-thread guard. The flag is set while the edit runs and
 * cleared in finally, so a block that throws still leaves it false.
 */
package app.store

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit

class PreferencesEditJob(
	private val store: PreferenceStore,
	private val block: (MutablePreferences) -> Unit
) {
	suspend fun execute(): Preferences {
		// A nested edit started from inside block on the same thread sees true here and throws
		// before it touches the store.
		if (store.editing.get() == true) {
			throw IllegalStateException(
				"Don't call JavaDataStorage.edit() from within an existing edit() callback.\n" +
						"This causes deadlocks, and is generally indicative of a code smell.\n" +
						"Instead, either pass around the initial `MutablePreferences` instance, or don't do everything in a single callback. "
			)
		}

		store.editing.set(true)
		return try {
			store.dataStore.edit { block(it) }
		} finally {
			store.editing.set(false)
		}
	}
}
