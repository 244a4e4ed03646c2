/*
 * Gives the script subtag that is used when comparing locales.
 */
package i18n;

import android.icu.util.ULocale;
import android.os.Build;

import java.util.Locale;

public final class LocaleKeys {
    /**
     * The locale's likely script: its own, or the one that ICU's likely subtags give
     * (zh-TW Hant, zh-CN Hans, en Latn). ICU is there from API 24.
     */
    public static String matchKey(Locale locale) {
        String script = locale.getScript();
        // An explicit script always wins; below API 24, with no ICU, a missing script stays empty.
        if (!script.isEmpty() || Build.VERSION.SDK_INT < 24) {
            return script;
        }
        return ULocale.addLikelySubtags(ULocale.forLocale(locale)).getScript();
    }
}
