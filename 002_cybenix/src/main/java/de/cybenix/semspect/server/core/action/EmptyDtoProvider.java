/*
 * Narrows DtoProvider to DTOs of type DataTransferObject.Empty.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject.Empty;

public interface EmptyDtoProvider extends DtoProvider<Empty>
{}
