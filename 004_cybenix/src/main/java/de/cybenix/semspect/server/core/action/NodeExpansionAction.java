/*
 * Action type narrowing execute's return to NodeDTO, implemented by ExpansionAction.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.NodeDTO;

public interface NodeExpansionAction
        extends Action<NodeDTO> {

    @Override
    NodeDTO execute();
}
