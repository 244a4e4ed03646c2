/*
 * Exposes print(title) to page JavaScript. The call arrives off the UI thread, so it posts a
 * DispatchRunnable built from this bridge, the value 2 and the title to the activity's UI thread.
 */
package app.webview;

import android.webkit.JavascriptInterface;

import support.DispatchRunnable;

import id.ac.synonor.siakad.MainActivity;

public final class PrintBridge {

    public final MainActivity activity;

    public PrintBridge(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @JavascriptInterface
    public void print(String title) {
        this.activity.runOnUiThread(new DispatchRunnable(this, 2, title));
    }
}
