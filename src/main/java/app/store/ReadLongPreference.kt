/*
 * Reads one Long key from the current snapshot and returns -1 when the key is absent, so -1 stands
 * for missing.
 */
package app.store

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.first

class ReadLongPreference(
	private val store: PreferenceStore,
	private val key: Preferences.Key<Long>
) {
	suspend fun execute(): Long =
		store.dataStore.data
			.first()
			?.get(key)
			?: -1
}
