/*
 * One connection table row: an ordered list of cells of any connection cell subtype, adding no
 * members of its own.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.dossier.details;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;

public class ConnectionDetailsRowDTO
	extends DetailsRowDTO<AbstractConnectionDetailsCellDTO<?>>
	implements DataTransferObject
{


}
