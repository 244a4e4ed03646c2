/*
 * Launches MainActivity through the full create, start, resume and visible sequence, then prints
 * the loaded URL, the user agent, and whether each main view is showing, without asserting
 * anything.
 */
package id.ac.synonor.siakad;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: MainActivity launched in Robolectric, its host here, printing what the screen
 * shows. Left out of the plain test run; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        // visible attaches the window, which isShown needs before it can report a visible view as
        // shown.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
        System.out.println("Opened:     " + activity.web.getUrl());
        System.out.println("User agent: " + activity.web.getSettings().getUserAgentString());
        System.out.println("Web view:   " + shown(activity.web));
        System.out.println("Progress:   " + shown(activity.progressBar));
        System.out.println("Offline:    " + shown(activity.offline));
        System.out.println("Mode:       " + shown(activity.mode) + ", \"" + activity.mode.getContentDescription() + "\"");
    }

    private static String shown(View view) {
        // isShown also checks every ancestor, so a visible view inside a gone parent prints
        // hidden.
        return view.isShown() ? "shown" : "hidden";
    }
}
