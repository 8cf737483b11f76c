/*
 * Runs a Callable as a FutureTask and hands its outcome to one subscribed pair of callbacks, on
 * the main thread by default. The worker calls done() when the task finishes, and subscribe()
 * calls done() itself if the task has already finished, so the result arrives whichever of the two
 * comes first. Both paths hold the same lock, and done() clears the callbacks after use, so each
 * subscription is called at most once.
 */
package app.io;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import kotlin.jvm.internal.Intrinsics;

import nl.galtatia.mrtd.util.Completable;

import common.ErrorHandler;

import common.SuccessHandler;

import kotlin.Unit;

public final class AsyncResultTask<T> extends FutureTask<T> implements Completable<T> {
    /**
     * Each subscribe sets this. It chooses between posting callbacks to the main looper and
     * calling them on the thread that runs done().
     */
    private boolean callOnMainThread;
    private ErrorHandler errorCallback;
    private final Handler mainHandler;
    private SuccessHandler<T> successCallback;

    public AsyncResultTask(Callable<T> callable) {
        super(callable);
        this.callOnMainThread = true;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Passes on the cause, which is the exception the callable threw, and not the
     * ExecutionException that wraps it.
     */
    private static final void deliverError(ErrorHandler errorHandler, ExecutionException e) {
        Intrinsics.checkNotNullParameter(errorHandler, "$errorHandlerTmp");
        Intrinsics.checkNotNullParameter(e, "$e");
        errorHandler.onError(e.getCause());
    }

    private static final void deliverSuccess(SuccessHandler successHandler, Object obj) {
        successHandler.onSuccess(obj);
    }

    @Override // nl.galtatia.mrtd.util.Completable
    public void cancel() {
        // Interrupts the worker if it is running. FutureTask then calls done(), which skips
        // delivery because isCancelled() is true and only clears the callbacks.
        cancel(true);
    }

    @Override // java.util.concurrent.FutureTask
    protected void done() {
        // mainHandler doubles as the lock for the callbacks and flag. This keeps done() on the
        // worker from racing subscribe() on the caller.
        synchronized (this.mainHandler) {
            if (!isCancelled()) {
                try {
                    // The callback is copied to a local so that the posted Runnable still holds it
                    // after the fields are set to null below.
                    final SuccessHandler<T> successHandler = this.successCallback;
                    if (successHandler != null) {
                        // get() does not block here because the task is done. It throws
                        // ExecutionException when the callable threw, which leads to the error
                        // branch. With no success callback, get() is never called, so no error is
                        // delivered either.
                        final T t = get();
                        if (this.callOnMainThread) {
                            this.mainHandler.post(new Runnable() {
                                @Override // java.lang.Runnable
                                public final void run() {
                                    AsyncResultTask.deliverSuccess(successHandler, t);
                                }
                            });
                        } else {
                            successHandler.onSuccess(t);
                        }
                    }
                } catch (InterruptedException unused) {
                } catch (ExecutionException e) {
                    final ErrorHandler errorHandler = this.errorCallback;
                    if (errorHandler != null) {
                        if (this.callOnMainThread) {
                            this.mainHandler.post(new Runnable() {
                                @Override // java.lang.Runnable
                                public final void run() {
                                    AsyncResultTask.deliverError(errorHandler, e);
                                }
                            });
                        } else {
                            errorHandler.onError(e.getCause());
                        }
                    }
                }
            }
            // The callbacks are cleared after any outcome, so a second done() call, for example
            // from the worker after a subscribe that already delivered, finds nothing to call.
            this.successCallback = null;
            this.errorCallback = null;
            Unit unit = Unit.INSTANCE;
        }
    }

    @Override // nl.galtatia.mrtd.util.Completable
    public void subscribe(SuccessHandler<T> successHandler, ErrorHandler errorHandler) {
        Intrinsics.checkNotNullParameter(successHandler, "successHandler");
        Intrinsics.checkNotNullParameter(errorHandler, "errorHandler");
        subscribe(successHandler, errorHandler, true);
    }

    /**
     * z selects main-thread delivery. The callbacks replace any earlier pair. If the task has
     * already finished, done() runs at once so a late subscriber still gets the result.
     */
    public final void subscribe(SuccessHandler<T> successHandler, ErrorHandler errorHandler, boolean z) {
        synchronized (this.mainHandler) {
            this.successCallback = successHandler;
            this.errorCallback = errorHandler;
            this.callOnMainThread = z;
            if (isDone()) {
                done();
            }
            Unit unit = Unit.INSTANCE;
        }
    }
}
