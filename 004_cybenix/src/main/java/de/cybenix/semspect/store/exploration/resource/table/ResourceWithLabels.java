/*
 * Holds a resource IRI, a primary label and further labels grouped by language tag, with tags and
 * labels kept in sorted TreeMap and TreeSet order. getLabelsForFilter picks the labels of the tag
 * ranked first by a LanguageFilter and falls back to the untagged labels. getAnyLabels prefers
 * untagged labels and otherwise returns those of the alphabetically first tag.
 */
package de.cybenix.semspect.store.exploration.resource.table;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.annotation.Nullable;

public class ResourceWithLabels {

    private final String resourceIRI;
    private final String label;
    private final TreeMap<String, TreeSet<String>> languageTagToStrings = new TreeMap<>();
    private final TreeSet<String> withoutLanguageTag = new TreeSet<>();

    public ResourceWithLabels(String resourceIRI, String label) {
        this.resourceIRI = resourceIRI;
        this.label = label;
    }

    /**
     * A null tag files the label as untagged, and duplicate labels collapse within their set.
     */
    public void addLabel(@Nullable String languageTag, String label) {
        if (languageTag == null) {
            withoutLanguageTag.add(label);
        } else {
            languageTagToStrings.computeIfAbsent(languageTag, k -> new TreeSet<>()).add(label);
        }
    }

    public String getResourceIRI() {
        return resourceIRI;
    }

    public String getLabel() {
        return label;
    }

    public Set<String> getLanguageTags() {
        // Returns the live key view of the map, in sorted order.
        return languageTagToStrings.keySet();
    }

    public Optional<TreeSet<String>> getLabelsForLanguageTag(@Nullable String languageTag) {
        return Optional.ofNullable(languageTagToStrings.get(languageTag));
    }

    public Optional<TreeSet<String>> getLabelsForFilter(@Nullable LanguageFilter languageFilter) {

        if (languageFilter == null) {
            return labelsWithoutLanguageTag();
        }

        // filterLanguageTags orders matches range by range, so the first element is the
        // best-ranked tag. With ranges "de;q=1,en;q=0.5" and tags {en, de}, de is chosen.
        Collection<String> collection = languageFilter.filterLanguageTags(languageTagToStrings.keySet());

        if (!collection.isEmpty()) {
            String languageTag = collection.iterator().next();
            return Optional.ofNullable(languageTagToStrings.get(languageTag));
        } else {
            // When no tag matches, the untagged labels are returned, or an empty Optional if there
            // are none.
            return labelsWithoutLanguageTag();
        }
    }

    private Optional<TreeSet<String>> labelsWithoutLanguageTag() {
        if (!withoutLanguageTag.isEmpty()) {
            return Optional.of(withoutLanguageTag);
        }
        return Optional.empty();
    }

    public Optional<TreeSet<String>> getAnyLabels() {
        if (!withoutLanguageTag.isEmpty()) {
            return Optional.of(withoutLanguageTag);
        } else if (!languageTagToStrings.isEmpty()) {
            // With only tagged labels, those of the first tag in sorted order are returned; for
            // tags "de" and "en" that is "de".
            return Optional.of(languageTagToStrings.values().iterator().next());
        }
        return Optional.empty();
    }

    @Override public String toString() {
        return "ResourceWithLabels{"
                + "resourceIRI='" + resourceIRI + '\''
                + ", languageTagToStrings=" + languageTagToStrings
                + ", withoutLanguageTag=" + withoutLanguageTag
                + '}';
    }
}
