/*
 * A DTO provider type for a NodeTreeDescriptionDTO; it declares nothing of its own.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.NodeTreeDescriptionDTO;

public interface NodeTreeDescriptionAction extends DtoProvider<NodeTreeDescriptionDTO> {
}
