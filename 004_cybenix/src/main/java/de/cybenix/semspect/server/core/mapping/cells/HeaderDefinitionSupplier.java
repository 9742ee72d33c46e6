/*
 * Names the supplier of column definitions that builders use for both the headers and the row
 * cells.
 */
package de.cybenix.semspect.server.core.mapping.cells;

import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;

import java.util.function.Supplier;
import java.util.stream.Stream;

public interface HeaderDefinitionSupplier extends Supplier<Stream<DossierPropertyDescriptor>> {}
