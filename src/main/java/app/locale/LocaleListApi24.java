/*
 * Puts an android.os.LocaleList behind LocaleListInterface and passes every query straight to it.
 * LocaleListHolder creates it on API 24 and later. Equality compares the unwrapped platform
 * objects, so two wrappers of equal lists are equal.
 */
package app.locale;

import android.os.LocaleList;

import androidx.core.util.ObjectsCompat;

import java.util.Locale;

public final class LocaleListApi24 implements LocaleListInterface {
    public final LocaleList list;

    @Override
    public final String languageTags() {
        return this.list.toLanguageTags();
    }

    /**
     * The argument must be an android.os.LocaleList; it is cast and stored as given.
     */
    public LocaleListApi24(Object obj) {
        this.list = (LocaleList) obj;
    }

    @Override
    public final Object unwrap() {
        return this.list;
    }

    @Override
    public final boolean equals(Object obj) {
        // Unwraps the other interface and compares with ObjectsCompat.equals, which also accepts
        // two null lists as equal.
        return ObjectsCompat.equals(((LocaleListInterface) obj).unwrap(), this.list);
    }

    @Override
    public final Locale get(int index) {
        return this.list.get(index);
    }

    @Override
    public final int hashCode() {
        return this.list.hashCode();
    }

    @Override
    public final boolean isEmpty() {
        return this.list.isEmpty();
    }

    @Override
    public final int size() {
        return this.list.size();
    }

    @Override
    public final String toString() {
        return this.list.toString();
    }
}
