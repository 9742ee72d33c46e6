/*
 * Action type whose result is an ExpansionOptionsDTO; it declares no members of its own.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.ExpansionOptionsDTO;

public interface ExpansionOptionsResultAction extends Action<ExpansionOptionsDTO> {
}
