/*
 * Each call makes a new scope with no parent and launches into it, so the returned Job is the only
 * handle for cancelling the work.
 */
package com.welrovan.core.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Starts work on the main thread, on the IO pool, or on the IO pool with its result handed to the
 * main thread.
 */
object Coroutines {
    fun main(work: suspend () -> Unit): Job = CoroutineScope(Dispatchers.Main).launch { work() }

    fun io(work: suspend () -> Unit): Job = CoroutineScope(Dispatchers.IO).launch { work() }

    fun <T> ioThenMain(work: suspend () -> T, callback: (T) -> Unit): Job =
        CoroutineScope(Dispatchers.Main).launch {
            // withContext runs work on the IO pool and resumes on the main thread with its value;
            // if work throws, callback is not called.
            callback(withContext(Dispatchers.IO) { work() })
        }
}
