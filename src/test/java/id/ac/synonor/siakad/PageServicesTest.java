/*
 * Robolectric tests for the services that MainActivity gives its page: a script print bridge, a
 * download listener that feeds DownloadManager, a storage-permission step on API 28, and a file
 * chooser that can offer the camera. Each test gets a freshly set-up activity from launch. Every
 * value the activity hands back to the page is appended to answers through the page callback, so
 * tests assert on what was answered, in what order, and how many times. File-chooser tests always
 * call onShowFileChooser, then take the started chooser intent, then feed it a result.
 */
package id.ac.synonor.siakad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.util.Pair;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import app.webview.PrintBridge;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PageServicesTest {
    /**
     * The same URL gets the cookie and is then downloaded, so the cookie found for it can be
     * checked in the request headers.
     */
    static final String PDF = "https://portal.campus.example/files/krs.pdf";

    MainActivity activity;
    ShadowActivity shadow;
    WebChromeClient chrome;
    /**
     * A null answer is stored as well, so the list's size counts the answers and a null entry
     * shows a cancel.
     */
    List<Uri[]> answers = new ArrayList<>();
    ValueCallback<Uri[]> page = answers::add;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadow = shadowOf(activity);
        chrome = shadowOf(activity.web).getWebChromeClient();
    }

    @After
    public void restoreSdk() {
        // One test lowers SDK_INT to 28; resetting it to 35 after each test keeps that value from
        // reaching the next test.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
    }

    @Test
    public void pagePrintReachesThePrintServiceOnTheUiThread() throws Exception {
        // The activity registers the bridge under the script name SiakadApp.
        PrintBridge bridge = (PrintBridge) shadowOf(activity.web).getJavascriptInterface("SiakadApp");
        // Calls the bridge from a thread other than the main one, as a page script would.
        Thread js = new Thread(() -> bridge.print("KRS"));
        js.start();
        js.join();
        // Before the main looper runs, nothing is logged under PrintManager, so the bridge must
        // post the print rather than run it on the calling thread.
        assertTrue(ShadowLog.getLogsForTag("PrintManager").isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowLog.getLogsForTag("PrintManager").isEmpty());
    }

    @Test
    public void downloadIsEnqueuedWithTheCookieAndAgent() {
        CookieManager.getInstance().setCookie(PDF, "sid=42");
        DownloadListener listener = shadowOf(activity.web).getDownloadListener();
        // The Content-Disposition filename krs.pdf is what the test later expects as the title and
        // the end of the destination path.
        listener.onDownloadStart(PDF, "Agent/1", "attachment; filename=\"krs.pdf\"", "application/pdf", 10);
        ShadowDownloadManager manager = shadowOf((DownloadManager) activity.getSystemService(Activity.DOWNLOAD_SERVICE));
        assertEquals(1, manager.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(0));
        assertEquals(Uri.parse(PDF), request.getUri());
        assertTrue(request.getRequestHeaders().contains(new Pair<>("Cookie", "sid=42")));
        assertTrue(request.getRequestHeaders().contains(new Pair<>("User-Agent", "Agent/1")));
        assertEquals("application/pdf", request.getMimeType());
        assertEquals("krs.pdf", request.getTitle());
        assertTrue(request.getDestination().getPath().endsWith("/Download/krs.pdf"));
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, request.getNotificationVisibility());
        assertEquals(activity.getString(R.string.downloading, "krs.pdf"), ShadowToast.getTextOfLatestToast());

        // A data: URL is expected to be refused with the failure toast, leaving the request count
        // at 1.
        listener.onDownloadStart("data:text/plain,hi", "Agent/1", null, "text/plain", 2);
        assertEquals(activity.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(1, manager.getRequestCount());
    }

    @Test
    public void downloadOnAndroid9AsksForStorageFirst() {
        // SDK 28 is low enough for the activity to ask for WRITE_EXTERNAL_STORAGE before it
        // downloads.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        ShadowDownloadManager manager = shadowOf((DownloadManager) activity.getSystemService(Activity.DOWNLOAD_SERVICE));
        activity.downloadFile(PDF, "Agent/1", null, "application/pdf");
        // Request code 7 is the one the activity uses, and the answers below are sent back with
        // it.
        assertEquals(7, shadow.getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(7, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.storage_needed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, manager.getRequestCount());

        // The system clears this when it delivers an answer; the test answers directly.
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        activity.downloadFile(PDF, "Agent/1", null, "application/pdf");
        // Grants the permission in the shadow application so the activity's own check also passes
        // once the answer arrives.
        shadowOf(activity.getApplication()).grantPermissions(storage);
        // A granted answer enqueues the download asked for in the call just before, so the
        // activity must keep that request until the answer comes.
        activity.onRequestPermissionsResult(7, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, manager.getRequestCount());
    }

    @Test
    public void fileChooserOffersTheCameraAndReturnsPickedFilesOrThePhoto() {
        assertTrue(chrome.onShowFileChooser(activity.web, page, params(1, "image/*")));
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        // The key "output" is MediaStore.EXTRA_OUTPUT, the URI the camera writes the photo to.
        Uri photo = camera.getParcelableExtra("output");
        assertEquals("id.ac.synonor.siakad.files", photo.getAuthority());
        Uri a = Uri.parse("content://docs/a");
        Uri b = Uri.parse("content://docs/b");
        Intent picked = new Intent();
        // A multiple pick comes back as ClipData, and both items must reach the page in order.
        ClipData clip = ClipData.newRawUri("files", a);
        clip.addItem(new ClipData.Item(b));
        picked.setClipData(clip);
        shadow.receiveResult(chooser, Activity.RESULT_OK, picked);
        assertArrayEquals(new Uri[]{a, b}, answers.get(0));

        // An empty accept type still offers the camera; an OK result with no data then answers
        // with the photo URI kept in pendingUri.
        assertTrue(chrome.onShowFileChooser(activity.web, page, params(0, "")));
        chooser = shadow.getNextStartedActivityForResult().intent;
        photo = activity.pendingUri;
        shadow.receiveResult(chooser, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{photo}, answers.get(1));

        assertTrue(chrome.onShowFileChooser(activity.web, page, params(0, "application/pdf")));
        chooser = shadow.getNextStartedActivityForResult().intent;
        // A PDF-only, single-file request gets neither a camera intent nor EXTRA_ALLOW_MULTIPLE.
        assertNull(chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS));
        assertFalse(chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).hasExtra(Intent.EXTRA_ALLOW_MULTIPLE));
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(a));
        assertArrayEquals(new Uri[]{a}, answers.get(2));
        // The callback is cleared once answered, so a later result cannot answer it twice.
        assertNull(activity.fileChooserCallback);
    }

    @Test
    public void fileChooserAnswersNullWhenCancelledReplacedOrUnopenable() {
        chrome.onShowFileChooser(activity.web, page, params(0, "application/pdf"));
        // Opening a second chooser while one is pending answers the first with null.
        chrome.onShowFileChooser(activity.web, page, params(0, "application/pdf"));
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
        // Discards the first chooser intent so the next call returns the second one, which is then
        // cancelled.
        shadow.getNextStartedActivityForResult();
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, answers.size());
        assertNull(answers.get(1));

        // Makes starting an activity with no handler throw; onShowFileChooser then returns false,
        // clears the callback and leaves the page unanswered, so the count stays 2.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertFalse(chrome.onShowFileChooser(activity.web, page, params(0, "application/pdf")));
        assertNull(activity.fileChooserCallback);
        assertEquals(2, answers.size());
    }

    static WebChromeClient.FileChooserParams params(int mode, String... types) {
        return new WebChromeClient.FileChooserParams() {
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
            public int getMode() { return mode; }
            public String[] getAcceptTypes() { return types; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
        };
    }
}
