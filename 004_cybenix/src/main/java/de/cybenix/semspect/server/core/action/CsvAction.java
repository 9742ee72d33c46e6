package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.CSVDTO;

/**
 * Action representing a DTO that might contain CSV data.
 */
public interface CsvAction extends Action<CSVDTO> {
}
