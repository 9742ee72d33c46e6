/*
 * One node table row: a list of cells of any node cell subtype, with no members of its own.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.dossier.details;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;

public class NodeDetailsRowDTO
	extends DetailsRowDTO<AbstractNodeDetailsCellDTO<?, ?>>
	implements DataTransferObject
{
}
