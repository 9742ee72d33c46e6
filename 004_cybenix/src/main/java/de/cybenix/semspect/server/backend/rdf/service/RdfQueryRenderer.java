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

    private final CategoryLabeler nodeMapper;
    private final DossierPropertyStore filterSource;
    private final DossierFieldService relationRenderer;
    private final ViewFactory dossierContext;
    private final DefinitionStore labelResolver;
    private final DossierViewService dossierResolver;
    private final DossierRenderer dossierFilter;
    private final ConnectionLookup dossierRenderer;
    private final RouteName context;
    private final DatabaseContext store;

    /**
     * All collaborators are stored as given, with no null checks.
     */
    public RdfQueryRenderer(DatabaseContext store, CategoryLabeler nodeMapper, DossierPropertyStore filterSource, DossierFieldService relationRenderer, ViewFactory dossierContext, DefinitionStore labelResolver, DossierViewService dossierResolver, DossierRenderer dossierFilter, ConnectionLookup dossierRenderer, RouteName context) {
        this.store = store;
        this.nodeMapper = nodeMapper;
        this.filterSource = filterSource;
        this.relationRenderer = relationRenderer;
        this.dossierContext = dossierContext;
        this.labelResolver = labelResolver;
        this.dossierResolver = dossierResolver;
        this.dossierFilter = dossierFilter;
        this.dossierRenderer = dossierRenderer;
        this.context = context;
    }

    @Override
    public String labelOf(Node2 ctx) {
        // The two false flags and the empty string are passed unchanged. Subclass rewriting
        // follows the exploration configuration, and the store callbacks answer leaf, top-level,
        // explored and functional questions while the query is built.
        SparqlQueryBuilder builder = new SparqlQueryBuilder(nodeMapper, filterSource, ctx, false, false, "",
                store.getSemStoreConfiguration().getExploration().isEnableSubClassOfSPARQLRewriting(),
                store::isLeafClass, store::isTopLevelClass, store::isExploredPredicate, store::isFunctionalPredicate);
        // The normalized SPARQL text is the label, so labelOf returns a query rather than a
        // caption.
        return SparqlBuilder.normalizeQuery(builder.toSparql());
    }

    @Override
    public String describe(PlainDossierQuery item) {
        // Items are described through a connection model and entries through a relation model.
        // Both are built from the shared dossier context and definition store.
        var model = ActionUtils.buildConnectionModel(item, dossierContext, labelResolver);
        return relationRenderer.buildQuery(model);
    }

    @Override
    public String describe(DossierEntry entry) {
        PathQuery selection = ActionUtils.buildRelationModel(entry, dossierContext, labelResolver, dossierResolver, dossierFilter, filterSource, context);
        return dossierRenderer.describe(selection);
    }
}
