package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.QueryDTO;

/**
 * Action whose result is a QueryDTO holding the query text.
 */
public interface QueryResultAction extends Action<QueryDTO> {
}
