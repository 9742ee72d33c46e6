/*
 * Names the mapping from a stream of dossier values plus the ordered column definitions to a rows
 * result, such as an eager list or a lazy stream.
 */
package de.cybenix.semspect.server.core.mapping.cells;

import de.cybenix.semspect.server.core.mapping.BiMapper;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;

import java.util.List;
import java.util.stream.Stream;

public interface RowsMapper<DOSSIERVALUES, ROWS>
    extends BiMapper<Stream<DOSSIERVALUES>, List<DossierPropertyDescriptor>, ROWS> {}
