/*
 * Builds a histogram from a collection of entities, with one item per entity. Items are created in
 * the entities' natural order and numbered by that position. The injected label provider supplies
 * each item's label, description and object count.
 */
package de.cybenix.semspect.server.core.mapper;

import de.cybenix.semspect.server.core.model.Entity;
import de.cybenix.semspect.server.core.model.datatransferobject.HistogramDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.HistogramItemDTO;
import de.cybenix.semspect.server.core.service.label.EntityLabelProvider;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

/**
 * Maps entity collections to histograms.
 */
public class HistogramMapper<T extends Entity> implements Mapper<Collection<T>, HistogramDTO> {
	private final EntityLabelProvider<T> labeler;

	HistogramMapper(final EntityLabelProvider<T> labeler) {
		this.labeler = labeler;
	}

	/**
	 * Converts the given entities to a {@link HistogramDTO} by creating new {@link HistogramItemDTO}s
	 * for each given {@link Entity}.
	 */
	public HistogramDTO toHistogram(final Collection<T> source) {
		var target = new HistogramDTO();
		var countGenerator = new AtomicInteger();

		// sorted() uses natural ordering, so the entities must be Comparable or the stream throws
		// ClassCastException. The counter hands out 0, 1, 2 … in that sorted order. Because
		// distinct() runs after numbering, an item that equals() treats as a duplicate is dropped
		// without its number being reused, so three entities could yield orders 0 and 2.
		var items = source.stream()
			.sorted()
			.map(entity -> new HistogramItemDTO()
				.setId(entity.getId().getDatabaseId())
				.setLabel(labeler.getLabel(entity))
				.setDescription(labeler.getLabel(entity))
				.setLexicographicOrder(countGenerator.getAndIncrement())
				.setObjectCount(labeler.getObjectCount(entity))
			)
			.distinct()
			.collect(Collectors.toList()
		);

		target.setItems(items);
		return target;
	}

	@Override
	public HistogramDTO apply(final Collection<T> source) {
		return toHistogram(source);
	}
}
