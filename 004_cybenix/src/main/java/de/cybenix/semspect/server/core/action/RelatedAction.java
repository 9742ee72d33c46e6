/*
 * Declares an action whose execution yields a node transfer object.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.NodeDTO;

public interface RelatedAction extends Action<NodeDTO> {
}
