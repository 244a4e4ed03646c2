/*
 * Decides whether two locales count as matching, with the pseudo-locales en-XA and ar-XB matching
 * only an identical locale. It also parses single language tags for LocaleListHolder.
 */
package app.locale;

import i18n.LocaleKeys;

import java.util.Locale;

public abstract class LocaleUtils {
    public static final Locale[] pseudoLocales = {new Locale("en", "XA"), new Locale("ar", "XB")};

    /**
     * Equal locales match and different languages never match. Otherwise, if LocaleKeys gives the
     * first locale an empty key, it matches when its country is empty or equals the other's. If
     * the key is not empty, both keys must be equal. For example, if en gets an empty key, en
     * matches en-GB because en has no country.
     */
    public static boolean matchesLocale(Locale locale, Locale other) {
        if (locale.equals(other)) {
            return true;
        }
        if (!locale.getLanguage().equals(other.getLanguage())) {
            return false;
        }
        // A pseudo-locale only matches an identical locale
        boolean localeIsPseudo = false;
        for (Locale pseudo : pseudoLocales) {
            if (pseudo.equals(locale)) {
                localeIsPseudo = true;
                break;
            }
        }
        if (localeIsPseudo) {
            return false;
        }
        boolean otherIsPseudo = false;
        for (Locale pseudo : pseudoLocales) {
            if (pseudo.equals(other)) {
                otherIsPseudo = true;
                break;
            }
        }
        if (otherIsPseudo) {
            return false;
        }
        String key = LocaleKeys.matchKey(locale);
        if (key.isEmpty()) {
            String country = locale.getCountry();
            return country.isEmpty() || country.equals(other.getCountry());
        }
        return key.equals(LocaleKeys.matchKey(other));
    }

    public static Locale parseLanguageTag(String str) {
        return Locale.forLanguageTag(str);
    }
}
