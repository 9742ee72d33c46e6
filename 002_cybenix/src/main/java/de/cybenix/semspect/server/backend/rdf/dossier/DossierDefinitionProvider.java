/*
 * Builds the dossier definition service from the backend's menu entry groups. For every group
 * class it maps the IRIs of the class's related properties to attribute types derived from their
 * datatype. It then passes that map, the set of group IRIs and the injected collaborators to
 * DossierDefinitionServiceFactory. getService rebuilds the definitions on every call, so each call
 * reads the backend again.
 */
package de.cybenix.semspect.server.backend.rdf.dossier;

import de.cybenix.rdf.model.types.PropertyType;
import de.cybenix.semspect.server.backend.rdf.ExplorationTreeService;
import de.cybenix.semspect.server.backend.rdf.attributes.types.DatatypeAttributeType;
import de.cybenix.semspect.server.core.services.CoreService;
import de.cybenix.semspect.server.core.services.factories.DossierFactory;
import de.cybenix.semspect.server.core.services.dossier.StringMapper;
import de.cybenix.semspect.server.core.services.dossier.categories.CategoryService;
import de.cybenix.semspect.server.core.services.dossier.definitions.DefinitionProvider;
import de.cybenix.semspect.server.core.services.dossier.definitions.DossierDefinitionService;
import de.cybenix.semspect.server.core.services.dossier.definitions.DossierDefinitionServiceFactory;
import de.cybenix.semspect.server.core.services.dossier.definitions.DossierPresenter;
import de.cybenix.semspect.server.core.services.objects.ObjectFactory;
import de.cybenix.semspect.server.core.model.Label;
import de.cybenix.semspect.server.core.model.dossier.definition.AttributeType;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierDefinitions;
import de.cybenix.semspect.server.core.serialization.ResultSelector;
import de.cybenix.semspect.store.exploration.tree.classes.ExplorationClass;
import de.cybenix.semspect.store.indices.property.MatchMode;

import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.tinylog.Logger;

public class DossierDefinitionProvider implements DefinitionProvider {

    private final ExplorationTreeService backend;
    private final MatchMode propertyManager;
    private final CategoryService graph;
    private final DossierPresenter settings;
    private final DossierFactory dossierFactory;
    private final DossierDefinitions definitions;
    private final ResultSelector environment;
    private final ObjectFactory valueFactory;
    private final StringMapper namespaces;
    private final Label modelConstants;

    public DossierDefinitionProvider(
            ExplorationTreeService backend,
            CategoryService graph,
            DossierPresenter settings,
            DossierFactory dossierFactory,
            DossierDefinitions definitions,
            ResultSelector environment,
            ObjectFactory valueFactory,
            StringMapper namespaces,
            Label modelConstants
    ) {
        this.backend = backend;
        // The property manager is fetched once and kept for datatype lookups, so
        // backend.getExplorationService() must already return a non-null service when this
        // constructor runs.
        this.propertyManager = backend.getExplorationService().getPropertyManager();
        this.graph = graph;
        this.settings = settings;
        this.dossierFactory = dossierFactory;
        this.definitions = definitions;
        this.environment = environment;
        this.valueFactory = valueFactory;
        this.namespaces = namespaces;
        this.modelConstants = modelConstants;
    }

    /**
     * Static factory that forwards its arguments to the constructor unchanged and in the same
     * order.
     */
    public static DossierDefinitionProvider create(
            ExplorationTreeService backend,
            CategoryService graph,
            DossierPresenter settings,
            DossierFactory dossierFactory,
            DossierDefinitions definitions,
            ResultSelector environment,
            ObjectFactory valueFactory,
            StringMapper namespaces,
            Label modelConstants) {
        return new DossierDefinitionProvider(
                backend,
                graph,
                settings,
                dossierFactory,
                definitions,
                environment,
                valueFactory,
                namespaces,
                modelConstants);
    }


    /**
     * Each group is keyed by a singleton set holding its IRI. Collectors.toMap throws
     * IllegalStateException if two groups share an IRI. getMenuEntryGroups is streamed twice: once
     * for the attribute map and once for the plain set of group IRIs.
     */
    public DossierDefinitionService buildDefinitions() {
        return DossierDefinitionServiceFactory.create(
                backend.getMenuEntryGroups().stream()
                        .collect(Collectors.toMap(
                                e -> Set.of(e.getIri()),
                                this::attributeTypesByProperty
                        )),
                backend.getMenuEntryGroups().stream().map(ExplorationClass::getIri).collect(Collectors.toSet()),
                graph,
                settings,
                dossierFactory,
                definitions,
                environment,
                valueFactory,
                namespaces,
                modelConstants).buildDefinitions();
    }

    /**
     * Maps each related property IRI of the class to its attribute types. If getRelatedProperties
     * yields the same IRI twice, toMap throws IllegalStateException.
     */
    private Map<String, Set<AttributeType>> attributeTypesByProperty(ExplorationClass cl) {
        return backend.getRelatedProperties(cl.getIri())
                .collect(Collectors.toMap(
                        Function.identity(),
                        this::attributeTypeOf));
    }


    /**
     * Every property gets exactly one attribute type, which wraps whatever PropertyType the
     * property manager reports for it. The lookup is logged at debug level.
     */
    private Set<AttributeType> attributeTypeOf(String iri) {
        PropertyType type = this.propertyManager.getPropertyType(iri);
        Logger.debug("Found datatype {} for property {}", type, iri);

        return Set.of(new DatatypeAttributeType(type));
    }


    @Override
    public CoreService getService() {
        return buildDefinitions();
    }
}
