// The continuation base classes used here are internal to the Kotlin standard library
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl

/**
 * Runs a plain function as a coroutine with an empty context. Label 0 starts the block, 1 takes
 * its resumed result, and 2 means completed.
 */
internal class UninterceptedCoroutine<R, T>(
    completion: Continuation<T>,
    private val block: (R, Continuation<T>) -> Any?,
    private val receiver: R
) : RestrictedContinuationImpl(completion as Continuation<Any?>) {

    private var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (label) {
            0 -> {
                // The label is advanced before the block runs so a resume from inside the call
                // lands in state 1.
                label = 1
                result.getOrThrow() // Rethrow exception if trying to start with exception
                return block.invoke(receiver, this as Continuation<T>)
            }
            1 -> {
                // After this, any further resume throws.
                label = 2
                return result.getOrThrow()
            }
            else -> throw IllegalStateException("This coroutine had already completed")
        }
    }
}
