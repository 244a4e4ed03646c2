/*
 * Reports whether the calling thread is Android's main thread by comparing it with the thread of
 * the main Looper. The constructor also builds a four-thread pool with WorkerThreadFactory.
 */
package app.executor;

import android.os.Looper;

import androidx.lifecycle.ExecutorBase;

import java.util.concurrent.Executors;

/**
 * Executor that creates a fixed thread pool and checks for the main thread.
 */
public final class DefaultExecutor extends ExecutorBase {
    /** Lock object. */
    public final Object lock = new Object();

    /** Construct. */
    public DefaultExecutor() {
        final int nthreads = 4;
        Executors.newFixedThreadPool(
                nthreads, new WorkerThreadFactory());
    }

    /** Returns {@code true} on the UI thread. */
    public final boolean isMainThread() {
        // This is an identity check against the main Looper's thread, so it gives the right answer
        // whichever thread calls it.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
