/*
 * Action type whose result is a NodeDetailsDTO.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.NodeDetailsDTO;

public interface NodeDetailsAction extends Action<NodeDetailsDTO>
{
    
}
