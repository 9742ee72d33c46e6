package de.cybenix.semspect.server.core.context;

import de.cybenix.semspect.server.core.config.lookup.ConfigurationLookup;
import de.cybenix.semspect.server.core.filestore.ValueStore;
import de.cybenix.semspect.server.core.json.BaseConverter;
import de.cybenix.semspect.server.core.json.ObjectConverter;
import de.cybenix.semspect.server.core.license.LicenseAllowances;
import de.cybenix.semspect.server.core.license2.LicenseConfig;
import de.cybenix.semspect.server.core.messages.LocalizedMessages;
import de.cybenix.semspect.server.core.model.BackendType;
import de.cybenix.semspect.server.core.model.ScopeIdentifier;
import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.ListDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.MapDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;
import de.cybenix.semspect.server.core.registry.KeyMapper;
import de.cybenix.semspect.server.core.session.SessionManager;
import de.cybenix.semspect.server.core.versioning.RevisionStore;

/**
 * Context of one database (scope): the server-wide services, the scope it stands for, the
 * revisions of the scope's users and the key mapper of its data. One exists per database and is
 * shared by the per-instance contexts of that database.
 */
public interface BaseContext {

    ScopeIdentifier getScopeIdentifier();

    BaseConverter getConverter();

    LocalizedMessages getMessages();

    ObjectConverter getObjectConverter();

    ConfigurationLookup getConfigurationLookup();

    ValueStore<MapDTO<ListDTO<CustomCategoryDefinitionDTO>>> getCategories();

    ValueStore<MapDTO<ListDTO<SavedExplorationDTO>>> getExplorations();

    ValueStore<MapDTO<ListDTO<FolderDTO>>> getFolders();

    LicenseConfig getTemplates();

    LicenseAllowances getQueries();

    SessionManager getResultCache();

    BackendType getBackendType();

    RevisionStore getRevisionStore();

    KeyMapper getKeyMapper();
}
