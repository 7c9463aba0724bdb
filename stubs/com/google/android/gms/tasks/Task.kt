// Stand-in for Google Play services tasks, which the registry does not serve: a result that
// arrives once and is handed to success or failure listeners on their executors.
package com.google.android.gms.tasks

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

fun interface OnSuccessListener<T> {
    fun onSuccess(result: T)
}

fun interface OnFailureListener {
    fun onFailure(e: Exception)
}

open class Task<T> {
    private var done = false
    private var result: T? = null
    private var error: Exception? = null
    private val success = ArrayList<Pair<Executor, OnSuccessListener<in T>>>()
    private val failure = ArrayList<Pair<Executor, OnFailureListener>>()

    /**
     * The real Task cannot be completed directly; it is completed through a TaskCompletionSource,
     * which throws once complete. Here a second call simply overwrites the outcome, and no
     * listener hears of it.
     */
    @Synchronized
    fun setResult(value: T) {
        result = value
        finish()
    }

    @Synchronized
    fun setException(e: Exception) {
        error = e
        finish()
    }

    private fun finish() {
        done = true
        success.forEach { deliver(it) }
        failure.forEach { deliverFailure(it) }
        success.clear()
        failure.clear()
    }

    @Synchronized
    fun addOnSuccessListener(executor: Executor, listener: OnSuccessListener<in T>): Task<T> {
        if (done) deliver(executor to listener) else success.add(executor to listener)
        return this
    }

    fun addOnSuccessListener(listener: OnSuccessListener<in T>) = addOnSuccessListener(TaskExecutors.MAIN_THREAD, listener)

    @Synchronized
    fun addOnFailureListener(listener: OnFailureListener): Task<T> {
        if (done) deliverFailure(TaskExecutors.MAIN_THREAD to listener) else failure.add(TaskExecutors.MAIN_THREAD to listener)
        return this
    }

    @Suppress("UNCHECKED_CAST")
    private fun deliver(entry: Pair<Executor, OnSuccessListener<in T>>) {
        if (error == null) entry.first.execute { entry.second.onSuccess(result as T) }
    }

    private fun deliverFailure(entry: Pair<Executor, OnFailureListener>) {
        error?.let { e -> entry.first.execute { entry.second.onFailure(e) } }
    }
}

/** The executor that runs task listeners on the main thread. */
object TaskExecutors {
    @JvmField
    val MAIN_THREAD = Executor { Handler(Looper.getMainLooper()).post(it) }
}
