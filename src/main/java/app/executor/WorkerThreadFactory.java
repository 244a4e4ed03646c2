/*
 * Names each thread worker-0, worker-1 and so on from an atomic counter, so threads made by
 * concurrent calls never share a number.
 */
package app.executor;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the pool's worker threads, numbered in the order they start.
 */
public final class WorkerThreadFactory implements ThreadFactory {
    public final AtomicInteger count = new AtomicInteger();

    @Override
    public final Thread newThread(Runnable runnable) {
        return new Thread(runnable, "worker-" + count.getAndIncrement());
    }
}
