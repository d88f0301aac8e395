package unnamed

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Runs request in this scope and hands its result to onSuccess, or its failure to onError
 * (which by default only logs it). Returns the job so a caller can tell whether it still runs.
 */
fun <T> CoroutineScope.launchRequest(
    request: suspend () -> T,
    onSuccess: (T) -> Unit = {},
    onError: (Throwable) -> Unit = { Log.w("launchRequest", "request failed", it) }
): Job = launch {
    val result = try {
        request()
    } catch (e: Throwable) {
        if (e is kotlinx.coroutines.CancellationException) throw e
        onError(e)
        return@launch
    }
    onSuccess(result)
}
