package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;

/**
 * Interface for objects that provide a data transfer object.
 *
 */
public interface DtoProvider<T extends DataTransferObject>
{

	/**
	 * @return DTO
	 */
	T getDto();

}
