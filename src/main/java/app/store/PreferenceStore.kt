/*
 * Wraps a named preferences DataStore and offers a blocking edit. The edit delegates to
 * PreferencesEditJob, which uses the editing ThreadLocal to reject nested edits.
 */
package app.store

import android.content.Context
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.runBlocking

class PreferenceStore(
	context: Context,
	name: String
) {

	val prefsName = name
	val editing = ThreadLocal<Boolean>()
	private val Context.dataStore by preferencesDataStore(
		name = name,
		produceMigrations = ::PreferenceDataMigration
	)
	val dataStore = context.dataStore

	fun edit(block: (MutablePreferences) -> Unit) {
		// Blocks the calling thread until the edit job returns.
		runBlocking {
			PreferencesEditJob(this@PreferenceStore, block).execute()
		}
	}

}
