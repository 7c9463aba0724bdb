// Replacement for Cloud Firestore (see com.google.firebase.LocalFirebase): b() is getInstance,
// a(name) a collection, and its a() reads every document of it.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.firebase.LocalFirebase
import org.json.JSONObject
import y4.q_2
import java.io.File
import java.io.IOException

class FirebaseFirestore private constructor() {
    fun a(name: String) = CollectionReference(name)

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun b() = instance
    }
}

class CollectionReference(private val name: String) {
    fun a(): Task<q_2> {
        val task = Task<q_2>()
        try {
            val dir = File(LocalFirebase.root(), "firestore/$name")
            val files = dir.listFiles { f -> f.name.endsWith(".json") } ?: throw IOException("No collection $name")
            task.setResult(q_2(files.sortedBy { it.name }.map { QueryDocumentSnapshot(it.nameWithoutExtension, JSONObject(it.readText())) }))
        } catch (e: Exception) {
            task.setException(e)
        }
        return task
    }
}

/** One document; a(type) is toObject: the fields of a Kotlin class whose parameters all have defaults. */
class QueryDocumentSnapshot(val id: String, private val data: JSONObject) {
    fun <T> a(type: Class<T>): T {
        val instance = type.getDeclaredConstructor().newInstance()
        for (field in type.declaredFields) {
            if (!data.has(field.name) || java.lang.reflect.Modifier.isStatic(field.modifiers)) continue
            field.isAccessible = true
            when (field.type) {
                Int::class.javaPrimitiveType -> field.setInt(instance, data.getInt(field.name))
                Long::class.javaPrimitiveType -> field.setLong(instance, data.getLong(field.name))
                Boolean::class.javaPrimitiveType -> field.setBoolean(instance, data.getBoolean(field.name))
                else -> field.set(instance, data.getString(field.name))
            }
        }
        return instance
    }
}
