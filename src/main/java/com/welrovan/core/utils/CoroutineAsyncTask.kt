/*
 * Subclasses override the hooks, and publishProgress posts each update to the main thread, where
 * the value of result decides whether onProgressUpdate still runs.
 */
package com.welrovan.core.utils

import kotlinx.coroutines.runBlocking

/**
 * AsyncTask in coroutines: execute runs the task to its end on the calling background thread
 * (pre and post steps on the main thread, see executeAsync), so result is set when it returns.
 */
abstract class CoroutineAsyncTask<Params, Progress, Result> {
    /**
     * Stays null while the task runs; publishProgress treats any non-null value as the end of the
     * task and drops updates from then on.
     */
    var result: Result? = null

    open fun onPreExecute() {}

    abstract fun doInBackground(vararg params: Params): Result

    open fun onProgressUpdate(vararg values: Progress?) {}

    open fun onPostExecute(result: Result) {}

    // An update that reaches the main thread after onPostExecute is dropped, so it cannot
    // overwrite what the post step showed.
    fun publishProgress(vararg values: Progress) {
        Coroutines.main { if (result == null) onProgressUpdate(*values) }
    }

    fun execute(vararg params: Params) {
        runBlocking { executeAsync(*params) }
    }
}
