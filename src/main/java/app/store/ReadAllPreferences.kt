/*
 * Takes one snapshot of the store's data and returns every entry as a map, which is empty when
 * there are none.
 */
package app.store

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.first

class ReadAllPreferences(
	private val store: PreferenceStore
) {
	suspend fun execute(): Map<Preferences.Key<*>, Any> =
		store.dataStore.data
			.first()
			?.asMap()
			.orEmpty()
}
