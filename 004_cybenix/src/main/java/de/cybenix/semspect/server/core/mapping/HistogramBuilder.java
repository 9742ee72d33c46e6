/*
 * Builds a histogram DTO from a collection of elements. Elements are sorted in natural order,
 * filtered, and mapped to items that carry id, label (reused as description and image URL), a
 * position and an object count, with duplicates dropped.
 */
package de.cybenix.semspect.server.core.mapping;

import de.cybenix.semspect.server.core.registry.ModelRepository;
import de.cybenix.semspect.server.core.model.Element2;
import de.cybenix.semspect.server.core.model.datatransferobject.HistogramDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.HistogramItemDTO;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.function.ToLongFunction;
import java.util.stream.Collectors;

public class HistogramBuilder<T extends Element2> implements StreamMapper {

	private final Function<T, String> labels;
	private final ToLongFunction<T> counts;
	/**
	 * Items for which the filter returns false are left out. A null result fails on unboxing.
	 */
	private final Function<T, Boolean> itemFilter;

	HistogramBuilder(ModelRepository<T> histogramLabeler, Function<T, Boolean> itemFilter) {
		// Labels come from describe, and the object count is whatever the repository's idOf
		// returns.
		this(histogramLabeler::describe, histogramLabeler::idOf, itemFilter);
	}

	/**
	 * For element stores that are no {@link ModelRepository}: labels and object counts come from
	 * the given functions.
	 */
	HistogramBuilder(Function<T, String> labels, ToLongFunction<T> counts, Function<T, Boolean> itemFilter) {
		this.labels = labels;
		this.counts = counts;
		this.itemFilter = itemFilter;
	}

	public HistogramDTO buildHistogram(Collection<T> items) {
		HistogramDTO histogram = new HistogramDTO();
		// The counter is read after filtering, so the kept items get positions 0, 1, 2 and so on
		// in sorted order. An AtomicInteger is used because the lambda cannot change a local int.
		AtomicInteger i = new AtomicInteger();
		// sorted() uses natural ordering, so the elements must be Comparable or a
		// ClassCastException follows.
		histogram.setItems(items.stream().sorted()
				.filter(itemFilter::apply)
				.map(t -> new HistogramItemDTO()
						.setId(t.getIdentifier().asString())
						.setLabel(labels.apply(t))
						.setDescription(labels.apply(t))
						.setImageUrl(labels.apply(t))
						.setLexicographicOrder(i.getAndIncrement())
						.setObjectCount(counts.applyAsLong(t))
				).distinct().collect(Collectors.toList()));
		return histogram;
	}

	@Override
	public Object apply(Object o) {
		// Unchecked cast: the argument must be a collection of T.
		return buildHistogram((Collection<T>) o);
	}
}
