/*
 * Action contract whose result type is a node DTO.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.NodeDTO;

public interface NodeAction extends Action<NodeDTO> {

}
