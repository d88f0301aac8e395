package unnamed

import android.util.Log
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/*
 * The request helpers the view models and the service use. A request runs in the given scope;
 * its callbacks run in that scope's context too (BookingLiveData accepts values from any thread).
 */

private const val TAG = "Requests"

/**
 * Runs [request] in [scope]; its result goes to [onSuccess], a failure to [onError] (by default
 * only logged). Cancellation is not reported. Returns the job.
 */
fun <T> launchRequest(
    scope: CoroutineScope,
    request: suspend () -> T,
    onSuccess: (T) -> Unit = {},
    onError: (Throwable) -> Unit = { Log.w(TAG, "request failed", it) }
): Job = scope.launch {
    val result = try {
        request()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        onError(e)
        return@launch
    }
    onSuccess(result)
}

/**
 * Runs [block] and returns its result, or null when it fails (the failure is logged).
 * Cancellation is passed on.
 */
suspend fun <T> networkBoundResource(block: suspend () -> T): T? {
    return try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        Log.w(TAG, "request failed", e)
        null
    }
}

/**
 * Fetches with [fetch], then hands the result to [success] (the place to store it) and after that
 * to [load] (the place to show it). A failure of any step goes to [errorAction].
 */
fun <T> networkBoundResource2(
    scope: CoroutineScope,
    fetch: suspend () -> T,
    load: (T) -> Unit,
    success: suspend (T) -> Unit = {},
    errorAction: (Throwable) -> Unit = { Log.w(TAG, "request failed", it) }
): Job = scope.launch {
    try {
        val result = fetch()
        success(result)
        load(result)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        errorAction(e)
    }
}

/** The entries with a value: a request body without the nulls. */
fun <K, V : Any> HashMap<K, V?>.removeNullEntries(): HashMap<K, V> {
    val map = HashMap<K, V>()
    for ((key, value) in this) if (value != null) map[key] = value
    return map
}
