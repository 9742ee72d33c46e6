/*
 * Filter term that tests one property descriptor against a single condition.
 */
package de.cybenix.semspect.server.core.model.propertyfilter;

import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;

import java.util.Objects;

public class PropertyValueFilter implements FilterTerm {
    private final DossierPropertyDescriptor definition;
    private final FilterCondition           condition;

    public PropertyValueFilter(DossierPropertyDescriptor definition, FilterCondition condition) {
        this.definition = definition;
        this.condition = condition;
    }

    public DossierPropertyDescriptor getDefinition() {
        return definition;
    }

    public FilterCondition getCondition() {
        return condition;
    }

    @Override
    public <O> O accept(PropertyFilterVisitor<O> visitor) {
        return visitor.visitValue(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PropertyValueFilter that = (PropertyValueFilter) o;
        // Both parts are compared null-safely. The condition's own equals applies, so a plain and
        // a flagged condition with the same fields do not match.
        return Objects.equals(definition, that.definition) && Objects.equals(condition, that.condition);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals.
        return Objects.hash(definition, condition);
    }
}
