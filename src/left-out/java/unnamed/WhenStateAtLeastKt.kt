/*
 * Runs a suspending block on the main thread through a pausing dispatcher whose queue a
 * LifecycleController drives, comparing the lifecycle's state with a minimum; the controller is
 * finished afterwards whether the block returns or throws.
 */
package unnamed

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleController
import androidx.lifecycle.PausingDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

public suspend fun <T> Lifecycle.whenCreated(block: suspend CoroutineScope.() -> T): T {
    return whenStateAtLeast(Lifecycle.State.CREATED, block)
}

public suspend fun <T> Lifecycle.whenStateAtLeast(
    minState: Lifecycle.State,
    block: suspend CoroutineScope.() -> T
): T = withContext(Dispatchers.Main.immediate) {
    // The controller is handed this Job, so a context without one fails here with
    // IllegalStateException.
    val job = checkNotNull(coroutineContext[Job]) {
        "when[State] methods should have a parent job"
    }
    val dispatcher = PausingDispatcher()
    val controller = LifecycleController(this@whenStateAtLeast, minState, dispatcher.dispatchQueue, job)
    try {
        withContext(dispatcher) {
            block()
        }
    } finally {
        // Runs on success, exception or cancellation, so the controller stops its work.
        controller.finish()
    }
}
