/*
 * Backs the locale interface with a raw array, so every query defers to it and two lists are equal
 * only with the same locales in the same order.
 */
package app.locale;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.Locale;

/**
 * The locale list below API 24, over a plain array; equal and hashed by its locales.
 */
public final class LegacyLocaleList implements LocaleListInterface {
    public final Locale[] locales;

    public LegacyLocaleList(Locale[] locales) {
        this.locales = locales;
    }

    @Override
    public final String languageTags() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < locales.length; i++) {
            // A comma goes before every tag but the first, so [en_US, fr] gives en-US,fr and an
            // empty array gives an empty string.
            sb.append(i == 0 ? "" : ",").append(locales[i].toLanguageTag());
        }
        return sb.toString();
    }

    @Override
    public final Object unwrap() {
        return this.locales;
    }

    @Override
    public final boolean equals(Object obj) {
        return obj instanceof LegacyLocaleList && Arrays.equals(locales, ((LegacyLocaleList) obj).locales);
    }

    @Override
    public final Locale get(int index) {
        // An index outside 0 to size minus 1 throws ArrayIndexOutOfBoundsException.
        return this.locales[index];
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(this.locales);
    }

    @Override
    public final boolean isEmpty() {
        return this.locales.length == 0;
    }

    @Override
    public final int size() {
        return this.locales.length;
    }

    @Override
    public final String toString() {
        // Locale.toString uses underscores, so this prints [en_US,fr] while languageTags gives
        // en-US,fr.
        return "[" + TextUtils.join(",", this.locales) + "]";
    }
}
