/*
 * Marks DTO providers whose result is a CSVDTO.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.CSVDTO;

public interface CsvAction extends DtoProvider<CSVDTO> {
}
