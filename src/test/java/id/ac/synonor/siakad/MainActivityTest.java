/*
 * Robolectric tests of MainActivity's observable behavior: the home page and WebView setup at
 * launch, the progress bar, pull-to-refresh, the offline view, link routing, the desktop-mode
 * toggle and its saved flag, dragging the mode button, back navigation, and state across
 * recreation. Each test starts from a freshly set-up activity and calls the WebView clients'
 * callbacks directly, because Robolectric's WebView does not load pages. Assertions read the
 * shadow WebView, the latest toast and the queue of started activities.
 */
package id.ac.synonor.siakad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.RoboCookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.webview.DownloadHandler;
import app.webview.FileChooserChromeClient;
import app.webview.NavigationWebViewClient;
import app.webview.PrintBridge;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCookieManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The URL that MainActivity opens at launch and returns to when refreshing from a blank page.
     */
    static final String HOME = "http://portal.campus.example/";

    ActivityController<MainActivity> controller;
    MainActivity activity;
    ShadowWebView web;
    WebViewClient client;

    @Before
    public void launch() {
        // setup runs create through resume and visible, so the WebView is fully configured before
        // each test.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        web = shadowOf(activity.web);
        client = web.getWebViewClient();
    }

    @Test
    public void launchOpensTheHomePortalInTheAppTheme() {
        assertEquals(HOME, activity.web.getUrl());
        // Confirms the launch theme was swapped for the app theme by reading Activity's private
        // theme field.
        assertEquals(R.style.Theme_Siakad, (int) ReflectionHelpers.getField(activity, "mThemeResource"));
        WebSettings settings = activity.web.getSettings();
        assertTrue(settings.getJavaScriptEnabled() && settings.getDomStorageEnabled() && settings.supportZoom());
        // Only the suffix of the user agent is compared: the mobile browser part followed by the
        // app tag.
        assertTrue(settings.getUserAgentString().endsWith("Mobile Safari/534.30 SiakadApp/1.1"));
        assertTrue(CookieManager.getInstance().acceptCookie());
        assertTrue(web.getJavascriptInterface("SiakadApp") instanceof PrintBridge);
        assertTrue(client instanceof NavigationWebViewClient);
        assertTrue(web.getWebChromeClient() instanceof FileChooserChromeClient);
        assertTrue(web.getDownloadListener() instanceof DownloadHandler);
        assertEquals(View.GONE, activity.offline.getVisibility());
        assertEquals(View.VISIBLE, activity.mode.getVisibility());
    }

    @Test
    public void progressBarFollowsThePageAndHidesAt100() {
        // Progress below 100 shows the bar at that value, and 100 hides it.
        web.getWebChromeClient().onProgressChanged(activity.web, 40);
        assertEquals(40, activity.progressBar.getProgress());
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        web.getWebChromeClient().onProgressChanged(activity.web, 100);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }

    @Test
    public void pullToRefreshReloadsFromTheTopOnly() {
        SwipeRefreshLayout swipe = activity.swipeRefresh;
        // The refresh listener is private in SwipeRefreshLayout, so the test reads it by
        // reflection.
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(swipe, "mListener");
        // At scroll 0 the child cannot scroll up, so a pull starts a refresh.
        assertFalse(swipe.canChildScrollUp());
        listener.onRefresh();
        // On a normal page, a refresh reloads that page in place.
        assertEquals(1, web.getReloadInvocations());
        activity.web.loadUrl("about:blank");
        // On about:blank, a refresh loads the home URL instead of reloading.
        listener.onRefresh();
        assertEquals(HOME, activity.web.getUrl());

        // Once the WebView is scrolled down, the layout lets it scroll instead of refreshing.
        activity.web.setScrollY(300);
        assertTrue(swipe.canChildScrollUp());
        swipe.setRefreshing(true);
        // Finishing a page load clears the refresh spinner.
        client.onPageFinished(activity.web, HOME);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void mainFrameErrorShowsTheOfflineViewUntilRetry() {
        client.onPageStarted(activity.web, HOME, null);
        // An error in a subresource, here an image, leaves the offline view hidden.
        client.onReceivedError(activity.web, request(HOME + "logo.png", false), null);
        assertEquals(View.GONE, activity.offline.getVisibility());

        activity.swipeRefresh.setRefreshing(true);
        // A main-frame error marks the load as failed, and when the load finishes the offline view
        // appears, the mode button hides and the spinner stops.
        client.onReceivedError(activity.web, request(HOME, true), null);
        client.onPageFinished(activity.web, HOME);
        assertEquals(View.VISIBLE, activity.offline.getVisibility());
        assertEquals(View.GONE, activity.mode.getVisibility());
        assertFalse(activity.swipeRefresh.isRefreshing());

        // Retry reloads the page and hides the offline view at once.
        activity.findViewById(R.id.retry).performClick();
        assertEquals(1, web.getReloadInvocations());
        assertEquals(View.GONE, activity.offline.getVisibility());
        assertEquals(View.VISIBLE, activity.mode.getVisibility());
        // A fresh onPageStarted clears the earlier error, so only the outcome of the last load
        // decides the view.
        client.onPageStarted(activity.web, HOME, null);
        client.onReceivedError(activity.web, request(HOME, true), null);
        client.onPageStarted(activity.web, HOME, null);
        client.onPageFinished(activity.web, HOME);
        assertEquals(View.GONE, activity.offline.getVisibility());
    }

    @Test
    public void portalLinksStayAndOthersOpenInAnotherApp() {
        // The host comparison ignores case, so this portal URL stays in the WebView.
        assertFalse(client.shouldOverrideUrlLoading(activity.web, request("https://PORTAL.Campus.example/krs", true)));
        // about: and javascript: URLs are also left to the WebView.
        assertFalse(client.shouldOverrideUrlLoading(activity.web, request("about:blank", true)));
        assertFalse(client.shouldOverrideUrlLoading(activity.web, request("javascript:void(0)", true)));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A URL with the same host but another scheme goes out as ACTION_VIEW.
        assertTrue(client.shouldOverrideUrlLoading(activity.web, request("ftp://portal.campus.example/a", true)));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("ftp://portal.campus.example/a"), view.getData());

        // intent: URLs are parsed, made browsable and stripped of their explicit component before
        // being started.
        assertTrue(client.shouldOverrideUrlLoading(activity.web, request(
                "intent://scan/#Intent;scheme=zxing;component=com.example/.Scan;end", true)));
        Intent parsed = shadowOf(activity).getNextStartedActivity();
        assertTrue(parsed.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertNull(parsed.getComponent());
        assertEquals("zxing", parsed.getScheme());
    }

    @Test
    public void linkThatNoAppOpensShowsAToastAndStays() {
        // checkActivities makes startActivity throw when nothing resolves the intent.
        shadowOf(activity.getApplication()).checkActivities(true);
        // The link is still reported as handled, and a toast says that no app can open it.
        assertTrue(client.shouldOverrideUrlLoading(activity.web, request("mailto:tu@campus.example", true)));
        assertEquals(activity.getString(R.string.no_app), ShadowToast.getTextOfLatestToast());
        assertEquals(HOME, activity.web.getUrl());
    }

    @Test
    public void modeButtonTogglesTheDesktopSiteAndIsRemembered() {
        // A click switches to the desktop user agent, swaps the icon and description, shows a
        // toast and reloads.
        activity.mode.performClick();
        String agent = activity.web.getSettings().getUserAgentString();
        assertEquals("Mozilla/5.0 (X11; Linux x86_64) AppleWebkit/534.30 (KHTML, like Gecko) Safari/534.30 SiakadApp/1.1", agent);
        assertEquals(activity.getString(R.string.to_mobile), activity.mode.getContentDescription());
        assertEquals(R.drawable.ic_phone, shadowOf(activity.mode.getDrawable()).getCreatedFromResId());
        assertEquals(activity.getString(R.string.desktop_on), ShadowToast.getTextOfLatestToast());
        assertEquals(1, web.getReloadInvocations());
        // When a page finishes in desktop mode, the client runs a script that sets a 1280-wide
        // viewport.
        client.onPageFinished(activity.web, HOME);
        assertTrue(web.getLastEvaluatedJavascript().contains("width=1280"));

        // A second activity reads the saved flag from shared preferences and starts in desktop
        // mode.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(next.desktopMode);
        assertEquals(agent, next.web.getSettings().getUserAgentString());
        next.mode.performClick();
        // Back in mobile mode, the user agent again contains the Android 4.0.3 mobile string.
        assertTrue(next.web.getSettings().getUserAgentString().contains("Android 4.0.3"));
        assertEquals(R.drawable.ic_desktop, shadowOf(next.mode.getDrawable()).getCreatedFromResId());
        assertEquals(activity.getString(R.string.desktop_off), ShadowToast.getTextOfLatestToast());
        shadowOf(next.web).getWebViewClient().onPageFinished(next.web, HOME);
        // Mobile mode no longer injects the wide viewport.
        assertFalse(shadowOf(next.web).getLastEvaluatedJavascript().contains("width=1280"));
        // The last toggle is saved as false under the desktop key.
        Map<String, ?> prefs = activity.getSharedPreferences("siakad", 0).getAll();
        assertEquals(false, prefs.get("desktop"));
    }

    @Test
    public void modeButtonDragsInsideItsParentAndClicksOnATap() {
        View mode = activity.mode;
        View parent = (View) mode.getParent();
        // A drag far outside the parent clamps the button to the parent's left and bottom edges,
        // and it does not count as a click.
        touch(mode, MotionEvent.ACTION_DOWN, 100, 100);
        touch(mode, MotionEvent.ACTION_MOVE, -5000, 5000);
        touch(mode, MotionEvent.ACTION_UP, -5000, 5000);
        assertEquals(0f, mode.getX(), 0f);
        assertEquals(parent.getHeight() - mode.getHeight(), mode.getY(), 0f);
        assertFalse(activity.desktopMode);

        // A one-pixel move is treated as a tap, so it toggles desktop mode.
        touch(mode, MotionEvent.ACTION_DOWN, 100, 100);
        touch(mode, MotionEvent.ACTION_MOVE, 101, 101);
        touch(mode, MotionEvent.ACTION_UP, 101, 101);
        assertTrue(activity.desktopMode);
    }

    @Test
    public void backStepsThroughTheHistoryThenFinishes() {
        // With two history entries, the first back press goes back inside the WebView.
        web.pushEntryToHistory(HOME);
        web.pushEntryToHistory(HOME + "krs");
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // With no earlier page left, the back press finishes the activity.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageSurvivesRecreationAndCookiesAreFlushed() {
        int[] flushes = {0};
        // Replacing the shadow's static cookie manager lets the test count flush calls.
        ReflectionHelpers.setStaticField(ShadowCookieManager.class, "cookieManager", new RoboCookieManager() {
            @Override
            public void flush() {
                flushes[0]++;
            }
        });
        // Each finished page flushes cookies to storage.
        client.onPageFinished(activity.web, HOME);
        assertEquals(1, flushes[0]);
        web.pushEntryToHistory(HOME + "khs");
        // Recreation flushes the cookies once more; the new activity reopens the last page, and
        // the old WebView is destroyed.
        controller.recreate();
        assertEquals(2, flushes[0]);
        assertEquals(HOME + "khs", controller.get().web.getUrl());
        assertTrue(web.wasDestroyCalled());
    }

    static void touch(View view, int action, float x, float y) {
        // Builds a single-pointer event at the given coordinates; it comes from a pool, so it is
        // recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static WebResourceRequest request(String url, boolean mainFrame) {
        // A minimal request for the client callbacks, in which only the URL and the main-frame
        // flag vary.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }
}
