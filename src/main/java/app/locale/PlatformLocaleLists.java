/*
 * Builds the platform LocaleList, which exists from API 24, from the given locales.
 */
package app.locale;

import android.os.LocaleList;

import java.util.Locale;

public final class PlatformLocaleLists {
    public static LocaleList create(Locale... locales) {
        return new LocaleList(locales);
    }
}
