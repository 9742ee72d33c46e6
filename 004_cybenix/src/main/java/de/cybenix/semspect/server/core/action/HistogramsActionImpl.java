/*
 * Builds the histograms of a filtered node from the entries that the ModelQuery streams for it,
 * using a histogram mapper from the ServiceFactory.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.mapping.ServiceFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.HistogramsDTO;
import de.cybenix.semspect.server.core.model.graph.FilteredNode;
import de.cybenix.semspect.server.core.query.ModelQuery;

import java.util.stream.Stream;

/**
 * Wrapper for building the histograms of a node
 *
 */
public class HistogramsActionImpl implements HistogramsAction {

    private final FilteredNode node;
    private final ModelQuery modelQuery;
    private final ServiceFactory factory;

    HistogramsActionImpl(FilteredNode node, ModelQuery modelQuery, ServiceFactory factory) {
        this.node = node;
        this.modelQuery = modelQuery;
        this.factory = factory;
    }

    public HistogramsDTO buildHistograms() {
        // The entry stream is closed once buildHistograms returns, which runs any close handlers
        // registered on it. The mapper therefore has to read the stream within the call.
        try (Stream resultModels = modelQuery.streamEntries(node)) {
            return factory.createHistogramMapper().buildHistograms(resultModels);
        }
    }

    @Override
    public DataTransferObject execute() {
        return buildHistograms();
    }
}
