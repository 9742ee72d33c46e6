/*
 * Action type whose result is an InfoDTO, used by both info actions.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.InfoDTO;

public interface InfoAction extends Action<InfoDTO>
{

}
