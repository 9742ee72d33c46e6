package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.NodeTreeDescriptionDTO;

/**
 * @see NodeTreeDescriptionActionImpl
 */
public interface NodeTreeDescriptionAction extends Action<NodeTreeDescriptionDTO> {
}
