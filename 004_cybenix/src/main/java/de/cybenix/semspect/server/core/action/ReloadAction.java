package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.ReloadAnswerDTO;

/**
 * Executes a reload of the data version. Depending on the implementation
 * and if forced = true this will cause a reload even if no new data
 * is available.
 */
public interface ReloadAction extends de.cybenix.semspect.server.core.action.Action<ReloadAnswerDTO>
{
}
