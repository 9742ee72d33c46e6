/*
 * Names the two-argument mapping that builds one cell from a column definition and a dossier
 * value; both row builders here call it once per column for each value.
 */
package de.cybenix.semspect.server.core.mapping.cells;

import de.cybenix.semspect.server.core.mapping.BiMapper;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.AbstractCellWithHitDTO;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;

public interface RowCellFactory<DOSSIERVALUES, CELL extends AbstractCellWithHitDTO<?>>
    extends BiMapper<DossierPropertyDescriptor, DOSSIERVALUES, CELL> {}
