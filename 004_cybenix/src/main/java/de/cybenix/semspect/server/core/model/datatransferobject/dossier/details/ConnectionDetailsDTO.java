/*
 * Connection details table: a list of headers plus a list of rows whose cells are connection
 * cells, with self() returning this so inherited setters chain.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.dossier.details;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;

import java.util.List;

public class ConnectionDetailsDTO
	extends AbstractDetailsDTO<List<HeaderDTO>, List<ConnectionDetailsRowDTO>, ConnectionDetailsDTO>
	implements DataTransferObject
{

	@Override
	public ConnectionDetailsDTO self()
	{
		return this;
	}
}
