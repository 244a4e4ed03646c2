// Stand-in for the WebView's support-library boundary interface, which no served package holds:
// only the member that the app calls. The installed WebView's glue implements it at run time.
package org.chromium.support_lib_boundary;

import java.lang.reflect.InvocationHandler;

public interface WebViewProviderBoundaryInterface {
    /** Returns the glue's handler for a ScriptHandlerBoundaryInterface. */
    InvocationHandler addDocumentStartJavaScript(String script, String[] allowedOriginRules);
}
