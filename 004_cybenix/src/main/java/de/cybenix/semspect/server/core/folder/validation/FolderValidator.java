package de.cybenix.semspect.server.core.folder.validation;

import de.cybenix.semspect.server.core.error.GoneResourceException;
import de.cybenix.semspect.server.core.support.verification.Verifier;
import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;

/**
 * A FolderValidator validates {@link FolderDTO FolderDTOs} and throws an exception on invalid entities.
 */
public interface FolderValidator extends Verifier<FolderDTO, GoneResourceException>
{

}
