// Stand-in for Huawei HMS's task API (com.huawei.hmf.tasks), which no registry serves.
// A task here is already complete; as with the real one, a listener added to it hears the outcome on the main
// thread, after the work under way there.
package com.huawei.hmf.tasks

import android.os.Handler
import android.os.Looper

fun interface OnSuccessListener<T> {
    fun onSuccess(result: T)
}

fun interface OnFailureListener {
    fun onFailure(e: Exception)
}

class Task<T> internal constructor(private val result: T?, private val exception: Exception?) {

    private val main = Handler(Looper.getMainLooper())

    @Suppress("UNCHECKED_CAST")
    fun addOnSuccessListener(listener: OnSuccessListener<in T>): Task<T> {
        if (exception == null) main.post { listener.onSuccess(result as T) }
        return this
    }

    fun addOnFailureListener(listener: OnFailureListener): Task<T> {
        if (exception != null) main.post { listener.onFailure(exception) }
        return this
    }

    internal companion object {
        fun <T> success(result: T) = Task(result, null)
        fun <T> failure(e: Exception) = Task<T>(null, e)
    }
}
