/*
 * Each row is itself an ArrayList of cells, so Jackson writes it as a plain JSON array and it
 * inherits list equality. Cells are bounded to hit-flag cell types.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.dossier.details;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;

import java.util.ArrayList;

public class DetailsRowDTO<CELL extends AbstractCellWithHitDTO<?>>
	extends ArrayList<CELL>
	implements DataTransferObject
{

}
