/*
 * Node details table whose headers are HeaderDTO lists and whose rows hold node cells; self()
 * returns this so the inherited setters chain.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.dossier.details;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;

import java.util.List;

public class NodeDetailsDTO
	extends AbstractDetailsDTO<List<HeaderDTO>, List<NodeDetailsRowDTO>, NodeDetailsDTO>
	implements DataTransferObject
{
	@Override
	public NodeDetailsDTO self()
	{
		return this;
	}
}
