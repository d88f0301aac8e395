/*
 * Emits values into a CoroutineLiveData: each emit clears the target's source, then sets its
 * value.
 */
package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

internal class LiveDataScopeImpl<T>(
    var target: CoroutineLiveData<T>,
    context: CoroutineContext,
) : LiveDataScope<T> {

    /**
     * The main dispatcher replaces any dispatcher in the given context.
     */
    private val context: CoroutineContext = context + Dispatchers.Main.immediate

    override suspend fun emit(value: T) {
        return withContext(context) {
            target.clearSource()
            target.value = value
        }
    }
}
