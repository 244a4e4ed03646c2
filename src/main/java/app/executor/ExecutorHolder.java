package app.executor;

import androidx.lifecycle.l0_2;

/**
 * Holds the shared instance and delegates to a {@link DefaultExecutor}.
 */
public final class ExecutorHolder extends l0_2 {
    public static volatile ExecutorHolder instance;

    public final DefaultExecutor executor = new DefaultExecutor();

    /** Returns {@code true} on the UI thread. */
    public final boolean K() {
        return executor.K();
    }
}
