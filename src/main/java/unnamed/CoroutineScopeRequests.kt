package unnamed

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * [launchRequest] in this scope, for callers that write it as an extension. Returns the job so a
 * caller can tell whether it still runs.
 */
fun <T> CoroutineScope.launchRequest(
    request: suspend () -> T,
    onSuccess: (T) -> Unit = {},
    onError: (Throwable) -> Unit = { Log.w("launchRequest", "request failed", it) }
): Job = launchRequest(this, request, onSuccess, onError)
