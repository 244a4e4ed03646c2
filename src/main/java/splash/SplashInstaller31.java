/*
 * Adds nothing: install still resolves postSplashTheme and calls setTheme.
 */
package splash;

import android.app.Activity;

/**
 * The installer on API 31+, where the system draws the splash screen: the theme switch is the same.
 */
public class SplashInstaller31 extends SplashInstaller {
    public SplashInstaller31(Activity activity) {
        super(activity);
    }
}
