/*
 * Loads the glue once into the static factory, then serves its feature names and per-WebView
 * providers. loadGlue calls a static factory method inside the WebView's package by reflection,
 * and BoundaryCasts wraps the result as the factory boundary interface.
 */
package webfeature;

import android.os.Build;
import android.webkit.WebView;

import java.lang.reflect.InvocationHandler;

import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;

import reflect.BoundaryCasts;

/**
 * Reaches the support-library glue of the installed WebView through the WebView's class loader.
 * Where there is no glue, it offers no feature.
 */
public final class FactoryHolder {
    /**
     * Initialized together with the class, so the reflective lookup runs at most once per class
     * loader.
     */
    public static final FactoryHolder factory = new FactoryHolder(loadGlue());

    public final WebViewProviderFactoryBoundaryInterface boundary;
    public final String[] supportedFeatures;

    public FactoryHolder(InvocationHandler glue) {
        this.boundary = (WebViewProviderFactoryBoundaryInterface) BoundaryCasts.cast(
                WebViewProviderFactoryBoundaryInterface.class, glue);
        // With no glue the list is empty, so every feature check returns false instead of
        // throwing.
        this.supportedFeatures = boundary == null ? new String[0] : boundary.getSupportedFeatures();
    }

    public static InvocationHandler loadGlue() {
        // WebView.getWebViewClassLoader exists only from API 28.
        if (Build.VERSION.SDK_INT < 28) {
            return null;
        }
        try {
            // Passing false loads the class without running its static initializer yet.
            Class<?> util = Class.forName("org.chromium.support_lib_glue.SupportLibReflectionUtil",
                    false, WebView.getWebViewClassLoader());
            return (InvocationHandler) util.getDeclaredMethod("createWebViewProviderFactory").invoke(null);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            return null;
        }
    }

    public final WebViewProviderBoundaryInterface createWebView(WebView webView) {
        // Needs glue: when boundary is null, this throws NullPointerException.
        return (WebViewProviderBoundaryInterface) BoundaryCasts.cast(
                WebViewProviderBoundaryInterface.class, boundary.createWebView(webView));
    }
}
