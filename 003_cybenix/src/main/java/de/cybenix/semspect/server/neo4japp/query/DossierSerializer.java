/*
 * Turns dossier elements into query text for the label provider role. labelOf builds a Cypher
 * query that returns the distinct node for a found dossier, while the two describe methods first
 * build an exploration or relation model through ActionUtils and then hand it to a field service
 * or connection lookup for rendering. The constructor only stores its nine collaborators and
 * create is a static factory over the same arguments. All fields are final and set once, so an
 * instance keeps no changing state of its own.
 */
package de.cybenix.semspect.server.neo4japp.query;

import de.cybenix.semspect.server.core.action.ActionUtils;
import de.cybenix.semspect.server.core.context.RouteName;
import de.cybenix.semspect.server.core.model.dossier.query.PlainDossierQuery;
import de.cybenix.semspect.server.core.model.dossier.query.DossierEntry;
import de.cybenix.semspect.server.core.model.query.EdgeQuery;
import de.cybenix.semspect.server.core.model.query.PathQuery;
import de.cybenix.semspect.server.core.model.graph.Node2;
import de.cybenix.semspect.server.core.views.ViewFactory;
import de.cybenix.semspect.server.core.dossierbuilder.DossierPropertyStore;
import de.cybenix.semspect.server.core.dossierbuilder.DossierFieldService;
import de.cybenix.semspect.server.core.dossierbuilder.DefinitionStore;
import de.cybenix.semspect.server.core.dossierbuilder.ConnectionLookup;
import de.cybenix.semspect.server.core.dossierbuilder.DossierViewService;
import de.cybenix.semspect.server.core.render.DossierRenderer;
import de.cybenix.semspect.server.core.labels.LabelProvider;
import de.cybenix.semspect.server.neo4japp.clausebuilder.ClauseList;
import de.cybenix.semspect.server.neo4japp.clausebuilder.CypherQueryService;
import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryBuilder;
import de.cybenix.semspect.server.neo4japp.cypher.CypherFactory;

/**
 * QuerySerializer taking care of mapping dossier elements to cypher queries
 */
public class DossierSerializer implements LabelProvider {

	/**
	 * Supplies a query builder per node; used only by labelOf.
	 */
	private final CypherQueryService queryService;
	/**
	 * View factory and definition store feed both describe methods.
	 */
	private final ViewFactory viewFactory;
	private final DefinitionStore definitionStore;
	private final DossierViewService dossierViewService;
	/**
	 * Renders the exploration built in describe(PlainDossierQuery).
	 */
	private final DossierFieldService dossierFieldService;
	/**
	 * Renders the path query built in describe(DossierEntry).
	 */
	private final ConnectionLookup connectionLookup;
	private final DossierRenderer dossierRenderer;
	private final DossierPropertyStore dossierPropertyStore;
	private final RouteName routeName;

	/**
	 * Package-private; code outside this package goes through create.
	 */
	DossierSerializer(CypherQueryService queryService, ViewFactory viewFactory, DefinitionStore definitionStore, DossierViewService dossierViewService, DossierFieldService dossierFieldService, ConnectionLookup connectionLookup, DossierRenderer dossierRenderer, DossierPropertyStore dossierPropertyStore, RouteName routeName) {
		this.queryService = queryService;
		this.viewFactory = viewFactory;
		this.definitionStore = definitionStore;
		this.dossierViewService = dossierViewService;
		this.dossierFieldService = dossierFieldService;
		this.connectionLookup = connectionLookup;
		this.dossierRenderer = dossierRenderer;
		this.dossierPropertyStore = dossierPropertyStore;
		this.routeName = routeName;
	}



	/**
	 * Static factory taking the constructor's arguments in the same order.
	 */
	public static DossierSerializer create(CypherQueryService queryService, ViewFactory viewFactory, DefinitionStore definitionStore, DossierViewService dossierViewService, DossierFieldService dossierFieldService, ConnectionLookup connectionLookup, DossierRenderer dossierRenderer, DossierPropertyStore dossierPropertyStore, RouteName routeName) {
		return new DossierSerializer(
				queryService, viewFactory,
				definitionStore,
				dossierViewService,
				dossierFieldService,
				connectionLookup,
				dossierRenderer,
				dossierPropertyStore,
				routeName);
	}

	@Override
	public String labelOf(Node2 foundDossier) {
		// The builder is specific to this node, and its clauses, factory and node variable must
		// all come from it so the return refers to the matched node.
		QueryBuilder queryBuilder = this.queryService.builderFor(foundDossier);
		// build() yields the clauses for the dossier; a return of the builder's node as a distinct
		// value is appended before rendering.
		ClauseList clauses = queryBuilder.build();
		CypherFactory factory = queryBuilder.getFactory();
		clauses.add(factory.returnValue(
				factory.distinctValue(
						queryBuilder.nodeFor(foundDossier))));
		// Rendering happens only after the return clause is added, so the text includes it.
		return clauses.renderInContext();
	}

	@Override
	public String describe(PlainDossierQuery dossier) {
		// A dossier is first resolved to an exploration through the view factory and definition
		// store. The renderer only ever sees that exploration.
		EdgeQuery dossierExploration = ActionUtils.buildConnectionModel(dossier, viewFactory, definitionStore);
		return dossierFieldService.buildQuery(dossierExploration);
	}

	@Override
	public String describe(DossierEntry dossierQuery) {
		// Relation details need the dossier view service, dossier renderer, dossier property store
		// and route name before rendering.
		PathQuery pathQuery = ActionUtils.buildRelationModel(dossierQuery, viewFactory, definitionStore, dossierViewService, dossierRenderer, dossierPropertyStore, routeName);
		return connectionLookup.describe(pathQuery);
	}
}
