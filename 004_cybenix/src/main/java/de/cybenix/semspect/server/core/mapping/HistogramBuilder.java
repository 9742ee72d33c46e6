package de.cybenix.semspect.server.core.mapping;

import de.cybenix.semspect.server.core.registry.ModelRepository;
import de.cybenix.semspect.server.core.model.Element2;
import de.cybenix.semspect.server.core.model.datatransferobject.HistogramDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.HistogramItemDTO;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.stream.Collectors;

public class HistogramBuilder<T extends Element2> implements StreamMapper {

	private final ModelRepository<T> histogramLabeler;
	private final Function<T, Boolean> itemFilter;

	HistogramBuilder(ModelRepository<T> histogramLabeler, Function<T, Boolean> itemFilter) {
		this.histogramLabeler = histogramLabeler;
		this.itemFilter = itemFilter;
	}

	public HistogramDTO buildHistogram(Collection<T> items) {
		HistogramDTO histogram = new HistogramDTO();
		// Counter for the lambda. It relies on the stream being sequential.
		AtomicInteger i = new AtomicInteger();
		// Items are sorted by natural order before filtering, so T must be Comparable. The
		// lexicographic order is assigned after the filter, numbering the kept items 0, 1, 2 in
		// sorted order.
		histogram.setItems(items.stream().sorted()
				.filter(itemFilter::apply)
				.map(t -> new HistogramItemDTO()
						.setId(t.getIdentifier().asString())
						.setLabel(histogramLabeler.getLabel(t))
						.setDescription(histogramLabeler.getLabel(t))
						.setImageUrl(histogramLabeler.getLabel(t))
						.setLexicographicOrder(i.getAndIncrement())
						.setObjectCount(histogramLabeler.idOf(t))
				).distinct().collect(Collectors.toList()));
		return histogram;
	}

	@Override
	public Object apply(Object o) {
		return buildHistogram((Collection<T>) o);
	}
}
