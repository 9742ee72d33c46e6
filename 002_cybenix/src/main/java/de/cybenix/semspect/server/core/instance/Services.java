/*
 * Lists the shared services: converters, translations, configuration, license service, session
 * policy and backend settings. It also lists two persistent stores of map-wrapped lists, one for
 * custom category definitions and one for saved explorations.
 */
package de.cybenix.semspect.server.core.instance;

import de.cybenix.semspect.server.core.serialization.JsonConverter;
import de.cybenix.semspect.server.core.serialization.ObjectConverter;
import de.cybenix.semspect.server.core.model.BackendType;
import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.ListDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.MapDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;
import de.cybenix.semspect.server.core.service.configuration.ConfigurationService;
import de.cybenix.semspect.server.core.license.LicenseService;
import de.cybenix.semspect.server.core.service.persistence.PersistentStore;
import de.cybenix.semspect.server.core.service.session.SessionPolicy;
import de.cybenix.semspect.server.core.service.translation.Translations;

public interface Services {
	ObjectConverter getConfig();

	Translations getTranslations();

	/**
	 * getSessionManager returns a JsonConverter; ServicesImpl.create fills it with
	 * ObjectConverter.getYaml().
	 */
	JsonConverter getSessionManager();

	/**
	 * getDatabase returns the ConfigurationService.
	 */
	ConfigurationService getDatabase();

	LicenseService getLicenseService();

	/**
	 * getPathsCache holds custom category definitions; getTreesCache below holds saved
	 * explorations.
	 */
	PersistentStore<MapDTO<ListDTO<CustomCategoryDefinitionDTO>>> getPathsCache();

	PersistentStore<MapDTO<ListDTO<SavedExplorationDTO>>> getTreesCache();

	SessionPolicy getSessionPolicy();

	BackendType getSettings();
}
