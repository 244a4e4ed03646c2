/*
 * Reacts to a back press while enabled: for kind 1 it takes owner as MainActivity and moves its
 * WebView one page back, or finishes the activity once the WebView has no earlier page to return
 * to.
 */
package androidx.fragment.app;

import androidx.activity.OnBackPressedCallback;

import id.ac.synonor.siakad.MainActivity;

/**
 * Back handler. Kind 1 steps the activity's WebView back through its history and, when it has
 * none, lets the activity finish.
 */
public final class BackNavigationCallback extends OnBackPressedCallback {
    public final Object owner;
    public final int kind;

    public BackNavigationCallback(Object owner, boolean enabled, int kind) {
        super(enabled);
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void handleOnBackPressed() {
        if (this.kind == 1) {
            // The cast throws ClassCastException if owner is not a MainActivity.
            MainActivity mainActivity = (MainActivity) this.owner;
            if (mainActivity.web.canGoBack()) {
                mainActivity.web.goBack();
            } else {
                mainActivity.finish();
            }
        }
    }
}
