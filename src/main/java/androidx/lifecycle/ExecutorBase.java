/*
 * Subclasses answer whether the caller is on the UI thread; the static query asks FeatureCheck,
 * which reads the WebView glue's feature list, whether document-start scripts are available.
 */
package androidx.lifecycle;

import webfeature.FeatureCheck;

/**
 * Base of the executors, which tell whether the caller runs on the UI thread.
 */
public abstract class ExecutorBase {
    /** Returns {@code true} on the UI thread. */
    public abstract boolean isMainThread();

    /** Whether the installed WebView can inject scripts at document start. */
    public static boolean isDocumentStartScriptSupported() {
        return FeatureCheck.documentStartScript.isSupported();
    }
}
