package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

internal class CoroutineLiveData<T>(
    context: CoroutineContext,
    timeoutInMs: Long,
    block: suspend qg<T>.() -> Unit
) : sg<T>() {
    private var blockRunner: tf<T>? = null
    private var emittedSource: zf? = null

    /**
     * A supervisor job keeps a failed child from cancelling the context's own job, while
     * cancelling that parent still cancels the block.
     */
    init {
        val supervisorJob = SupervisorJob(context[Job])
        // the block runs on the immediate main dispatcher, within the given context,
        // under a supervisor job that is a child of the context's job
        val currentContext = Dispatchers.Main.immediate
            .plus(context)
            .plus(supervisorJob)
        blockRunner = tf(this, block, timeoutInMs,
            CoroutineScope(currentContext)) {
            // The runner clears itself when done, so later onActive calls have nothing to start.
            blockRunner = null
        }
    }

    /**
     * Drops any previously emitted source before a new one replaces it.
     */
    internal suspend fun clearSource() {
        emittedSource?.a()
        emittedSource = null
    }

    override fun onActive() {
        super.onActive()
        blockRunner?.h()
    }

    override fun onInactive() {
        super.onInactive()
        blockRunner?.g()
    }
}
