/*
 * Names the verifier type for saved explorations whose failures are declared as
 * GoneResourceException; the category, column and relation verifiers implement it.
 */
package de.cybenix.semspect.server.core.verify.exploration;

import de.cybenix.semspect.server.core.error.GoneResourceException;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;
import de.cybenix.semspect.server.core.support.verification.Verifier;

public interface ExplorationVerifier extends Verifier<SavedExplorationDTO, GoneResourceException> {
}
