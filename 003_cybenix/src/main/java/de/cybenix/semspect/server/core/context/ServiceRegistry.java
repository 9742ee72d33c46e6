/*
 * Declares read access to shared services and data sources: a client factory, config readers, a
 * message source, two license types and a session manager. It also exposes persistent sources for
 * custom category definitions, saved explorations and folders, each typed as maps of lists, plus
 * the distribution type.
 */
package de.cybenix.semspect.server.core.context;

import de.cybenix.semspect.server.core.service.configuration.FacetConfigReader;
import de.cybenix.semspect.server.core.json.ClientFactory;
import de.cybenix.semspect.server.core.json.ConfigReader;
import de.cybenix.semspect.server.core.license.LicenseProvider;
import de.cybenix.semspect.server.core.license2.LicenseInfo;
import de.cybenix.semspect.server.core.messages.MessageSource;
import de.cybenix.semspect.server.core.model.DistributionType;
import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.ListDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.MapDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;
import de.cybenix.semspect.server.core.persistence.DataSource;
import de.cybenix.semspect.server.core.session.SessionManager;

public interface ServiceRegistry {

    ClientFactory getSchemaService();

    MessageSource getQueryService();

    ConfigReader getConnectionService();

    FacetConfigReader getDataService();

    LicenseInfo getUserService();

    LicenseProvider getDatastoreService();

    /**
     * The three DataSource getters differ only in the list element type: custom category
     * definitions, saved explorations and folders.
     */
    DataSource<MapDTO<ListDTO<CustomCategoryDefinitionDTO>>> getCustomCategoryService();

    DataSource<MapDTO<ListDTO<SavedExplorationDTO>>> getSavedExplorationService();

    DataSource<MapDTO<ListDTO<FolderDTO>>> getFolderService();

    SessionManager getDatabaseService();

    DistributionType getDossier();
}
