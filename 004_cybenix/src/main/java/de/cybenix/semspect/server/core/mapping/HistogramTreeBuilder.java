package de.cybenix.semspect.server.core.mapping;

import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.datatransferobject.HistogramDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.HistogramItemDTO;
import de.cybenix.semspect.server.core.support.ExpansionComparators;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Builds one nested histogram of a {@link HistogramMapper}: every accepted concept with objects
 * becomes an item, its children (as the child function gives them) become its sub-items. Labels come
 * from the mapper's category labeler, counts from the given map.
 */
class HistogramTreeBuilder {

	private final HistogramMapper owner;
	private final Map<Concept, Long> counts;
	private final Predicate<Concept> filter;
	private final Function<Concept, ? extends Collection<Concept>> children;

	HistogramTreeBuilder(HistogramMapper owner, Map<Concept, Long> counts, Predicate<Concept> filter,
			Function<Concept, ? extends Collection<Concept>> children) {
		this.owner = owner;
		this.counts = counts;
		this.filter = filter;
		this.children = children;
	}

	/**
	 * The histogram whose top items are the given roots; items are ordered by label, then numbered
	 * per sibling list.
	 */
	HistogramDTO fill(Set<Concept> roots) {
		final List<HistogramItemDTO> items = itemsOf(roots, new HashSet<>());
		owner.assignOrder(items);
		return new HistogramDTO().setItems(items);
	}

	private List<HistogramItemDTO> itemsOf(Collection<Concept> concepts, Set<Concept> path) {
		return concepts.stream()
				.filter(filter)
				.filter(c -> counts.getOrDefault(c, 0L) > 0L)
				.filter(c -> !path.contains(c))
				.map(c -> itemOf(c, path))
				.sorted(ExpansionComparators.histogramItemOrder(owner.categoryLabeler))
				.collect(Collectors.toList());
	}

	private HistogramItemDTO itemOf(Concept concept, Set<Concept> path) {
		final String label = owner.categoryLabeler.getLabel(concept);
		path.add(concept);
		final List<HistogramItemDTO> subItems = itemsOf(children.apply(concept), path);
		path.remove(concept);
		return new HistogramItemDTO()
				.setId(concept.getIdentifier().asString())
				.setLabel(label)
				.setDescription(label)
				.setObjectCount(counts.get(concept))
				.setSubItems(subItems);
	}
}
