/*
 * Builds a HistogramDTO from a collection of model nodes, one item per node, using a
 * ScopedRepository to describe each node.
 */
package de.cybenix.semspect.server.core.factory;

import de.cybenix.semspect.server.core.model.ModelNode;
import de.cybenix.semspect.server.core.registry.ScopedRepository;
import de.cybenix.semspect.server.core.model.datatransferobject.HistogramDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.HistogramItemDTO;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

public class HistogramConverter<T extends ModelNode> implements DtoConverter {
    private final ScopedRepository<T> describer;

    HistogramConverter(ScopedRepository<T> describer) {
        this.describer = describer;
    }

    public HistogramDTO toHistogram(Collection<T> items) {
        final HistogramDTO histogramDTO = new HistogramDTO();
        // getAndIncrement hands out 0, 1, 2 and so on in sorted order, so each item's
        // lexicographic order is its position among the sorted nodes.
        final AtomicInteger order = new AtomicInteger();
        // Stream.sorted uses natural ordering, so the nodes must be Comparable at runtime or
        // sorting throws ClassCastException.
        histogramDTO.setItems(items.stream()
                .sorted()
                .map(item -> new HistogramItemDTO()
                        .setId(item.getId().asString())
                        .setLabel(describer.describe(item))
                        .setDescription(describer.describe(item))
                        .setLexicographicOrder(order.getAndIncrement())
                        .setObjectCount(describer.describe(item)))
                .distinct()
                .collect(Collectors.toList()));
        return histogramDTO;
    }

    @Override
    public Object apply(Object o) {
        return toHistogram((Collection<T>) o);
    }
}
