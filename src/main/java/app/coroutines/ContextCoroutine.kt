// The continuation base classes used here are internal to the Kotlin standard library
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Same state machine as UninterceptedCoroutine, but it keeps the given context, so interception
 * through that context is available.
 */
internal class ContextCoroutine<R, T>(
    completion: Continuation<T>,
    context: CoroutineContext,
    private val block: (R, Continuation<T>) -> Any?,
    private val receiver: R
) : ContinuationImpl(completion as Continuation<Any?>, context) {

    private var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (label) {
            0 -> {
                // The label is advanced before the call so a resume during it reaches state 1, not
                // a second start.
                label = 1
                result.getOrThrow() // Rethrow exception if trying to start with exception
                return block.invoke(receiver, this as Continuation<T>)
            }
            1 -> {
                // State 2 is terminal, and any later resume throws.
                label = 2
                return result.getOrThrow()
            }
            else -> throw IllegalStateException("This coroutine had already completed")
        }
    }
}
