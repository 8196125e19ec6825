/*
 * Runs onPreExecute on the main thread, then doInBackground in the caller's own coroutine context,
 * then stores result and calls onPostExecute back on the main thread.
 */
package com.welrovan.core.utils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun <Params, Progress, Result> CoroutineAsyncTask<Params, Progress, Result>.executeAsync(
    vararg params: Params
) {
    withContext(Dispatchers.Main) {
        // Execute pre execution task
        onPreExecute()
    }
    val finalResult = doInBackground(*params)
    withContext(Dispatchers.Main) {
        // Execute post execution task
        result = finalResult
        onPostExecute(finalResult)
    }
}
