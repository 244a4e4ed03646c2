/*
 * Builds and holds a locale list, using the platform-backed LocaleListApi24 on API 24+ and
 * LegacyLocaleList below that. forLanguageTags parses a comma-separated tag string into locales
 * and passes them to of. equals, hashCode and toString all delegate to the held implementation.
 */
package app.locale;

import android.os.Build;

import java.util.Locale;

public final class LocaleListHolder {
    /**
     * Shared result for a null or empty tag string; of() with no arguments yields an empty list.
     */
    public static final LocaleListHolder empty = of();
    public final LocaleListInterface impl;

    public static LocaleListHolder of(Locale... localeArr) {
        if (Build.VERSION.SDK_INT >= 24) {
            return new LocaleListHolder(new LocaleListApi24(PlatformLocaleLists.create(localeArr)));
        }
        return new LocaleListHolder(new LegacyLocaleList(localeArr));
    }

    public LocaleListHolder(LocaleListInterface localeListInterface) {
        this.impl = localeListInterface;
    }

    public static LocaleListHolder forLanguageTags(String str) {
        if (str == null || str.isEmpty()) {
            return empty;
        }
        // The -1 limit keeps trailing empty pieces, so "en,fr," gives three entries, the last
        // parsed from an empty string.
        String[] split = str.split(",", -1);
        int length = split.length;
        Locale[] localeArr = new Locale[length];
        for (int i = 0; i < length; i++) {
            localeArr[i] = LocaleUtils.parseLanguageTag(split[i]);
        }
        return of(localeArr);
    }

    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof LocaleListHolder) && this.impl.equals(((LocaleListHolder) obj).impl);
    }

    @Override
    public final int hashCode() {
        return this.impl.hashCode();
    }

    @Override
    public final String toString() {
        return this.impl.toString();
    }

    public final Locale localeAt(int index) {
        return this.impl.get(index);
    }
}
