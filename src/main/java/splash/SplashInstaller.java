/*
 * install must run before the activity inflates its layout, because setTheme does not restyle
 * views that are already built.
 */
package splash;

import android.app.Activity;
import android.util.TypedValue;

import id.ac.synonor.siakad.R;

/**
 * Switches an activity started under its launch (splash) theme to the app theme that the launch
 * theme names in {@code postSplashTheme}.
 */
public class SplashInstaller {
    public final Activity activity;

    public SplashInstaller(Activity activity) {
        this.activity = activity;
    }

    public void install() {
        TypedValue value = new TypedValue();
        // If the launch theme lacks the attribute, the current theme stays.
        if (activity.getTheme().resolveAttribute(R.attr.postSplashTheme, value, true)) {
            activity.setTheme(value.resourceId);
        }
    }
}
