/*
 * Reads a key from mutable preferences and falls back to default when the key is absent. The
 * result is typed Any?.
 */
package app.store

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import java.io.Serializable

fun <T : Serializable?> MutablePreferences.getOrDefault(key: Preferences.Key<T>, default: T): Any? =
	this[key] ?: default
