// Stand-in for the WebView's support-library boundary interface, which no served package holds:
// only the members that the app calls. The installed WebView's glue implements it at run time.
package org.chromium.support_lib_boundary;

import android.webkit.WebView;

import java.lang.reflect.InvocationHandler;

public interface WebViewProviderFactoryBoundaryInterface {
    String[] getSupportedFeatures();

    /** Returns the glue's handler for a WebViewProviderBoundaryInterface. */
    InvocationHandler createWebView(WebView webView);
}
