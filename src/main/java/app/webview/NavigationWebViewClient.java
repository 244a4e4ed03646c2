/*
 * Controls page loading in the app's WebView. It tracks main-frame failures in
 * MainActivity.loadFailed to show or hide the offline view, injects scripts after each page
 * finishes, and sends links outside the portal host to other apps. onPageStarted clears
 * loadFailed, onReceivedError sets it and onPageFinished reads it, so the flag reflects only
 * errors from the current load.
 */
package app.webview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.lifecycle.ExecutorBase;

import id.ac.synonor.siakad.MainActivity;
import id.ac.synonor.siakad.R;

import java.net.URISyntaxException;

public final class NavigationWebViewClient extends WebViewClient {

    public final MainActivity activity;

    public NavigationWebViewClient(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onPageFinished(WebView webView, String str) {
        MainActivity mainActivity = this.activity;
        // Stops the pull-to-refresh spinner whether the load succeeded or failed.
        mainActivity.swipeRefresh.setRefreshing(false);
        // The offline view is hidden only if no main-frame error occurred since onPageStarted.
        if (!mainActivity.loadFailed) {
            mainActivity.showOffline(false);
        }
        // Writes the cookie store to disk so session cookies persist across app restarts.
        CookieManager.getInstance().flush();
        // Replaces window.print so page print calls go to the SiakadApp JavaScript interface with
        // the document title, or a fixed title when that is empty.
        webView.evaluateJavascript("window.print=function(){SiakadApp.print(document.title||'Campus Portal');};", null);
        // In desktop mode, without document-start script support, a script sets every viewport
        // meta tag to width=1280. It creates the tag if the head has none and keeps correcting
        // tags through a MutationObserver until DOMContentLoaded.
        if (mainActivity.desktopMode && !ExecutorBase.isDocumentStartScriptSupported()) {
            webView.evaluateJavascript("(function(){var c='width=1280';function fix(){var m=document.querySelectorAll('meta[name=viewport]');if(!m.length&&document.head){var n=document.createElement('meta');n.name='viewport';document.head.appendChild(n);m=[n];}for(var i=0;i<m.length;i++){if(m[i].getAttribute('content')!==c)m[i].setAttribute('content',c);}}var o=new MutationObserver(fix);o.observe(document,{childList:true,subtree:true});document.addEventListener('DOMContentLoaded',function(){fix();o.disconnect();});fix();})();", null);
        }
    }

    @Override
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        // Subresource errors are ignored; only a failed main document marks the load as failed.
        if (webResourceRequest.isForMainFrame()) {
            MainActivity mainActivity = this.activity;
            mainActivity.loadFailed = true;
            mainActivity.swipeRefresh.setRefreshing(false);
            mainActivity.showOffline(true);
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        Intent parseUri;
        Uri url = webResourceRequest.getUrl();
        // The portal host is matched case-insensitively, over http or https only. For example, an
        // https link to the portal stays in the WebView, while the same host over another scheme,
        // or any other host, falls through.
        boolean isAppUrl = url != null && "portal.campus.example".equalsIgnoreCase(url.getHost())
                && ("http".equals(url.getScheme()) || "https".equals(url.getScheme()));
        // Pages of the portal itself stay in the WebView
        if (isAppUrl) {
            return false;
        }
        // about: and javascript: URLs return false and are left to the WebView; every other
        // non-portal URL is handed to an activity.
        if (!"about".equals(url.getScheme()) && !"javascript".equals(url.getScheme())) {
            Context context = this.activity;
            try {
                if ("intent".equals(url.getScheme())) {
                    // BROWSABLE plus cleared component and
                    // selector limit page links to activities open to browser launches.
                    parseUri = Intent.parseUri(url.toString(), Intent.URI_INTENT_SCHEME);
                    parseUri.addCategory("android.intent.category.BROWSABLE");
                    parseUri.setComponent(null);
                    parseUri.setSelector(null);
                } else {
                    // Any other scheme, including http links to other hosts, opens through
                    // ACTION_VIEW in whichever app handles it.
                    parseUri = new Intent("android.intent.action.VIEW", url);
                }
                context.startActivity(parseUri);
            } catch (ActivityNotFoundException | URISyntaxException e) {
                // True is still returned so the WebView doesn't try to
                // load the scheme itself.
                Toast.makeText(context, R.string.no_app, Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return false;
    }

    @Override
    public final void onPageStarted(WebView webView, String str, Bitmap bitmap) {
        this.activity.loadFailed = false;
    }
}
