/*
 * Hands objects built by c7.b_2 from the given function or completion, together with q_2.a wrapped
 * by k_2.a, to e_2. Any throwable raised on the way is passed to a d_2's k method and then
 * rethrown.
 */
package mrtd.coroutine;

import b7.d_2;

import app.functions.p_2;

import kotlinx.coroutines.internal.e_2;

import y6.k_2;
import y6.l_2;
import y6.q_2;

public final class CoroutineSupportKt {
    private static final void resumeWithFailure(d_2<?> $this$resumeWithFailure, Throwable e) {
        k_2.a_2 companion = k_2.a;
        $this$resumeWithFailure.k(k_2.a(l_2.a(e)));
        // Because of erasure the cast in rethrow is unchecked at runtime, so the original
        // throwable, checked or not, reaches the caller unchanged.
        throw rethrow(e);
    }

    /**
     * Failures while starting go to fatal, not to completion.
     */
    public static final void startCancellable(d_2<? super q_2> completion, d_2<?> fatal) {
        try {
            d_2 cont = c7.b_2.b(completion);
            k_2.a_2 companion = k_2.a;
            e_2.c(cont, k_2.a(q_2.a), null, 2, null);
        } catch (Throwable e) {
            resumeWithFailure(fatal, e);
        }
    }

    public static final <R, T> void startCancellableWithReceiver(p_2<? super R, ? super d_2<? super T>, ? extends Object> binaryFunction, R r, d_2<? super T> completion, j7.l_2<? super Throwable, q_2> unaryFunction) {
        try {
            d_2 cont = c7.b_2.b(c7.b_2.a(binaryFunction, r, completion));
            k_2.a_2 companion = k_2.a;
            e_2.b(cont, k_2.a(q_2.a), unaryFunction);
        } catch (Throwable e) {
            resumeWithFailure(completion, e);
        }
    }

    /**
     * Only bit value 4 of i2 is tested: i2 = 4 forwards null as unaryFunction, while i2 = 0
     * forwards the function passed in.
     */
    public static /* synthetic */ void startCancellableWithReceiver$default(p_2 binaryFunction, Object obj, d_2 continuation, j7.l_2 unaryFunction, int i2, Object obj2) {
        if ((i2 & 4) != 0) {
            unaryFunction = null;
        }
        startCancellableWithReceiver(binaryFunction, obj, continuation, unaryFunction);
    }

    // Throws any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
