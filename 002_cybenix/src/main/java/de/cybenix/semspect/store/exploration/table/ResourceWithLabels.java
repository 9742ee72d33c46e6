/*
 * Collects the label strings of one resource, grouped by language tag, and keeps untagged strings
 * in a separate set. TreeMap and TreeSet keep tags and strings in natural order, so "first" picks
 * below are the alphabetically smallest. The getters choose which group of strings to show: by
 * exact tag, through a LanguageFilter, or by the fixed preference in getPreferredStrings.
 */
package de.cybenix.semspect.store.exploration.table;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.annotation.Nullable;

public class ResourceWithLabels {

    private String resourceIRI;
    private String label;

    private TreeMap<String, TreeSet<String>> languageTagToStrings;
    private TreeSet<String> withoutLanguageTag;

    public ResourceWithLabels(String resourceIRI, String label) {
        languageTagToStrings = new TreeMap<>();
        withoutLanguageTag = new TreeSet<>();

        this.resourceIRI = resourceIRI;
        this.label = label;
    }

    /**
     * A null tag stores the value as untagged. Duplicate values under the same tag collapse into
     * one entry.
     */
    public void add2(@Nullable String languageTag, String value) {

        if (languageTag == null) {
            withoutLanguageTag.add(value);
        }
        else {
            languageTagToStrings.computeIfAbsent(languageTag, key -> new TreeSet<>()).add(value);
        }
    }

    public String getResourceIRI() {
        return resourceIRI;
    }

    public String getLabel() {
        return label;
    }

    public Set<String> getLanguageTags() {
        // Returns the map's live key view, so tags added later show up in it.
        return languageTagToStrings.keySet();
    }

    /**
     * A null tag asks for the untagged strings. An unknown tag, or an empty untagged set, gives an
     * empty Optional.
     */
    public Optional<TreeSet<String>> getStringsForLanguageTag(@Nullable String languageTag) {
        if (languageTag == null) {
            return getStringsWithoutLanguageTag();
        }
        return Optional.ofNullable(languageTagToStrings.get(languageTag));
    }

    /**
     * Without a filter only untagged strings are returned. Otherwise the first tag the filter
     * keeps decides the set, and if no tag survives the untagged strings are used as a fallback.
     * An empty range list keeps every tag, so the smallest tag wins.
     */
    public Optional<TreeSet<String>> getStringsForLanguageFilter(@Nullable LanguageFilter languageFilter) {

        if (languageFilter == null) {
            return getStringsWithoutLanguageTag();
        }

        Collection<String> lexicalForms = languageFilter.filterLanguages(languageTagToStrings.keySet());

        if (lexicalForms.size() > 0) {
            String firstForm = lexicalForms.iterator().next();
            return Optional.ofNullable(languageTagToStrings.get(firstForm));
        }
        else {
            return getStringsWithoutLanguageTag();
        }
    }

    private Optional<TreeSet<String>> getStringsWithoutLanguageTag() {

        if (withoutLanguageTag.size() > 0) {
            return Optional.of(withoutLanguageTag);
        }
        else {
            return Optional.empty();
        }
    }

    /**
     * Untagged strings win. Failing those, the set under the alphabetically smallest tag is
     * returned.
     */
    public Optional<TreeSet<String>> getPreferredStrings() {

        if (withoutLanguageTag.size() > 0) {
            return Optional.of(withoutLanguageTag);
        }

        if (languageTagToStrings.size() > 0) {
            return Optional.of(languageTagToStrings.values().iterator().next());
        }

        return Optional.empty();
    }

    @Override
    public String toString() {
        return "ResourceWithLabels{" +
                "resourceIRI='" + resourceIRI + '\'' +
                ", languageTagToStrings=" + languageTagToStrings +
                ", withoutLanguageTag=" + withoutLanguageTag +
                '}';
    }
}
