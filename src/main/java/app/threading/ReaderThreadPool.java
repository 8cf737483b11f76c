/*
 * A process-wide singleton that pairs a fixed-size background thread pool with a main-thread
 * executor. Companion.getOrCreate builds it once using double-checked locking on the class. The
 * volatile instance field makes the fully built object visible to threads that skip the lock. The
 * keep-alive argument only matters on the first call, and later calls return the existing pool.
 */
package app.threading;

import android.os.Process;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ReaderThreadPool {
    private final ThreadPoolExecutor threadPool;
    private final Executor mainExecutor;
    private static final int processorCount = Runtime.getRuntime().availableProcessors();
    private static volatile ReaderThreadPool instance;
    public static final Companion Companion = new Companion();

    private ReaderThreadPool(long threadKeepAliveTimeMs) {
        final PriorityThreadFactory priorityThreadFactory = new PriorityThreadFactory(Process.THREAD_PRIORITY_BACKGROUND);
        // Core and maximum sizes are both twice the processor count, and the queue is unbounded,
        // so extra tasks wait instead of adding threads. For example, 4 processors give 8 threads.
        // Keep-alive affects core threads only if core timeout is enabled.
        threadPool = new ThreadPoolExecutor(
                processorCount * 2,
                processorCount * 2,
                threadKeepAliveTimeMs,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>(),
                priorityThreadFactory);
        mainExecutor = new MainThreadExecutor();
    }

    public ThreadPoolExecutor getThreadPool() {
        return threadPool;
    }

    public Executor getMainExecutor(){
        return mainExecutor;
    }

    public static final class Companion {
        public final ReaderThreadPool getOrCreate(long threadKeepAliveTimeMs){
            // Reads the volatile field once into a local, so the fast path needs no lock.
            ReaderThreadPool instance = ReaderThreadPool.instance;
            if(instance == null){
                synchronized (ReaderThreadPool.class){
                    // Checks again under the lock, because another thread may have created the
                    // instance after the first check.
                    instance = ReaderThreadPool.instance;
                    if(instance == null){
                        instance = new ReaderThreadPool(threadKeepAliveTimeMs);
                        ReaderThreadPool.instance = instance;
                    }
                }
            }
            return instance;
        }

        private Companion() {}
    }

}
