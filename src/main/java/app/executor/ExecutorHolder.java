/*
 * Extends ExecutorBase and answers the main-thread question by forwarding to its own
 * DefaultExecutor, with a static volatile slot for a shared instance.
 */
package app.executor;

import androidx.lifecycle.ExecutorBase;

/**
 * Holds the shared instance and delegates to a {@link DefaultExecutor}.
 */
public final class ExecutorHolder extends ExecutorBase {
    public static volatile ExecutorHolder instance;

    public final DefaultExecutor executor = new DefaultExecutor();

    /** Returns {@code true} on the UI thread. */
    public final boolean isMainThread() {
        return executor.isMainThread();
    }
}
