package androidx.lifecycle;

import webfeature.FeatureCheck;

/**
 * Base of the executors, which tell whether the caller runs on the UI thread.
 */
public abstract class l0_2 {
    /** Returns {@code true} on the UI thread. */
    public abstract boolean K();

    /** Whether the installed WebView can inject scripts at document start. */
    public static boolean x() {
        return FeatureCheck.documentStartScript.isSupported();
    }
}
