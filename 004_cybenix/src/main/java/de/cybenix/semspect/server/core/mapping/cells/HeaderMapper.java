/*
 * Fixes the input of header mappers to a stream of column definitions and leaves the header result
 * type open, such as a list of DTOs or a list of labels.
 */
package de.cybenix.semspect.server.core.mapping.cells;

import de.cybenix.semspect.server.core.mapping.StreamMapper;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;

import java.util.stream.Stream;

public interface HeaderMapper<HEADER>
    extends StreamMapper<Stream<DossierPropertyDescriptor>, HEADER> {}
