/*
 * Makes threads whose task first sets its own thread priority to the configured value and then
 * runs the submitted runnable. If setting the priority fails, the error is logged and the runnable
 * still runs. Companion has no members and cannot be built from outside.
 */
package app.threading;

import android.os.Process;
import android.util.Log;

import java.util.concurrent.ThreadFactory;

public final class PriorityThreadFactory implements ThreadFactory {

    public static final Companion Companion = new Companion();
    private final int priority;
    public static final class Companion {

        private Companion() {}
    }

    private static final void runWithPriority(PriorityThreadFactory this$0, Runnable runnable){
        try {
            // The one-argument setThreadPriority changes the calling thread. It is therefore
            // called inside the new thread, not in newThread.
            Process.setThreadPriority(this$0.priority);
        }catch (Throwable t){
            // A null exception message is logged as an empty string.
            Log.e("ReadThreadFactory",
                    t.getMessage() == null ? "" : t.getMessage(),
                    t);
        }
        runnable.run();
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Runnable runnableWrapper = () -> {
            PriorityThreadFactory.runWithPriority(PriorityThreadFactory.this,runnable);
        };
        return new Thread(runnableWrapper);
    }

    public PriorityThreadFactory(int priority){
        this.priority = priority;
    }

}
