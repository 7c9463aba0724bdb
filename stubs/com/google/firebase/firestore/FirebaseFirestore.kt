// Replacement for Cloud Firestore (see com.google.firebase.LocalFirebase): collection(name).get()
// reads every document of a collection.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.firebase.LocalFirebase
import org.json.JSONObject
import java.io.File
import java.io.IOException

class FirebaseFirestore private constructor() {
    fun collection(name: String) = CollectionReference(name)

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance() = instance
    }
}

class CollectionReference(private val name: String) {
    fun get(): Task<QuerySnapshot> {
        val task = Task<QuerySnapshot>()
        try {
            val dir = File(LocalFirebase.root(), "firestore/$name")
            val files = dir.listFiles { f -> f.name.endsWith(".json") } ?: throw IOException("No collection $name")
            task.setResult(QuerySnapshot(files.sortedBy { it.name }.map { QueryDocumentSnapshot(it.nameWithoutExtension, JSONObject(it.readText())) }))
        } catch (e: Exception) {
            task.setException(e)
        }
        return task
    }
}

/** The documents of one collection. */
class QuerySnapshot(val documents: List<QueryDocumentSnapshot>) : Iterable<QueryDocumentSnapshot> {
    override fun iterator() = documents.iterator()
}

/** One document; toObject fills the fields of a Kotlin class whose parameters all have defaults. */
class QueryDocumentSnapshot(val id: String, private val data: JSONObject) {
    fun <T> toObject(type: Class<T>): T {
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
