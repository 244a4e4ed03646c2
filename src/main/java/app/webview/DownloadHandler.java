/*
 * Hands each WebView download request to MainActivity.downloadFile with its URL, user agent,
 * content disposition and MIME type; the reported content length is not passed on.
 */
package app.webview;

import android.webkit.DownloadListener;

import id.ac.synonor.siakad.MainActivity;

public final class DownloadHandler implements DownloadListener {

    public final MainActivity activity;

    public DownloadHandler(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        MainActivity mainActivity = this.activity;
        mainActivity.downloadFile(url, userAgent, contentDisposition, mimeType);
    }
}
