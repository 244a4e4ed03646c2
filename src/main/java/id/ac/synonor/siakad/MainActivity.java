/*
 * Hosts the portal in one WebView and connects it to helper classes for navigation, file choosing,
 * downloads, printing, back presses and the movable mode button. onCreate sets up the WebView
 * settings, both user-agent strings and cookies, then applies the saved desktop mode before the
 * first page loads. applyDesktopMode is the single place that switches the user agent, viewport
 * script, button icon and saved preference together. Downloads are handed to the system
 * DownloadManager. While a storage permission request is open, the download arguments wait in the
 * pending fields and resume in onRequestPermissionsResult.
 */
package id.ac.synonor.siakad;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.BackNavigationCallback;
import androidx.lifecycle.ExecutorBase;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.webview.ClickHandler;
import app.webview.DownloadHandler;
import app.webview.DraggableTouchListener;
import app.webview.FileChooserChromeClient;
import app.webview.InputContentCommitter;
import app.webview.NavigationWebViewClient;
import app.webview.PrintBridge;

import compat.BaseActivity;
import compat.ScriptHandle;

import java.util.Collections;
import java.util.Set;

import org.chromium.support_lib_boundary.ScriptHandlerBoundaryInterface;

import permission.PermissionHelper;

import reflect.BoundaryCasts;

import splash.SplashInstaller;
import splash.SplashInstaller31;

import webfeature.FactoryHolder;
import webfeature.FeatureCheck;

/**
 * Main Activity hosting the portal in a WebView, with a desktop-mode
 * toggle, offline view and native downloads.
 */
public class MainActivity extends BaseActivity {

    /**
     * Start page, loaded on a fresh launch, when saved state cannot be restored, and by reloadPage
     * when there is no real page to reload.
     */
    private static final String HOME = "http://portal.campus.example/";
    /** Forces a desktop-width viewport meta tag on the document while it loads. */
    private static final String DESKTOP_OBSERVER_SCRIPT =
            "(function(){var c='width=1280';function fix(){"
            + "var m=document.querySelectorAll('meta[name=viewport]');"
            + "if(!m.length&&document.head){"
            + "var n=document.createElement('meta');n.name='viewport';"
            + "document.head.appendChild(n);m=[n];}"
            + "for(var i=0;i<m.length;i++){"
            + "if(m[i].getAttribute('content')!==c)"
            + "m[i].setAttribute('content',c);}}"
            + "var o=new MutationObserver(fix);"
            + "o.observe(document,{childList:true,subtree:true});"
            + "document.addEventListener('DOMContentLoaded',function(){"
            + "fix();o.disconnect();});"
            + "fix();})();";

    public WebView web;
    public SwipeRefreshLayout swipeRefresh;
    public ProgressBar progressBar;
    public View offline;
    public ImageButton mode;
    public SharedPreferences prefs;
    /**
     * Mirrors the desktop preference stored in prefs and is only written by applyDesktopMode.
     */
    public boolean desktopMode;
    /**
     * Both user-agent strings are computed once in onCreate from the WebView's default, and
     * applyDesktopMode chooses between them.
     */
    public String appUserAgent;
    public String desktopUserAgent;
    /**
     * Registered in onCreate with InputContentCommitter as the result callback. Registration
     * happens there because a lifecycle-bound registration must be made before the activity is
     * started.
     */
    public ActivityResultLauncher activityLauncher;
    public long lastEventTime;
    public boolean loadFailed;
    /**
     * Handle of the injected desktop viewport script, removed again
     * when switching back to mobile mode.
     */
    public ScriptHandle documentStartHandle;

