package de.cybenix.semspect.server.core.component.feature;

import de.cybenix.semspect.server.core.component.Module;
import de.cybenix.semspect.server.core.model.AllowanceDTO;

import java.util.Map;

/**
 * Decides which named features an operation may use; getAllowances reports every feature, disabled
 * ones included.
 */
public interface FeatureGate extends Module {

    void resetAll();

    void unlock(String feature);

    void setLimit(String feature, int limit);

    /**
     * Returns the allowances used, including disabled features.
     *
     * @return the allowances, including disabled features.
     */
    Map<String, AllowanceDTO> getAllowances();
}
