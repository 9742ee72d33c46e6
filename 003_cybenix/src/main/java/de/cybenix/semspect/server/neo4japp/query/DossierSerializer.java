package de.cybenix.semspect.server.neo4japp.query;

import de.cybenix.semspect.server.core.action.DossierActions;
import de.cybenix.semspect.server.core.service.registry.query.ConceptQuery;
import de.cybenix.semspect.server.core.model.dossier.query.Dossier;
import de.cybenix.semspect.server.core.model.dossier.request.DossierQuery;
import de.cybenix.semspect.server.core.model.query.DossierExploration;
import de.cybenix.semspect.server.core.model.query.DossierResultBuilder;
import de.cybenix.semspect.server.core.model.search.FoundDossier;
import de.cybenix.semspect.server.core.service.ordering.DossierFactory;
import de.cybenix.semspect.server.core.dossier.cache.ConnectionDossierBuilder;
import de.cybenix.semspect.server.core.services.dossier.cache.ExplorationQueryRenderer;
import de.cybenix.semspect.server.core.dossier.cache.GraphDefinitionStore;
import de.cybenix.semspect.server.core.services.dossier.cache.ResultQueryRenderer;
import de.cybenix.semspect.server.core.dossier.cache.Store;
import de.cybenix.semspect.server.core.services.dossier.lookup.AttributeLookup;
import de.cybenix.semspect.server.core.service.labels.LabelProvider;
import de.cybenix.semspect.server.neo4japp.clausebuilder.ClauseList;
import de.cybenix.semspect.server.neo4japp.clausebuilder.CypherQueryService;
import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryBuilder;
import de.cybenix.semspect.server.neo4japp.cypher.CypherFactory;

/**
 * QuerySerializer taking care of mapping dossier elements to cypher queries
 */
public class DossierSerializer implements LabelProvider {

	private final CypherQueryService cypherWriter;
	private final DossierFactory sessionContext;
	private final GraphDefinitionStore nodeResolver;
	private final Store connectionResolver;
	private final ExplorationQueryRenderer connectionRenderer;
	private final ResultQueryRenderer nodeRenderer;
	private final AttributeLookup attributeLookup;
	private final ConnectionDossierBuilder dataLookup;
	private final ConceptQuery context;

	DossierSerializer(CypherQueryService cypherWriter, DossierFactory sessionContext, GraphDefinitionStore nodeResolver, Store connectionResolver, ExplorationQueryRenderer connectionRenderer, ResultQueryRenderer nodeRenderer, AttributeLookup attributeLookup, ConnectionDossierBuilder dataLookup, ConceptQuery context) {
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
	public static DossierSerializer create(CypherQueryService cypherWriter, DossierFactory sessionContext, GraphDefinitionStore nodeResolver, Store connectionResolver, ExplorationQueryRenderer connectionRenderer, ResultQueryRenderer nodeRenderer, AttributeLookup attributeLookup, ConnectionDossierBuilder dataLookup, ConceptQuery context) {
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
	public String describe(FoundDossier foundDossier) {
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
		return clauses.toQueryString();
	}

	@Override
	public String describe(Dossier dossier) {
		// A dossier is first resolved to an exploration through the session context and node
		// resolver. The renderer only ever sees that exploration.
		DossierExploration dossierExploration = DossierActions.fetchDossier(dossier, sessionContext, nodeResolver);
		return connectionRenderer.toQueryString(dossierExploration);
	}

	@Override
	public String describe(DossierQuery dossierQuery) {
		// Relation details need the connection store, attribute lookup, data lookup and concept
		// context before rendering.
		DossierResultBuilder resultBuilder = DossierActions.fetchRelationDetails(dossierQuery, sessionContext, connectionResolver, attributeLookup, dataLookup, context);
		return nodeRenderer.toQueryString(resultBuilder);
	}
}
