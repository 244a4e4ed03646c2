/*
 * Routes a click to the activity by the action code fixed at construction: 0 reloads the page, and
 * any other value toggles desktop mode by passing the negated desktopMode flag with true.
 */
package app.webview;

import android.view.View;

import id.ac.synonor.siakad.MainActivity;

public final class ClickHandler implements View.OnClickListener {

    public final int action;
    public final MainActivity activity;

    public ClickHandler(MainActivity mainActivity, int action) {
        this.action = action;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        MainActivity mainActivity = this.activity;
        switch (action) {
            case 0:
                mainActivity.reloadPage();
                return;
            default:
                mainActivity.applyDesktopMode(!mainActivity.desktopMode, true);
                return;
        }
    }
}