    /**
     * The splash installer runs before super.onCreate and setContentView, using the API 31 variant
     * on Android 12 and above.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        (Build.VERSION.SDK_INT >= 31 ? new SplashInstaller31(this) : new SplashInstaller(this)).install();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        web = findViewById(R.id.web);
        swipeRefresh = findViewById(R.id.swipe);
        progressBar = findViewById(R.id.progress);
        offline = findViewById(R.id.offline);

        WebSettings s = web.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setDatabaseEnabled(true);
        s.setLoadWithOverviewMode(true);
        s.setUseWideViewPort(true);
        s.setSupportZoom(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        s.setBuiltInZoomControls(true);
        s.setDisplayZoomControls(false);
        s.setSupportMultipleWindows(false);
        // File and content URLs are blocked, so the page can reach only network resources. With
        // multiple windows off, links that target a new window stay in this WebView.
        s.setAllowFileAccess(false);
        s.setAllowContentAccess(false);
        s.setMediaPlaybackRequiresUserGesture(false);

        // The app UA is the WebView UA plus our tag. The desktop UA drops the
        // Android and mobile tokens so sites see a desktop browser.
        String defaultUserAgent = s.getUserAgentString();
        appUserAgent = defaultUserAgent + " SiakadApp/1.1";
        // Example: "Mozilla/5.0 (Linux; Android 13; X Build/Y; wv) AppleWebKit/N (KHTML, like
        // Gecko) Version/N.N Chrome/N Mobile Safari/N" becomes "Mozilla/5.0 (X11; Linux x86_64)
        // AppleWebKit/N (KHTML, like Gecko) Chrome/N Safari/N" plus the tag. The pattern cannot
        // cross a closing parenthesis, so only the platform group containing Android is rewritten.
        desktopUserAgent = defaultUserAgent
                .replaceAll("\\([^)]*Android[^)]*\\)", "(X11; Linux x86_64)")
                .replace("; wv", "")
                .replace(" Mobile", "")
                // Strip the "Version/X.Y" token the WebView adds to its UA.
                .replaceAll("Version/[0-9.]+ ", "")
                + " SiakadApp/1.1";

        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);
        // Cookies set here also feed downloadFile, which copies them onto download requests, and
        // onPause, which flushes them to storage.
        cm.setAcceptThirdPartyCookies(web, true);

        // PrintBridge is exposed as a global JavaScript object with this name in every loaded
        // page, so its interface methods can be called from page scripts.
        web.addJavascriptInterface(
                new PrintBridge(this), "SiakadApp");

        web.setWebViewClient(new NavigationWebViewClient(this));
        web.setWebChromeClient(new FileChooserChromeClient(this));
        web.setDownloadListener(new DownloadHandler(this));

        swipeRefresh.setColorSchemeResources(
                R.color.green_700, R.color.gold);
        // Separate InputContentCommitter instances answer the can-scroll-up check and handle the
        // pull-to-refresh gesture.
        swipeRefresh.setOnChildScrollUpCallback(
                new InputContentCommitter(this));
        swipeRefresh.setOnRefreshListener(
                new InputContentCommitter(this));

        findViewById(R.id.retry).setOnClickListener(
                new ClickHandler(this, 0));
        ActivityResultContracts.StartActivityForResult resultContract = new ActivityResultContracts.StartActivityForResult();
        InputContentCommitter resultCallback = new InputContentCommitter(this);
        // The counter gives each registration a distinct key. Because the activity is passed as
        // the lifecycle owner, the registry drops the callback when the activity is destroyed.
        String key = "activity_rq#" + nextLocalRequestCode.getAndIncrement();
        activityLauncher = getActivityResultRegistry().register(key, this, resultContract, resultCallback);
        // Back handling is enabled from the start; BackNavigationCallback receives selector 1.
        getOnBackPressedDispatcher().addCallback(this, new BackNavigationCallback(this, true, 1));

        // Desktop-mode is persisted and applied before the first load.
        prefs = getSharedPreferences(
                "siakad",
                Context.MODE_PRIVATE);
        // Mode button: click handler plus a touch listener for dragging.
        mode = findViewById(R.id.mode);
        // The touch slop lets DraggableTouchListener tell a drag of the mode button apart from a
        // tap, and a tap goes to the ClickHandler.
        int touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        mode.setOnClickListener(new ClickHandler(this, 1));
        mode.setOnTouchListener(new DraggableTouchListener(touchSlop));
        // This has to run after prefs and mode are assigned, because applyDesktopMode uses both.
        // Passing false sets the user agent and viewport script before the first request, with no
        // toast and no reload.
        applyDesktopMode(prefs.getBoolean("desktop", false), false);
        // restoreState is only attempted when there is a saved bundle. A null result means nothing
        // was restored, so HOME is loaded instead.
        if (savedInstanceState == null
            || web.restoreState(savedInstanceState) == null) {
            web.loadUrl(HOME);
        }
    }

    // ── UI ─────────────────────────────────────────────────────────────────
    /** Refresh the current page, or go HOME if there is none yet. */
    public final void reloadPage() {
        // The offline overlay is hidden first, so a retry shows the page as it loads.
        showOffline(false);
        String cur = web.getUrl();
        // A missing URL, a data: page or about:blank has no real site behind it, so a fresh load
        // of HOME replaces a plain reload.
        if (cur == null || cur.startsWith("data:") || cur.equals("about:blank")) {
            web.loadUrl(HOME);
        } else {
            web.reload();
        }
    }

    public final void showOffline(boolean on) {
        // The offline view and the mode button are never shown together.
        offline.setVisibility(on ? View.VISIBLE : View.GONE);
        mode.setVisibility(on ? View.GONE : View.VISIBLE);
    }

