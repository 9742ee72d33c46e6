package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.NodeDTO;

/**
 * An action whose result is a single node transfer object.
 */
public interface NodeAction
        extends Action<NodeDTO> {

}
