/*
 * Action type whose result is a LicenseDTO.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.LicenseDTO;

public interface LicenseAction extends Action<LicenseDTO>
{

}
