/*
 * Computes histograms for one definition: the reader streams data for it, and a histogram computer
 * from the service factory turns that stream into a HistogramsDTO. execute simply returns
 * computeHistograms.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.factory.ServiceFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.HistogramsDTO;
import de.cybenix.semspect.server.core.model.node.Definition;
import de.cybenix.semspect.server.core.model.definition.HistogramDefinition;
import de.cybenix.semspect.server.core.service.histogram.HistogramReader;

import java.util.stream.Stream;

public class HistogramsActionImpl implements HistogramsAction
{
    private final Definition histogramSource;
    private final HistogramReader histogramReader;
    private final ServiceFactory statisticsService;

    HistogramsActionImpl(
        Definition histogramSource, 
        HistogramReader histogramReader, 
        ServiceFactory statisticsService) {
        this.histogramSource = histogramSource;
        this.histogramReader = histogramReader;
        this.statisticsService = statisticsService;
    }

    public HistogramsDTO computeHistograms()
    {
        // The source must be a HistogramDefinition; any other Definition fails the cast with
        // ClassCastException before anything is read. The stream closes as soon as compute returns
        // or throws, so compute has to consume it before returning.
        try (
            Stream stream = histogramReader
                .read((HistogramDefinition) histogramSource)
        )
        {
            return statisticsService
                .createHistogram()
                .compute(stream);
    
        }
    }

    @Override 
    public DataTransferObject execute() {
        return computeHistograms();
    }
}
