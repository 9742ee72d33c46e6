/*
 * Filters RFC 4647 language tags against a fixed list of java.util.Locale language ranges.
 * filterLanguages narrows a set of tags with extended filtering. accepts applies the ranges to
 * literal strings: a string whose language tag XsdLiterals extracts must match the ranges, while
 * untagged strings and non-string values always pass.
 */
package de.cybenix.semspect.store.exploration.table;

import de.cybenix.rdf.XsdLiterals;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

public class LanguageFilter {

    private final List<Locale.LanguageRange> languageRanges;

    public LanguageFilter(List<Locale.LanguageRange> languageRanges) {
        this.languageRanges = languageRanges;
    }

    public Collection<String> filterLanguages(Collection<String> languageTags) {

        // An empty range list means no filtering, so the tags come back unchanged.
        if (languageRanges.isEmpty()) {
            return languageTags;
        }
        else {
            return Locale.filterTags(languageRanges, languageTags, Locale.FilteringMode.EXTENDED_FILTERING);
        }
    }

    /**
     * True if lookup finds a locale for the tag among the ranges, or if extended filtering
     * keeps the tag.
     */
    public boolean matchesLanguageTag(String languageTag) {
        return lookupLocale(Collections.singletonList(Locale.forLanguageTag(languageTag))) != null
                || !Locale.filterTags(languageRanges, Collections.singletonList(languageTag),
                        Locale.FilteringMode.EXTENDED_FILTERING).isEmpty();
    }

    public Locale lookupLocale(Collection<Locale> locales) {
        return Locale.lookup(languageRanges, locales);
    }

    /**
     * Non-string values such as numbers are never filtered.
     */
    public boolean accepts(Comparable<?> value) {

        if (value instanceof String) {

            Optional<String> lang = XsdLiterals.languageTag((String) value);

            if (lang.isEmpty()) { // no filter on literals without language tags
                return true;
            }

            Optional<String> result = lang.filter(this::matchesLanguageTag);
            return result.isPresent();
        }
        else {

            return true;
        }
    }
}
