package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.ObjectCountDTO;

/**
 * Marks actions that return an object count DTO.
 */
public interface ObjectCountAction extends Action<ObjectCountDTO> {
}
