package de.cybenix.semspect.server.core.license;

import de.cybenix.semspect.server.core.service.CoreService;
import de.cybenix.semspect.server.core.model.AllowanceDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.LicenseDTO;

import java.util.Map;
import java.util.Optional;

/**
 * Answers feature and limit checks against whichever license is currently active.
 */
public interface LicenseService extends CoreService {

    /**
     * Check if a feature is allowed.
     *
     * @param feature the feature to check (as license attribute).
     * @throws de.cybenix.semspect.server.core.common.FeatureNotAllowedException if not
     */

    void checkAllowed(String feature);

    /**
     * Check if a feature is allowed to <pre>requiredLimit</pre> times.
     *
     * @param feature       the feature to check (as license attribute)
     * @param requiredLimit the limit to match
     * @throws de.cybenix.semspect.server.core.common.FeatureNotAllowedException if the feature is not allowed
     * @throws de.cybenix.semspect.server.core.common.LimitExceededException if the limit is lower than required
     */
    void checkLimit(String feature, int requiredLimit);

    /**
     * Get the current active license data.
     *
     * @return currently active license data as #LicenseDTO.
     */
    LicenseDTO getLicense();

    /**
     * Get all features of the current active session/user and their allowances as
     * #AllowanceDTO
     *
     * @return a map with features as key and AllowanceDTO as value
     */
    Map<String, AllowanceDTO> getAllowances();

    /**
     * Returns the limit for the given feature
     *
     * @param feature the name of the feature whose limit should be return
     * @return empty Optional if a limit is not set
     */
    Optional<Integer> getLimit2(String feature);


    /**
     * Reports whether a server license is present. When this is false, getServerAllowances returns
     * an empty map.
     */
    boolean hasServerLicense();

    /**
     * Returns the server license allowances.
     * Returns an empty map if there is no server license.
     *
     * @return the server license allowances
     */
    Map<String, AllowanceDTO> getServerAllowances();
}
