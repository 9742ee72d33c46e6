/*
 * Collects language tags with weights and turns them into a LanguageFilter. build writes the pairs
 * as a comma-separated "tag;q=weight" list in insertion order and parses it with
 * Locale.LanguageRange.parse. For example, German at 1.0 and English at 0.5 become
 * "de;q=1.0,en;q=0.5".
 */
package de.cybenix.semspect.store.exploration.table;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageRangeBuilder {

    private final List<WeightedLanguage> weightedLanguages;

    public LanguageRangeBuilder() {
        this.weightedLanguages = new ArrayList<>();
    }

    public LanguageRangeBuilder addLanguage(Locale locale, double relativeWeight) {

        // Weights must lie in (0,1]. Zero, negative values and values above 1 are rejected before
        // anything is stored.
        if (relativeWeight > 1.0 || relativeWeight <= 0) {
            throw new IllegalArgumentException("Priority variable must be in the interval (0,1].");
        }
        weightedLanguages.add(new WeightedLanguage(locale.toLanguageTag(), relativeWeight));
        return this;
    }

    public LanguageFilter build() {
        StringBuilder rangeList = new StringBuilder();

        for (int i = 0; i < weightedLanguages.size(); i++) {
            WeightedLanguage weightedLanguage = weightedLanguages.get(i);
            rangeList.append(weightedLanguage.getLanguageTag()).append(";q=").append(weightedLanguage.getWeight());

            // Adds a comma only between pairs, so the list never ends with one.
            if (i < weightedLanguages.size() - 1) {
                rangeList.append(",");
            }
        }
        return new LanguageFilter(Locale.LanguageRange.parse(rangeList.toString()));
    }
}
