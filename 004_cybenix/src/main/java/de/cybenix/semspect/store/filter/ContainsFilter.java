package de.cybenix.semspect.store.filter;

import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

import de.cybenix.rdf2.LiteralConverter;
import de.cybenix.semspect.store.exploration.resource.table.LanguageFilter;
import de.cybenix.semspect.store.report.model.EdgeDirection;

/**
 * Filter on attribute values that contain a given string. If a language filter is set and the value is a string
 * with a language tag, the tag must be accepted by that filter; values without a tag always match.
 */
public class ContainsFilter extends AttributeFilter {

    /**
     * String to test for containment.
     */
    private String value;

    /**
     * Null means no language restriction, and then matches accepts every value.
     */
    private final LanguageFilter dataFilter;

    private StringMatchMode filterType;

    public ContainsFilter(String subject, boolean minus, String stringToCheck, StringMatchMode filterType) {
        this(subject, minus, stringToCheck, null, filterType);
        this.filterType = filterType;
    }

    public ContainsFilter(String subject, boolean minus, String stringToCheck, @Nullable LanguageFilter dataFilter,
                          StringMatchMode filterType) {
        // The criterion is always an outgoing edge from the subject with no object, so only the
        // subject tells two such filters apart.
        super(subject, EdgeDirection.OUT, null, minus);
        this.dataFilter = dataFilter;
        this.value = stringToCheck;
        this.filterType = filterType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public LanguageFilter getDataFilter() {
        return dataFilter;
    }

    public StringMatchMode getFilterType() {
        return filterType;
    }

    public void setFilterType(StringMatchMode filterType) {
        this.filterType = filterType;
    }

    /**
     * Checks only the language tag, not the containment itself. A value is rejected only when it
     * is a string whose tag the language filter does not accept.
     */
    public boolean matches(Comparable<?> data) {
        if (dataFilter == null) return true;

        /**
         * Only string values can carry a language tag; any other value matches.
         */
        if (data instanceof String literal) {

            /**
             * In order to obtain language tag, we need to dig out the string a little bit.
             */
            Optional<String> tag = LiteralConverter.getLanguageTag(literal);

            /**
             * If no tag is present just return true, because we have not to bother about it.
             */
            if(tag.isEmpty()) {
                return true;
            }

            /**
             * Otherwise ensure that given tag is allowed by the filter itself.
             */
            return tag.filter(dataFilter::matchesLanguageTag).isPresent();
        }

        return true;
    }

    @Override
    protected String describe() {
        // minus and the language filter are not part of this text, so filters differing only in
        // those describe the same.
        return ("%s CONTAINS '%s'" +
                ", FILTER TYPE: %s")
                .formatted(criterion.getSubject(),
                        value,
                        filterType);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        ContainsFilter that = (ContainsFilter) o;
        // Compares the superclass state as well as the string, language filter and match mode.
        return Objects.equals(value, that.value) && Objects.equals(dataFilter, that.dataFilter) && filterType == that.filterType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), value, dataFilter, filterType);
    }

    @Override
    public Constraint copy() {
        // The copy refers to the same LanguageFilter object as this filter.
        return new ContainsFilter(getCriterion().getSubject(),
                minus, value, dataFilter, filterType);
    }

    @Override
    public Object clone() {
        return copy();
    }
}
