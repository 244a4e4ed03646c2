/*
 * Starts a print job for the activity held by a PrintBridge, using the title both as the job name
 * and for the document adapter.
 */
package support;

import android.content.Context;
import android.print.PrintManager;

import app.webview.PrintBridge;

import id.ac.synonor.siakad.MainActivity;

/**
 * Work posted to the UI thread. Kind 2 prints the activity's WebView under the given title.
 */
public final class DispatchRunnable implements Runnable {
    public final Object owner;
    public final int kind;
    public final String title;

    public DispatchRunnable(Object owner, int kind, String title) {
        this.owner = owner;
        this.kind = kind;
        this.title = title;
    }

    @Override
    public final void run() {
        if (this.kind == 2) {
            // Kind 2 requires owner to be a PrintBridge, or the cast throws ClassCastException.
            MainActivity mainActivity = ((PrintBridge) this.owner).activity;
            PrintManager printManager = (PrintManager) mainActivity.getSystemService(Context.PRINT_SERVICE);
            // Null print attributes leave paper size and other options to the print dialog.
            printManager.print(this.title, mainActivity.web.createPrintDocumentAdapter(this.title), null);
        }
    }
}