    /**
     * Turn desktop-site emulation on or off, persist it, and retune
     * the toolbar button. Callers that only restore state before the
     * first load pass {@code reload=false}.
     */
    public final void applyDesktopMode(boolean on, boolean reload) {
        desktopMode = on;
        // apply() writes the preference in the background, so the caller does not wait for
        // storage.
        prefs.edit().putBoolean("desktop", on).apply();
        // A new user agent only affects later requests, which is why user-triggered switches
        // reload the page below.
        web.getSettings().setUserAgentString(
                on ? desktopUserAgent : appUserAgent);

        // Inject the desktop viewport script at document start when the
        // WebView supports it; any previous injection is removed first.
        if (ExecutorBase.isDocumentStartScriptSupported()) {
            // The old script is removed even when turning desktop mode on again, so repeated calls
            // replace the script rather than stacking copies. Turning the mode off leaves no
            // script at all.
            ScriptHandle handle = documentStartHandle;
            if (handle != null) {
                ((ScriptHandlerBoundaryInterface)
                        handle.boundary).remove();
                documentStartHandle = null;
            }
            if (on) {
                // The "*" origin rule runs the script on every page the WebView loads.
                Set allowedOrigins = Collections.singleton("*");
                if (!FeatureCheck.documentStartScript.isSupported()) {
                    throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
                }
                ScriptHandlerBoundaryInterface boundary = (ScriptHandlerBoundaryInterface) BoundaryCasts.cast(
                        ScriptHandlerBoundaryInterface.class,
                        FactoryHolder.factory.createWebView(web)
                                .addDocumentStartJavaScript(
                                        DESKTOP_OBSERVER_SCRIPT,
                                        (String[]) allowedOrigins.toArray(new String[0])));
                // The handle is kept so the next call can remove exactly this script.
                documentStartHandle = new ScriptHandle(boundary);
            }
        }

        // The icon and label show the mode a tap would switch to: a phone while desktop mode is
        // on.
        mode.setImageResource(
                on ? R.drawable.ic_phone : R.drawable.ic_desktop);
        mode.setContentDescription(
                getString(on ? R.string.to_mobile : R.string.to_desktop));
        // Only user toggles pass reload=true, so restoring state at startup shows no toast.
        if (reload) {
            Toast.makeText(this, on ? R.string.desktop_on : R.string.desktop_off,
                    Toast.LENGTH_SHORT).show();
            reloadPage();
        }
    }

    @Override public final void onDestroy() {
        // The null check covers an activity destroyed before onCreate assigned the WebView.
        // Loading is stopped before destroy.
        if (web != null) {
            web.stopLoading();
            web.destroy();
        }
        super.onDestroy();
    }

    @Override public final void onPause() {
        super.onPause();
        // Flushing on pause writes session cookies to storage in case the process is killed while
        // in the background.
        CookieManager.getInstance().flush();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the WebView's back/forward history into the bundle that onCreate later passes to
        // restoreState.
        web.saveState(outState);
    }

    @Override public final void onRequestPermissionsResult(int requestCode,
            String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 7 is the storage permission request issued by downloadFile.
        if (requestCode == 7) {
            // A null pendingUrl means no download is waiting, so a result without a parked
            // download is ignored.
            String url = pendingUrl;
            if (url != null) {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadFile(url, pendingUserAgent,
                            pendingContentDisposition, pendingMimeType);
                } else {
                    Toast.makeText(this, R.string.storage_needed,
                            Toast.LENGTH_LONG).show();
                }
                // Cleared whether the permission was granted or denied, so a later result cannot
                // start the same download again.
                pendingUrl = null;
            }
        }
    }

    public Uri pendingUri;
    public ValueCallback fileChooserCallback;
    /**
     * Arguments of a download held while the storage permission request is open. Only one download
     * can wait: a second one before the result overwrites the first.
     */
    public String pendingUrl, pendingUserAgent, pendingContentDisposition, pendingMimeType;

    /**
     * Validate a WebView download and enqueue it with the system
     * download manager, asking for storage permission first on
     * older Android versions.
     */
    public final void downloadFile(String url, String userAgent, String contentDisposition,
            String mimeType) {
        // isNetworkUrl accepts only http and https, so data:, blob: or null URLs end in the
        // failure toast without any request.
        if (!URLUtil.isNetworkUrl(url)) {
            Toast.makeText(this, R.string.download_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // Only Android 9 (API 28) and below need the storage permission before writing to the
        // public Downloads folder; newer versions go straight to enqueueing.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P
            && PermissionHelper.check(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
            pendingUrl = url;
            pendingUserAgent = userAgent;
            pendingContentDisposition = contentDisposition;
            pendingMimeType = mimeType;
            // Request code 7 is the code onRequestPermissionsResult checks before resuming the
            // parked download.
            PermissionHelper.request(this,
                    new String[] {
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    },
                    7);
            return;
        }
        // Any exception while building or enqueueing the request ends in the same failure toast,
        // and nothing is retried.
        try {
            // Example: a Content-Disposition of attachment; filename="krs.pdf" gives krs.pdf.
            // Without that header, the name is taken from the URL path and the MIME type.
            String filename = URLUtil.guessFileName(url, contentDisposition, mimeType);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            // Forward the WebView's cookies for this URL to the download.
            String cookie = CookieManager.getInstance().getCookie(url);
            if (cookie != null) {
                request.addRequestHeader("Cookie", cookie);
            }
            // The caller's user agent and the session cookie go with the request, so the server
            // sees the same client as the WebView.
            request.addRequestHeader("User-Agent", userAgent);
            request.setMimeType(mimeType);
            request.setTitle(filename);
            request.setNotificationVisibility(
                    DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The guessed file name becomes both the notification title and the file name in the
            // public Downloads directory.
            request.setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS, filename);
            ((DownloadManager)
                    getSystemService(DOWNLOAD_SERVICE))
                            .enqueue(request);
            // enqueue only queues the download, so this toast reports the start; completion
            // appears in the system notification.
            Toast.makeText(this,
                    getString(R.string.downloading, filename),
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this,
                    R.string.download_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
