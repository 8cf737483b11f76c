// The continuation base classes used here are internal to the Kotlin standard library
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

/**
 * Binds receiver to a suspending function now, but nothing runs until the returned continuation is
 * resumed, and no interceptor is applied.
 */
public fun <R, T> ((R, Continuation<T>) -> Any?).createCoroutineUnintercepted(receiver: R, completion: Continuation<T>): Continuation<Unit> {
    // The completion returned by the creation probe is used from here on, so debug probes see this
    // coroutine.
    val probeCompletion = probeCoroutineCreated(completion)
    return if (this is BaseContinuationImpl) {
        // A compiled suspend lambda already extends BaseContinuationImpl, so its own create builds
        // a fresh state machine for receiver.
        create(receiver, probeCompletion)
    } else {
        val context = probeCompletion.context
        // Any other function is wrapped: an empty context fits the restricted base, while
        // ContextCoroutine keeps a real context for interceptor lookup.
        if (context === EmptyCoroutineContext) UninterceptedCoroutine(probeCompletion, this, receiver) as Continuation<Unit> else
            ContextCoroutine(probeCompletion, context, this, receiver) as Continuation<Unit>
    }
}

/**
 * Only a ContinuationImpl can look up an interceptor; any other continuation comes back unchanged.
 */
public fun <T> Continuation<T>.intercepted(): Continuation<T> =
    ((this as? ContinuationImpl)?.intercepted() ?: this) as Continuation<T>
