/*
 * Maps a string to a list of RDF inputs; DEFAULT delegates to Util.getRDFDataSources.
 */
package de.cybenix.semspect.server.backend.rdf.configuration;

import de.cybenix.input.source.RDFInput;

import java.util.List;
import java.util.function.Function;

public interface DataSourceProvider extends
      Function<String, List<RDFInput>> {

   DataSourceProvider DEFAULT = Util::getRDFDataSources;
}
