// Replacement for Firebase Storage (see com.google.firebase.LocalFirebase), under the names the
// app calls: d_2 is FirebaseStorage, g a reference, c a file download task, b_2 its progress
// snapshot, n_2.a the download executor, l_2 a success listener that calls a function.
package com.google.firebase.storage

import android.net.Uri
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.firebase.LocalFirebase
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class d_2 private constructor() {
    /** The root reference. */
    fun c() = g("")

    companion object {
        private val instance = d_2()

        @JvmStatic
        fun a() = instance
    }
}

class g(val path: String) {
    /** The child at a relative path. */
    fun a(child: String) = g(if (path.isEmpty()) child else "$path/$child")
}

fun interface OnProgressListener<T> {
    fun onProgress(snapshot: T)
}

/** Listeners of one kind; a(listener, executor) adds one, run on the main thread when executor is null. */
class ListenerSet<L>(private val task: c, private val call: (L, b_2) -> Unit) {
    private val listeners = ArrayList<Pair<Executor, L>>()

    @Synchronized
    fun a(listener: L, executor: Executor?): ListenerSet<L> {
        val entry = (executor ?: Task.MAIN) to listener
        listeners.add(entry)
        task.replay(this) { snapshot -> entry.first.execute { call(entry.second, snapshot) } }
        return this
    }

    @Synchronized
    internal fun fire(snapshot: b_2) = listeners.forEach { (executor, listener) -> executor.execute { call(listener, snapshot) } }
}

/** State of a download: b bytes written of c.n. */
class b_2(@JvmField val c: c, @JvmField val b: Long, @JvmField val error: Exception?)

/** Downloads the stored file at ref to the local file uri. */
class c(private val ref: g, private val destination: Uri) {
    @JvmField
    var n = -1L
    private var state = 0
    private var last: b_2? = null
    private var endedWith: ListenerSet<*>? = null

    @JvmField
    val b = ListenerSet<OnSuccessListener<Any?>>(this) { l, s -> l.onSuccess(s) }
    @JvmField
    val c = ListenerSet<OnFailureListener>(this) { l, s -> l.onFailure(s.error!!) }
    @JvmField
    val f_2 = ListenerSet<OnProgressListener<b_2>>(this) { l, s -> l.onProgress(s) }

    /** Moves to the queued state (2) once; false when it already left the initial state. */
    @Synchronized
    fun v(newState: Int): Boolean {
        if (state != 0) return false
        state = newState
        return true
    }

    /** A listener added after the end still hears of it, if the end was of its kind. */
    @Synchronized
    internal fun replay(set: ListenerSet<*>, deliver: (b_2) -> Unit) {
        if (endedWith === set) deliver(last!!)
    }

    /** Copies the file, reporting progress, then success or failure. */
    fun run() {
        val target = File(destination.path!!)
        try {
            val source = File(LocalFirebase.root(), "storage/${ref.path}")
            if (!source.isFile) throw IOException("Object does not exist at location ${ref.path}")
            n = source.length()
            var written = 0L
            source.inputStream().use { input ->
                FileOutputStream(target).use { output ->
                    val buffer = ByteArray(64 * 1024)
                    while (true) {
                        val count = input.read(buffer)
                        if (count < 0) break
                        output.write(buffer, 0, count)
                        written += count
                        f_2.fire(b_2(this, written, null))
                    }
                }
            }
            end(b_2(this, written, null), b)
        } catch (e: Exception) {
            target.delete()
            end(b_2(this, 0, e), c)
        }
    }

    private fun end(snapshot: b_2, listeners: ListenerSet<*>) {
        synchronized(this) {
            last = snapshot
            endedWith = listeners
        }
        listeners.fire(snapshot)
    }
}

object n_2 {
    @JvmField
    val a: Executor = Executors.newSingleThreadExecutor()
}

class l_2(private val target: Any, private val kind: Int) : OnSuccessListener<Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun onSuccess(result: Any?) {
        (target as (Any?) -> Any?).invoke(result)
    }
}
