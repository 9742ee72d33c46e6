package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.ExpansionOptionsDTO;

/**
 * @see ExpansionOptionsActionImpl
 */
public interface ExpansionOptionsAction extends Action<ExpansionOptionsDTO> {
}
