/*
 * Action type whose result is a ReloadAnswerDTO.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.ReloadAnswerDTO;

public interface ReloadAnswerAction extends Action<ReloadAnswerDTO>
{
}
