/*
 * Service contract for checking whether features may be used, optionally against a numeric limit,
 * and for listing effective allowances per feature.
 */
package de.cybenix.semspect.server.core.c.a;

import de.cybenix.semspect.server.core.c.Service;
import de.cybenix.semspect.server.core.model.AllowanceDTO;

import java.util.Map;

public interface FeatureAllowanceManager extends Service {
	void validateRootFeature();
	void validateFeature(String featureName);
	void validateFeatureWithLimit(String featureName, int limit);

	Map<String, AllowanceDTO> getAllowances();
}
