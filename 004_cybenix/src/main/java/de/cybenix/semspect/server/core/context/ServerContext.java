/*
 * Declares the services shared by the whole server rather than by one database, from JSON
 * converters and configuration lookup to license data, session management and file-backed DTO
 * stores. ServerContextImpl is the implementation shown. It builds those services in dependency
 * order and creates some of them only when they are first requested.
 */
package de.cybenix.semspect.server.core.context;

import de.cybenix.semspect.server.core.model.BackendType;
import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.ListDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.MapDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;
import de.cybenix.semspect.server.core.config.lookup.ConfigurationLookup;
import de.cybenix.semspect.server.core.filestore.ValueStore;
import de.cybenix.semspect.server.core.license.LicenseAllowances;
import de.cybenix.semspect.server.core.license2.LicenseConfig;
import de.cybenix.semspect.server.core.messages.LocalizedMessages;
import de.cybenix.semspect.server.core.session.SessionManager;
import de.cybenix.semspect.server.core.json.BaseConverter;
import de.cybenix.semspect.server.core.json.ObjectConverter;

public interface ServerContext {

  BaseConverter getConverter();

  LocalizedMessages getUserConfig();

  ObjectConverter getObjectConverter();

  ConfigurationLookup getDatabaseService();

  LicenseConfig getLicenseService();

  LicenseAllowances getLicenseCheck();

  /**
   * Each of the three stores holds a map of DTO lists. In ServerContextImpl each store is a
   * backed-up JSON file, and every call builds it anew.
   */
  ValueStore<MapDTO<ListDTO<CustomCategoryDefinitionDTO>>> getCustomCategoryFileStore();

  ValueStore<MapDTO<ListDTO<SavedExplorationDTO>>> getSavedExplorationFileStore();

  ValueStore<MapDTO<ListDTO<FolderDTO>>> getFolderFileStore();

  SessionManager getSessionService();

  BackendType getBackendType();
}
