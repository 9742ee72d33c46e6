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

    private final FilteredNode dossierTree;
    private final ModelQuery expander;
    private final ServiceFactory factory;

    HistogramsActionImpl(FilteredNode dossierTree, ModelQuery expander, ServiceFactory factory) {
        this.dossierTree = dossierTree;
        this.expander = expander;
        this.factory = factory;
    }

    /**
     * The entries stream is closed when toHistograms returns or throws, so the builder must finish
     * reading inside that call.
     */
    public HistogramsDTO buildHistograms() {
        try (Stream resultModels = expander.streamEntries(dossierTree)) {
            return factory.createHistogramBuilder().buildHistograms(resultModels);
        }
    }

    @Override
    public DataTransferObject execute() {
        return buildHistograms();
    }
}
