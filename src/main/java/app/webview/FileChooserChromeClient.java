/*
 * Serves the WebView's progress and file-upload requests for MainActivity. Progress drives the
 * activity's progress bar. A chooser request stores the page's callback in the activity, builds a
 * system chooser, optionally with a camera capture intent whose output URI is kept in pendingUri,
 * and launches it through activityLauncher. InputContentCommitter.onActivityResult consumes the
 * same two fields, so they are shared state between request and result.
 */
package app.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import id.ac.synonor.siakad.MainActivity;
import id.ac.synonor.siakad.R;

import java.io.File;
import java.io.IOException;

public final class FileChooserChromeClient extends WebChromeClient {

    public final MainActivity activity;

    public FileChooserChromeClient(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onProgressChanged(WebView webView, int progress) {
        MainActivity mainActivity = this.activity;
        mainActivity.progressBar.setProgress(progress);
        // The bar hides at 100.
        mainActivity.progressBar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        MainActivity mainActivity = this.activity;
        // An unanswered callback from an earlier chooser is resolved with null before it is
        // replaced, so that earlier request is not left waiting.
        ValueCallback previousCallback = mainActivity.fileChooserCallback;
        if (previousCallback != null) {
            previousCallback.onReceiveValue(null);
        }
        mainActivity.fileChooserCallback = valueCallback;
        Intent createIntent = fileChooserParams.createIntent();
        if (fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE) {
            createIntent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
        }
        Intent createChooser = Intent.createChooser(createIntent, mainActivity.getString(R.string.choose_file));
        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        // Offer the camera when images or any type are accepted
        boolean offerCamera = acceptTypes == null || acceptTypes.length == 0;
        // A null or empty type entry also counts as any type. For example, {"application/pdf"}
        // leaves offerCamera false, while {"image/png"} or {""} set it.
        if (acceptTypes != null) {
            for (String type : acceptTypes) {
                if (type == null || type.isEmpty() || type.startsWith("image") || type.equals("*/*")) {
                    offerCamera = true;
                }
            }
        }
        Intent intent = null;
        if (offerCamera) {
            try {
                // The photo goes to a temp file under cacheDir/camera, exposed through the
                // FileProvider authority packageName + ".files". On IOException or
                // IllegalArgumentException, pendingUri is cleared and the chooser opens without
                // the camera option.
                File file = new File(mainActivity.getCacheDir(), "camera");
                if (file.exists() || file.mkdirs()) {
                    File createTempFile = File.createTempFile("foto_", ".jpg", file);
                    mainActivity.pendingUri = FileProvider.getUriForFile(mainActivity, mainActivity.getPackageName() + ".files", createTempFile);
                    Intent intent2 = new Intent("android.media.action.IMAGE_CAPTURE");
                    intent2.putExtra("output", mainActivity.pendingUri);
                    // The camera app can write the file.
                    intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent = intent2;
                }
            } catch (IOException | IllegalArgumentException e) {
                mainActivity.pendingUri = null;
            }
        }
        if (intent != null) {
            // INITIAL_INTENTS lists the camera capture intent beside the pickers in the same
            // chooser.
            createChooser.putExtra("android.intent.extra.INITIAL_INTENTS", new Intent[]{intent});
        }
        try {
            mainActivity.activityLauncher.launch(createChooser);
            return true;
        } catch (ActivityNotFoundException e) {
            // When no activity can show the chooser, the stored callback is dropped and false
            // tells the WebView the request was not handled.
            mainActivity.fileChooserCallback = null;
            return false;
        }
    }
}
