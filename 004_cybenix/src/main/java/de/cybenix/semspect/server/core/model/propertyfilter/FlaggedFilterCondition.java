/*
 * Condition extended with three matching flags: case, whole word and regular expression.
 */
package de.cybenix.semspect.server.core.model.propertyfilter;

import java.util.Objects;

public class FlaggedFilterCondition extends FilterCondition {
    private final boolean matchCase;
    private final boolean matchWholeWord;
    private final boolean useRegularExpression;


    /**
     * The flags are stored as given and never checked against comparison; REGEX and
     * useRegularExpression are separate settings.
     */
    public FlaggedFilterCondition(FilterType type, FilterComparison comparison, String value, boolean matchCase, boolean matchWholeWord, boolean useRegularExpression) {
        super(type, comparison, value);
        this.matchCase = matchCase;
        this.matchWholeWord = matchWholeWord;
        this.useRegularExpression = useRegularExpression;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Both the base fields and all three flags must match. For example, two conditions
        // (STRING, LIKE, "a") that differ only in matchCase are not equal.
        if (!super.equals(o)) return false;
        FlaggedFilterCondition that = (FlaggedFilterCondition) o;
        return matchCase == that.matchCase && matchWholeWord == that.matchWholeWord && useRegularExpression == that.useRegularExpression;
    }

    @Override
    public int hashCode() {
        // Folds the base hash into the flag hash, so it stays consistent with equals.
        return Objects.hash(super.hashCode(), matchCase, matchWholeWord, useRegularExpression);
    }

    public boolean isMatchCase() {
        return matchCase;
    }

    public boolean isMatchWholeWord() {
        return matchWholeWord;
    }

    public boolean isUseRegularExpression() {
        return useRegularExpression;
    }
}
