/*
 * Runs each task on the Android main thread by posting it to a Handler bound to the main looper,
 * so execute returns without waiting.
 */
package app.threading;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class MainThreadExecutor implements Executor {
    private final Handler handler;

    public void execute(Runnable runnable) {
        handler.post(runnable);
    }

    public MainThreadExecutor() {
        this.handler = new Handler(Looper.getMainLooper());
    }
}
