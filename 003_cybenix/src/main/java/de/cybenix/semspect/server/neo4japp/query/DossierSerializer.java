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

	private final CypherQueryService cypherWriter;
	private final ViewFactory sessionContext;
	private final DefinitionStore nodeResolver;
	private final DossierViewService connectionResolver;
	private final DossierFieldService connectionRenderer;
	private final ConnectionLookup nodeRenderer;
	private final DossierRenderer attributeLookup;
	private final DossierPropertyStore dataLookup;
	private final RouteName context;

	DossierSerializer(CypherQueryService cypherWriter, ViewFactory sessionContext, DefinitionStore nodeResolver, DossierViewService connectionResolver, DossierFieldService connectionRenderer, ConnectionLookup nodeRenderer, DossierRenderer attributeLookup, DossierPropertyStore dataLookup, RouteName context) {
		this.cypherWriter = cypherWriter;
		this.sessionContext = sessionContext;
		this.nodeResolver = nodeResolver;
		this.connectionResolver = connectionResolver;
		this.connectionRenderer = connectionRenderer;
		this.nodeRenderer = nodeRenderer;
		this.attributeLookup = attributeLookup;
		this.dataLookup = dataLookup;
		this.context = context;
	}



	/**
	 * Static factory that forwards every argument unchanged to the package-private constructor, in
	 * the same order.
	 */
	public static DossierSerializer create(CypherQueryService cypherWriter, ViewFactory sessionContext, DefinitionStore nodeResolver, DossierViewService connectionResolver, DossierFieldService connectionRenderer, ConnectionLookup nodeRenderer, DossierRenderer attributeLookup, DossierPropertyStore dataLookup, RouteName context) {
		return new DossierSerializer(
				cypherWriter, sessionContext,
				nodeResolver,
				connectionResolver,
				connectionRenderer,
				nodeRenderer,
				attributeLookup,
				dataLookup,
				context);
	}

	@Override
	public String labelOf(Node2 foundDossier) {
		// The builder is created for this particular found dossier, so its match clauses and the
		// node looked up below refer to the same variables.
		QueryBuilder result = this.cypherWriter.builderFor(foundDossier);
		ClauseList clauses = result.build();
		CypherFactory writer = result.getExpressions();
		// The return clause is appended after the built clauses so it ends the query. The node is
		// wrapped as distinct, so a node reached through several matched rows is listed once.
		clauses.add(writer.returnValue(
				writer.distinctValue(
						result.nodeFor(foundDossier))));
		return clauses.renderInContext();
	}

	@Override
	public String describe(PlainDossierQuery dossier) {
		// A dossier is first resolved to an exploration through the session context and node
		// resolver. The renderer only ever sees that exploration.
		EdgeQuery dossierExploration = ActionUtils.buildConnectionModel(dossier, sessionContext, nodeResolver);
		return connectionRenderer.buildQuery(dossierExploration);
	}

	@Override
	public String describe(DossierEntry dossierQuery) {
		// Relation details need the connection store, attribute lookup, data lookup and concept
		// context before rendering.
		PathQuery resultBuilder = ActionUtils.buildRelationModel(dossierQuery, sessionContext, nodeResolver, connectionResolver, attributeLookup, dataLookup, context);
		return nodeRenderer.describe(resultBuilder);
	}
}
