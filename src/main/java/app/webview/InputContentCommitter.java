/*
 * Gathers several callbacks for MainActivity around one host object. It answers a pending WebView
 * file chooser from an activity result, drives pull-to-refresh and its scroll check, and commits
 * keyboard (IME) content into a view. The host is cast to MainActivity for the first three and to
 * View for commitContent, so the methods that work depend on what the host actually is.
 */
package app.webview;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContentInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputContentInfo;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import id.ac.synonor.siakad.MainActivity;

import input.CommitContentListener;
import input.InputCallback;

import inputcontent.InputContentSource;

import support.ContentInfoWrapper;

import viewcompat.ContentBuilder;
import viewcompat.LegacyContentBuilder;
import viewcompat.PlatformContentBuilder;
import viewcompat.ViewSupport;

public final class InputContentCommitter implements InputCallback, CommitContentListener, ActivityResultCallback {
    /**
     * Host for every callback, cast to the needed type on each use rather than at construction.
     */
    public final KeyEvent.Callback host;

    public InputContentCommitter(KeyEvent.Callback callback) {
        this.host = callback;
    }

    @Override
    public final void onActivityResult(Object obj) {
        MainActivity mainActivity = (MainActivity) this.host;
        ActivityResult result = (ActivityResult) obj;
        // Does nothing when no chooser is pending. Otherwise the callback is answered once, then
        // fileChooserCallback and pendingUri are both cleared so a later result cannot reuse them.
        if (mainActivity.fileChooserCallback != null) {
            Uri[] uriArr = null;
            // Any result other than RESULT_OK answers the callback with null.
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent intent = result.getData();
                // Multiple picks arrive as ClipData items and take priority over a single data
                // URI; for example, three selected files give a three-element array.
                if (intent != null && intent.getClipData() != null) {
                    int itemCount = intent.getClipData().getItemCount();
                    uriArr = new Uri[itemCount];
                    for (int i = 0; i < itemCount; i++) {
                        uriArr[i] = intent.getClipData().getItemAt(i).getUri();
                    }
                } else if (intent != null && intent.getData() != null) {
                    uriArr = new Uri[]{intent.getData()};
                } else {
                    // Falls back to the photo taken with the camera
                    Uri uri = mainActivity.pendingUri;
                    // If neither intent data nor a camera file exists, uriArr stays null, the same
                    // answer as a cancel.
                    if (uri != null) {
                        uriArr = new Uri[]{uri};
                    }
                }
            }
            mainActivity.fileChooserCallback.onReceiveValue(uriArr);
            mainActivity.fileChooserCallback = null;
            mainActivity.pendingUri = null;
        }
    }

    /** Pull to refresh reloads the host activity's page. */
    @Override
    public final void onRefresh() {
        ((MainActivity) this.host).reloadPage();
    }

    /** The swipe starts only while the WebView is scrolled to its top. */
    @Override
    public final boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
        return ((MainActivity) this.host).web.getScrollY() > 0;
    }

    /**
     * Turns IME-committed content into a one-item ClipData and offers it to the host view as a
     * payload with source SOURCE_INPUT_METHOD. Returns true only when ViewSupport.receiveContent
     * returns null.
     */
    public final boolean commitContent(ContentInfoWrapper contentInfo, int flags, Bundle bundle) {
        View view = (View) this.host;
        // On API 25+ with the read flag set, permission is requested first; if that throws, the
        // content is refused.
        if (Build.VERSION.SDK_INT >= 25 && (flags & InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
            try {
                ((InputContentSource) contentInfo.impl).requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return false;
            }
            // The InputContentInfo goes into a copy of the extras under the androidx key, so the
            // receiver can reach it while the caller's bundle stays unchanged.
            InputContentInfo info = (InputContentInfo) ((InputContentSource) contentInfo.impl).getInputContentInfo();
            Bundle bundle2 = bundle == null ? new Bundle() : new Bundle(bundle);
            bundle2.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", info);
            bundle = bundle2;
        }
        InputContentSource source = (InputContentSource) contentInfo.impl;
        // The clip holds one item with the content URI and uses the source's description.
        ClipData clipData = new ClipData(source.getDescription(), new ClipData.Item(source.getContentUri()));
        ContentBuilder builder;
        // API 31+ uses the platform-backed builder and older versions the legacy one; both receive
        // the same link URI and extras.
        if (Build.VERSION.SDK_INT >= 31) {
            builder = new PlatformContentBuilder(clipData, ContentInfo.SOURCE_INPUT_METHOD);
        } else {
            builder = new LegacyContentBuilder(clipData, ContentInfo.SOURCE_INPUT_METHOD);
        }
        builder.setLinkUri(source.getLinkUri());
        builder.setExtras(bundle);
        return ViewSupport.receiveContent(view, builder.build()) == null;
    }
}
