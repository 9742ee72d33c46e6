/*
 * Action type whose result is always a HistogramsDTO.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.HistogramsDTO;

public interface HistogramsAction extends Action<HistogramsDTO>{

}
