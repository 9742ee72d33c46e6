package de.cybenix.semspect.server.core.context;

import de.cybenix.semspect.server.core.config.lookup.ConfigurationLookup;
import de.cybenix.semspect.server.core.customcategory.CustomCategoryStore;
import de.cybenix.semspect.server.core.dossierbuilder.DefinitionStore;
import de.cybenix.semspect.server.core.dossierbuilder.DossierPropertyStore;
import de.cybenix.semspect.server.core.dossierbuilder.DossierViewService;
import de.cybenix.semspect.server.core.explorations.SavedExplorationStore;
import de.cybenix.semspect.server.core.facet.FacetIndex;
import de.cybenix.semspect.server.core.filestore.ValueStore;
import de.cybenix.semspect.server.core.json.BaseConverter;
import de.cybenix.semspect.server.core.json.ObjectConverter;
import de.cybenix.semspect.server.core.license.LicenseAllowances;
import de.cybenix.semspect.server.core.license2.LicenseConfig;
import de.cybenix.semspect.server.core.messages.LocalizedMessages;
import de.cybenix.semspect.server.core.model.BackendType;
import de.cybenix.semspect.server.core.model.RootScope;
import de.cybenix.semspect.server.core.model.ScopeIdentifier;
import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.ListDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.MapDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;
import de.cybenix.semspect.server.core.registry.KeyMapper;
import de.cybenix.semspect.server.core.relationgraph.RelationGraph;
import de.cybenix.semspect.server.core.session.SessionManager;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;
import de.cybenix.semspect.server.core.versioning.RevisionStore;

/**
 * The context of a database that all users of that database share: one instance per database and
 * user scope, kept in the ContextRegistry. The request contexts (AbstractServiceContext) read the
 * shared services through the accessors below, which name what each service is for.
 */
public interface SharedServiceContext extends OperationContext2 {

    default BaseConverter converter() {
        return getConverter();
    }

    default ObjectConverter objectConverter() {
        return getObjectConverter();
    }

    default ConfigurationLookup configurationLookup() {
        return getConfigurationLookup();
    }

    default ValueStore<MapDTO<ListDTO<CustomCategoryDefinitionDTO>>> customCategories() {
        return getCategories();
    }

    default ValueStore<MapDTO<ListDTO<SavedExplorationDTO>>> savedExplorations() {
        return getExplorations();
    }

    default RootScope rootScope() {
        return getRootScope();
    }

    default ScopeIdentifier scopeIdentifier() {
        return getScopeIdentifier();
    }

    default LicenseConfig licenseConfig() {
        return getTemplates();
    }

    default SessionManager sessionManager() {
        return getResultCache();
    }

    default FacetIndex facetIndex() {
        return getFacetIndex();
    }

    default LocalizedMessages localizedMessages() {
        return getMessages();
    }

    /**
     * The dossier view service of the database; the request context scopes it to its language.
     */
    default DossierViewService dossierViewServices() {
        return getDossierViewService();
    }

    default DossierPropertyStore dossierPropertyStore() {
        return getDossierPropertyStore();
    }

    default SavedExplorationStore savedExplorationStore() {
        return getSavedExplorationStore();
    }

    default CustomCategoryStore customCategoryStore() {
        return getCustomCategoryStore();
    }

    default RevisionStore revisionStore() {
        return getRevisionStore();
    }

    default LicenseAllowances licenseAllowances() {
        return getQueries();
    }

    default CategoryLabeler categoryLabeler() {
        return getCategoryLabeler();
    }

    /**
     * The relation graph of the database; the request context takes the one of its language.
     */
    default RelationGraph relationGraphs() {
        return getRelationGraph();
    }

    default DefinitionStore definitionStore() {
        return getDefinitionStore();
    }

    /**
     * The key mapper that the mappers built for a request use.
     */
    default KeyMapper keyMapper() {
        return getKeyMapper();
    }

    /**
     * The kind of back end the mappers are built for.
     */
    default BackendType backendType() {
        return getBackendType();
    }
}
