/*
 * Read-only view of a locale list, whatever backing list sits underneath.
 */
package app.locale;

import java.util.Locale;

public interface LocaleListInterface {
    String languageTags();

    /** The backing list itself. */
    Object unwrap();

    Locale get(int index);

    boolean isEmpty();

    int size();
}
