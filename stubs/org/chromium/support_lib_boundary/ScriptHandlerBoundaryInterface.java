// Stand-in for the WebView's support-library boundary interface, which no served package holds:
// only the member that the app calls. The installed WebView's glue implements it at run time.
package org.chromium.support_lib_boundary;

public interface ScriptHandlerBoundaryInterface {
    void remove();
}
