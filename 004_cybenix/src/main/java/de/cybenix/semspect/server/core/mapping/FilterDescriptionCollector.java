/*
 * Flattens a property filter tree into the plain list of value filters it holds, which is then
 * used to describe filters on relations. Each visit method forwards to a collect helper: a value
 * filter becomes a one-element list, an empty filter gives an empty list, a conjunction
 * concatenates its members' lists in order, and a rewritten filter is collected again through
 * accept. A definition-set filter throws BadRequestException, so one multi-column filter on a
 * relation fails the whole description.
 */
package de.cybenix.semspect.server.core.mapping;

import de.cybenix.semspect.server.core.error.BadRequestException;
import de.cybenix.semspect.server.core.model.propertyfilter.AndFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.DefinitionSetFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.EmptyFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilterVisitor;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyValueFilter;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

class FilterDescriptionCollector implements PropertyFilterVisitor {
	final NodeDescriptionBuilder describer;

	FilterDescriptionCollector(NodeDescriptionBuilder describer) {
		this.describer = describer;
	}

	public List<PropertyValueFilter> collectFilter(PropertyFilter filter) {
		// The visitor's Object result is cast back to a list; every visit method here returns a
		// list or throws, so the cast holds.
		return (List<PropertyValueFilter>) filter.accept(this);
	}

	public List<PropertyValueFilter> collectEmpty(EmptyFilter filter) {
		return Collections.emptyList();
	}

	public List<PropertyValueFilter> collectComposite(AndFilter filter) {
		// Nested conjunctions are flattened recursively, e.g. And(a, And(b, c)) gives [a, b, c].
		return filter.stream().map(this::collectFilter).flatMap(Collection::stream).collect(Collectors.toList());
	}

	public List<PropertyValueFilter> singleton(PropertyValueFilter value) {
		return Collections.singletonList(value);
	}

	public List<PropertyValueFilter> collectMultiColumn(DefinitionSetFilter filter) {
		throw new BadRequestException("Multi column filter no allowed on relations");
	}

    @Override
    public Object visitDefinitionSet(DefinitionSetFilter filter) {
        return this.collectMultiColumn(filter);
    }

    @Override
    public Object visitValue(PropertyValueFilter value) {
        return this.singleton(value);
    }

    @Override
    public Object visitConjunction(AndFilter filter) {
        return this.collectComposite(filter);
    }

    @Override
    public Object visitEmpty(EmptyFilter filter) {
        return this.collectEmpty(filter);
    }

    @Override
    public Object visitRewritten(PropertyFilter filter) {
        return this.collectFilter(filter);
    }


}
