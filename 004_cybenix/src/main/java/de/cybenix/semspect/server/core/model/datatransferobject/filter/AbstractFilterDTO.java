/*
 * Base of the column filters. It holds the condition in a nested mutable FilterDataDTO and lets
 * callers dispatch on the concrete filter type through accept. Equality needs the exact same
 * subclass and an equal data block. FilterDataDTO keeps comparison, value and type as strings, and
 * keeps three Boolean match flags whose null value means unset.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.filter;

import java.util.Objects;

/**
 * A column filter of an exploration: the columns it applies to are held by the subclasses, the
 * condition (comparison, type, value and match flags) by the data block.
 */
public abstract class AbstractFilterDTO {

    /**
     * May be null until setData is called; equals and hashCode handle that case through Objects.
     */
    private FilterDataDTO data;

    public FilterDataDTO getData() {
        return data;
    }

    /**
     * Declared to return AbstractFilterDTO, so a chain that starts with setData loses the subclass
     * type.
     */
    public AbstractFilterDTO setData(FilterDataDTO data) {
        this.data = data;
        return this;
    }

    /**
     * Each subclass calls the visit overload of its own type.
     */
    public abstract <O> O accept(FilterVisitor<O> visitor);

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass test means two different filter subclasses never count as equal, even with
        // identical data.
        if (o == null || getClass() != o.getClass()) return false;
        AbstractFilterDTO dto = (AbstractFilterDTO) o;
        // Only the data block is compared here, so two instances of the same subclass with equal
        // data are equal at this level, whatever other fields they hold.
        return Objects.equals(data, dto.data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(data);
    }

    /**
     * The condition of a filter. The flags stay null when unset.
     */
    public static class FilterDataDTO {

        /**
         * Strings are stored as given; nothing here checks them against a fixed set of comparisons
         * or types.
         */
        private String comparison;
        private String value;
        private String type;
        /**
         * A boxed Boolean has three states: null, true and false. A filter with the flag unset is
         * therefore not equal to one with the flag set to false.
         */
        private Boolean matchCase;
        private Boolean matchWholeWord;
        private Boolean useRegularExpression;

        public String getComparison() {
            return comparison;
        }

        /**
         * Each setter returns this, so a block can be built in one chain, e.g. new
         * FilterDataDTO().setComparison(c).setValue(v).setMatchCase(true).
         */
        public FilterDataDTO setComparison(String comparison) {
            this.comparison = comparison;
            return this;
        }

        public String getValue() {
            return value;
        }

        public FilterDataDTO setValue(String value) {
            this.value = value;
            return this;
        }

        public String getType() {
            return type;
        }

        public FilterDataDTO setType(String type) {
            this.type = type;
            return this;
        }

        public Boolean getMatchCase() {
            return matchCase;
        }

        public FilterDataDTO setMatchCase(Boolean matchCase) {
            this.matchCase = matchCase;
            return this;
        }

        public Boolean getMatchWholeWord() {
            return matchWholeWord;
        }

        public FilterDataDTO setMatchWholeWord(Boolean matchWholeWord) {
            this.matchWholeWord = matchWholeWord;
            return this;
        }

        public Boolean getUseRegularExpression() {
            return useRegularExpression;
        }

        public FilterDataDTO setUseRegularExpression(Boolean useRegularExpression) {
            this.useRegularExpression = useRegularExpression;
            return this;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            FilterDataDTO that = (FilterDataDTO) o;
            // Compares all six fields, with null equal only to null.
            return Objects.equals(comparison, that.comparison)
                    && Objects.equals(value, that.value)
                    && Objects.equals(type, that.type)
                    && Objects.equals(matchCase, that.matchCase)
                    && Objects.equals(matchWholeWord, that.matchWholeWord)
                    && Objects.equals(useRegularExpression, that.useRegularExpression);
        }

        @Override
        public int hashCode() {
            return Objects.hash(comparison, value, type, matchCase, matchWholeWord, useRegularExpression);
        }

        @Override
        public String toString() {
            // Quotes the three strings, so an empty value prints as '' while an unset one prints
            // as 'null'.
            return "FilterDataDTO{" +
                    "comparison='" + comparison + '\'' +
                    ", value='" + value + '\'' +
                    ", type='" + type + '\'' +
                    ", matchCase=" + matchCase +
                    ", matchWholeWord=" + matchWholeWord +
                    ", useRegularExpression=" + useRegularExpression +
                    '}';
        }
    }
}
