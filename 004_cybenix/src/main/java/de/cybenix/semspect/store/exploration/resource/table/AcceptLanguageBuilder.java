/*
 * Collects language tags with weights and an optional wildcard weight. build writes them as one
 * comma-separated range string such as "de;q=0.8,*;q=0.1" and hands it to
 * Locale.LanguageRange.parse, whose ranges form the LanguageFilter.
 */
package de.cybenix.semspect.store.exploration.resource.table;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AcceptLanguageBuilder {

    private final List<LanguageWeight> weights = new ArrayList<>();
    private Double wildcardWeight = null;

    public AcceptLanguageBuilder addLanguage(Locale language, double weight) {
        checkWeight(weight);
        weights.add(new LanguageWeight(language.toLanguageTag(), weight));
        return this;
    }

    public AcceptLanguageBuilder setWildcardWeight(double weight) {
        checkWeight(weight);
        wildcardWeight = weight;
        return this;
    }

    private void checkWeight(double weight) {
        // Only weights in (0,1] pass: 0.5 and 1.0 are accepted, while 0.0, negative values and 1.2
        // throw.
        if (weight > 1 || weight <= 0) {
            throw new IllegalArgumentException(
                    "Priority variable must be in the interval (0,1].");
        }
    }

    public LanguageFilter build() {
        // With nothing added, the filter gets an empty range list instead of parsing an empty
        // string.
        if (weights.isEmpty() && wildcardWeight == null) {
            return new LanguageFilter(List.of());
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < weights.size(); i++) {
            LanguageWeight languageWeight = weights.get(i);
            sb.append(languageWeight.getLanguageTag()).append(";q=").append(languageWeight.getWeight());
            // A comma follows every entry except the last, unless a wildcard entry still comes
            // after it.
            if (i < weights.size() - 1 || wildcardWeight != null) {
                sb.append(",");
            }
        }

        if (wildcardWeight != null) {
            sb.append("*;q=").append(wildcardWeight);
        }

        return new LanguageFilter(Locale.LanguageRange.parse(sb.toString()));
    }
}
