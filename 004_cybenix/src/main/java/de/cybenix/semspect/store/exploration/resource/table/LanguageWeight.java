package de.cybenix.semspect.store.exploration.resource.table;

/**
 * A language tag with its priority weight, one entry of an AcceptLanguageBuilder.
 */
class LanguageWeight {

    private final String languageTag;
    private final double weight;

    LanguageWeight(String languageTag, double weight) {
        this.languageTag = languageTag;
        this.weight = weight;
    }

    public String getLanguageTag() {
        return languageTag;
    }

    public double getWeight() {
        return weight;
    }
}
