/*
 * Concrete connection cell with only label, description and hit; the deserializer uses it when no
 * more specific fields are present.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.dossier.details;

public class ConnectionCellImplDTO
	extends AbstractConnectionDetailsCellDTO<ConnectionCellImplDTO>
{
	@Override
	protected ConnectionCellImplDTO self()
	{
		return this;
	}
}
