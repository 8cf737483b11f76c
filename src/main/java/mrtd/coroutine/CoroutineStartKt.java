/*
 * Calls a two-argument function directly on the current thread with a receiver value and a
 * completion object, then passes its result or thrown exception onward instead of only returning
 * it. A result equal to c7.b_2.c() is not delivered here.
 */
package mrtd.coroutine;

import b7.d_2;

import b7.g_2;

import d7.h_2;

import app.functions.p_2;

import collection.support.u_2;

import kotlinx.coroutines.internal.a0_2;

import kotlinx.coroutines.internal.v_2;

import s7.t1_2;

import y6.k_2;
import y6.l_2;

public final class CoroutineStartKt {
    public static final <R, T> void startCoroutineUndispatched(p_2<? super R, ? super d_2<? super T>, ? extends Object> binaryFunction, R r, d_2<? super T> completion) {
        Object result;
        d_2 actualCompletion = h_2.a(completion);
        try {
            g_2 context = completion.getContext();
            // The value a0_2.c returns is handed back to a0_2.a in finally, so this restore runs
            // whether the function returns or throws.
            Object oldValue = a0_2.c(context, null);
            try {
                Object obj = ((p_2) u_2.a(binaryFunction, 2)).g(r, actualCompletion);
                result = obj;
            } finally {
                a0_2.a(context, oldValue);
            }
        } catch (Throwable e) {
            k_2.a_2 companion = k_2.a;
            // A thrown exception is wrapped by l_2.a and k_2.a and passed to actualCompletion.k,
            // then the method returns.
            Object obj2 = l_2.a(e);
            actualCompletion.k(k_2.a(obj2));
            return;
        }
        if (result != c7.b_2.c()) {
            k_2.a_2 companion2 = k_2.a;
            actualCompletion.k(k_2.a(result));
        }
    }

    public static final <T, R> Object invokeUndispatched(v_2<? super T> $this$invokeUndispatched, R r, p_2<? super R, ? super d_2<? super T>, ? extends Object> binaryFunction) {
        Object result;
        try {
            Object obj = binaryFunction;
            Object result2 = ((p_2) u_2.a(obj, 2)).g(r, $this$invokeUndispatched);
            result = result2;
        } catch (Throwable e) {
            // Here a throwable is wrapped as an s7.v_2 and sent to X like any result. If X hands
            // back an s7.v_2, its stored throwable is rethrown to the caller.
            Object result3 = new s7.v_2(e, false, 2, null);
            result = result3;
        }
        if (result == c7.b_2.c()) {
            return c7.b_2.c();
        }
        Object sendResult = $this$invokeUndispatched.X(result);
        if (sendResult == t1_2.b) {
            return c7.b_2.c();
        }
        if (sendResult instanceof s7.v_2) {
            throw rethrow(((s7.v_2) sendResult).a);
        }
        return t1_2.h(sendResult);
    }

    // Throws any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
