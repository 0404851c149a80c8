package app.common.ui.helpers;

import java.util.Locale;
import java.util.TreeSet;

/**
 * The country names the profile form offers, one per ISO 3166 country, in English and in
 * alphabetical order. The name itself is what the profile stores.
 */
public final class CountryList {

    public static final String[] names = build();

    private CountryList() {
    }

    private static String[] build() {
        // A TreeSet sorts the names and drops duplicates, so two codes with the same English name
        // give a single entry.
        TreeSet<String> sorted = new TreeSet<>();
        for (String code : Locale.getISOCountries()) {
            sorted.add(new Locale("", code).getDisplayCountry(Locale.ENGLISH));
        }
        return sorted.toArray(new String[0]);
    }
}
