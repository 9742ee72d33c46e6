/*
 * Filter term that pairs a sorted set of property descriptors with one flagged condition.
 */
package de.cybenix.semspect.server.core.model.propertyfilter;

import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;

import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

public class DefinitionSetFilter implements FilterTerm {

    private final TreeSet<DossierPropertyDescriptor> definitions;
    private final FlaggedFilterCondition options;

    public DefinitionSetFilter(Collection<DossierPropertyDescriptor> definitions, FlaggedFilterCondition options) {
        // Copies into a TreeSet, which sorts by natural order and keeps one element from each
        // group that compares equal. Descriptors that are not Comparable throw ClassCastException,
        // and a null collection throws NullPointerException.
        this.definitions = new TreeSet<>(definitions);
        this.options = options;
    }

    public Set<DossierPropertyDescriptor> getDefinitions() {
        // Returns the internal set itself, so changes made through it alter this filter.
        return definitions;
    }

    public FlaggedFilterCondition getOptions() {
        return options;
    }

    @Override
    public <O> O accept(PropertyFilterVisitor<O> visitor) {
        return visitor.visitDefinitionSet(this);
    }
}
