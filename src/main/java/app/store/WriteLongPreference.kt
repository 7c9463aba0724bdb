/*
 * Writes one Long key in a single DataStore edit. A null value removes the key instead of storing
 * anything.
 */
package app.store

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit

class WriteLongPreference(
	private val store: PreferenceStore,
	private val key: Preferences.Key<Long>,
	private val value: Long?
) {
	suspend fun execute() =
		store.dataStore.edit { preferences ->
			if (value == null) {
				preferences.remove(key)
			} else {
				preferences[key] = value
			}
		}
}
