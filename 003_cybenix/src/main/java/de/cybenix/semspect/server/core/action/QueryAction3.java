package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.QueryDTO;

/**
 * Marks actions that return a QueryDTO, such as description and dossier queries.
 */
public interface QueryAction3 extends Action<QueryDTO> {
}
