/*
 * Produces query text for the current view. labelOf turns a graph node into a normalized SPARQL
 * query. The two describe overloads turn dossier items and entries into query strings through the
 * dossier field service or the connection lookup. All collaborators come from the constructor and
 * are only read; each method builds a model from them and hands it to the component that writes
 * the query.
 */
package de.cybenix.semspect.server.backend.rdf.service;

import de.cybenix.semspect.server.backend.rdf.DatabaseContext;
import de.cybenix.semspect.server.backend.rdf.connection.SparqlBuilder;
import de.cybenix.semspect.server.backend.rdf.connection.SparqlQueryBuilder;
import de.cybenix.semspect.server.core.action.ActionUtils;
import de.cybenix.semspect.server.core.context.RouteName;
import de.cybenix.semspect.server.core.model.dossier.query.DossierEntry;
import de.cybenix.semspect.server.core.model.dossier.query.PlainDossierQuery;
import de.cybenix.semspect.server.core.model.graph.Node2;
import de.cybenix.semspect.server.core.model.query.PathQuery;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;
import de.cybenix.semspect.server.core.render.DossierRenderer;
import de.cybenix.semspect.server.core.dossierbuilder.DossierFieldService;
import de.cybenix.semspect.server.core.dossierbuilder.DefinitionStore;
import de.cybenix.semspect.server.core.dossierbuilder.DossierPropertyStore;
import de.cybenix.semspect.server.core.dossierbuilder.DossierViewService;
import de.cybenix.semspect.server.core.dossierbuilder.ConnectionLookup;
import de.cybenix.semspect.server.core.labels.LabelProvider;
import de.cybenix.semspect.server.core.views.ViewFactory;

/**
 * Query strings built for nodes and dossier entries from the RDF store.
 */
public class RdfQueryRenderer implements LabelProvider {

    private final CategoryLabeler categoryLabeler;
    private final DossierPropertyStore propertyStore;
    private final DossierFieldService dossierFieldService;
    private final ViewFactory viewFactory;
    private final DefinitionStore definitionStore;
    private final DossierViewService dossierViewService;
    private final DossierRenderer dossierRenderer;
    private final ConnectionLookup connectionLookup;
    private final RouteName routeName;
    /**
     * Used only by labelOf, for the exploration configuration and the property-kind checks.
     */
    private final DatabaseContext store;

    public RdfQueryRenderer(DatabaseContext store, CategoryLabeler categoryLabeler, DossierPropertyStore propertyStore, DossierFieldService dossierFieldService, ViewFactory viewFactory, DefinitionStore definitionStore, DossierViewService dossierViewService, DossierRenderer dossierRenderer, ConnectionLookup connectionLookup, RouteName routeName) {
        this.store = store;
        this.categoryLabeler = categoryLabeler;
        this.propertyStore = propertyStore;
        this.dossierFieldService = dossierFieldService;
        this.viewFactory = viewFactory;
        this.definitionStore = definitionStore;
        this.dossierViewService = dossierViewService;
        this.dossierRenderer = dossierRenderer;
        this.connectionLookup = connectionLookup;
        this.routeName = routeName;
    }

    @Override
    public String labelOf(Node2 node) {
        // The two false flags and the empty string are the same for every node; the
        // subclass-rewriting switch comes from the store's exploration configuration. The four
        // method references let the builder ask the store whether a property is a data,
        // functional, list or container property.
        SparqlQueryBuilder builder = new SparqlQueryBuilder(categoryLabeler, propertyStore, node, false, false, "",
                store.getSemStoreConfiguration().getExploration().isEnableSubClassOfSPARQLRewriting(),
                store::isDataProperty, store::isFunctionalProperty, store::isListProperty, store::isContainerProperty);
        // normalizeQuery is applied to the generated SPARQL before it is returned as the node's
        // label.
        return SparqlBuilder.normalizeQuery(builder.toSparql());
    }

    @Override
    public String describe(PlainDossierQuery item) {
        // Items are described through a connection model and entries through a relation model.
        // Both are built from the shared view factory and definition store.
        var model = ActionUtils.buildConnectionModel(item, viewFactory, definitionStore);
        // dossierFieldService turns the connection model into the query string returned for the
        // item.
        return dossierFieldService.buildQuery(model);
    }

    @Override
    public String describe(DossierEntry entry) {
        // The relation model needs more collaborators than the connection model: the view service,
        // renderer, property store and route name as well.
        PathQuery selection = ActionUtils.buildRelationModel(entry, viewFactory, definitionStore, dossierViewService, dossierRenderer, propertyStore, routeName);
        // ConnectionLookup writes the description for the resulting path query.
        return connectionLookup.describe(selection);
    }
}
