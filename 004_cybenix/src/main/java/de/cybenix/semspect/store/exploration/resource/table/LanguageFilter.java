package de.cybenix.semspect.store.exploration.resource.table;

import de.cybenix.rdf2.LiteralConverter;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

public class LanguageFilter {

    private final List<Locale.LanguageRange> languageRanges;

    public LanguageFilter(List<Locale.LanguageRange> languageRanges) {
        this.languageRanges = languageRanges;
    }

    /**
     * With extended filtering the result follows the priority order of the ranges, so its first
     * element is the preferred tag.
     */
    public Collection<String> filterLanguageTags(Collection<String> languageTags) {
        // Locale.filterTags gives every tag in input order once it meets a "*" range, so the
        // matching tags are ordered range by range.
        List<String> matching = Locale.filterTags(languageRanges, languageTags, Locale.FilteringMode.EXTENDED_FILTERING);
        Set<String> ordered = new LinkedHashSet<>();
        for (Locale.LanguageRange range : languageRanges) {
            ordered.addAll(Locale.filterTags(List.of(range), matching, Locale.FilteringMode.EXTENDED_FILTERING));
        }
        return ordered;
    }

    public boolean matchesLanguageTag(String languageTag) {
        var locale = lookupLocale(Collections.singletonList(Locale.forLanguageTag(languageTag)));
        return locale != null
                || !Locale.filterTags(languageRanges, List.of(languageTag), Locale.FilteringMode.EXTENDED_FILTERING).isEmpty();
    }

    public Locale lookupLocale(Collection<Locale> collection) {
        // Locale.lookup returns null when no range matches.
        return Locale.lookup(languageRanges, collection);
    }

    /**
     * Non-strings and strings without a language tag always pass. Tagged strings pass only when
     * the lookup or extended filtering finds a matching range.
     */
    public boolean acceptsValue(Comparable<?> o) {
        if (o instanceof String) {
            var string = (String) o;
            Optional<String> languageTag = LiteralConverter.getLanguageTag(string);
            if (languageTag.isEmpty()) {
                return true;
            }
            return languageTag.filter(this::matchesLanguageTag).isPresent();
        } else {
            return true;
        }
    }

}
