package de.cybenix.semspect.server.neo4japp.query;

import de.cybenix.semspect.server.core.exception.NodeNotFoundException;
import de.cybenix.semspect.server.core.exception.ServerException;
import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.LabeledObject;
import de.cybenix.semspect.server.core.model.LabeledObjectImpl;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierDefinition;
import de.cybenix.semspect.server.core.model.node.Definition;
import de.cybenix.semspect.server.core.model.node.DefinitionFactory;
import de.cybenix.semspect.server.core.category.graph.CategoryGraph;
import de.cybenix.semspect.server.core.service.registry.query.ConceptQuery;
import de.cybenix.semspect.server.core.dossier.cache.ConnectionDossierBuilder;
import de.cybenix.semspect.server.core.dossier.cache.Store;
import de.cybenix.semspect.server.core.util.LabelMap;
import de.cybenix.semspect.server.core.util.TypeConverters;
import de.cybenix.semspect.server.neo4japp.database.GraphDatabase;
import de.cybenix.semspect.server.neo4japp.database.GraphSession;
import de.cybenix.semspect.server.neo4japp.database.MultipleResultsException;
import de.cybenix.semspect.server.neo4japp.database.NoResultException;
import de.cybenix.semspect.server.neo4japp.database.QueryStreams;
import de.cybenix.semspect.server.neo4japp.database.ResultHelper;
import de.cybenix.semspect.server.neo4japp.clausebuilder.ClauseList;
import de.cybenix.semspect.server.neo4japp.clausebuilder.CypherQueryService;
import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryBuilder;
import de.cybenix.semspect.server.neo4japp.cypher.Clause;
import de.cybenix.semspect.server.neo4japp.cypher.RenderableExpression;
import de.cybenix.semspect.server.neo4japp.cypher.CypherFactory;
import de.cybenix.semspect.server.neo4japp.cypher.Expression;
import de.cybenix.semspect.server.neo4japp.cypher.ExpressionList;
import de.cybenix.semspect.server.neo4japp.cypher.NodePattern;
import de.cybenix.semspect.server.neo4japp.cypher.Query;
import de.cybenix.semspect.server.neo4japp.cypher.VariableBearing;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.neo4j.graphdb.Result;

/**
 * Answers concept queries with Cypher against the graph. Label and description properties come
 * from the dossier definitions held in store.
 */
public class DossierStore implements ConceptQuery {

    private final GraphDatabase graph;
    private final Store store;
    private final CategoryGraph categoryGraph;
    private final ConnectionDossierBuilder connectionBuilder;
    private final CypherQueryService queryFactory;

    private DossierStore(
            GraphDatabase graph,
            Store store,
            CategoryGraph categoryGraph,
            ConnectionDossierBuilder connectionBuilder,
            CypherQueryService queryFactory
    ) {
        this.graph = graph;
        this.store = store;
        this.categoryGraph = categoryGraph;
        this.connectionBuilder = connectionBuilder;
        this.queryFactory = queryFactory;
    }

    public static DossierStore create(
            GraphDatabase graph,
            Store store,
            CategoryGraph categoryGraph,
            ConnectionDossierBuilder connectionBuilder,
            CypherQueryService queryFactory
    ) {
        return new DossierStore(
                graph, store, categoryGraph, connectionBuilder, queryFactory
        );
    }

    /**
     * Counts every node in the database. singleRecord expects exactly one row, which a plain count
     * always yields.
     */
    @Override
    public long count2() {
        try (
                GraphSession s = graph.beginSession();
                Result result = s.run("match (n) return count(n) as cnt")
        ) {
            LabelMap map = new LabelMap<>(ResultHelper.singleRecord(result));
            return map.asLong("cnt");
        }
    }

    @Override
    public Stream<LabeledObject> instancesOf(Category2 label) {
        // Object definition for the category, used only so the query builder matches that
        // category's instances.
        Definition object = DefinitionFactory
                .create(ModelFactory.identifierOf("gen_Id"), label);
        QueryBuilder queryBuilder = queryFactory.builderForObject(object);
        CypherFactory ctx = queryBuilder.getFactory();
        // The dossier definition decides which properties supply each instance's label and
        // description.
        DossierDefinition def = store.definitionFor(label);

        ClauseList clauses = queryBuilder.build();
        NodePattern objectNode = queryBuilder.objectNodeFor(object);
        // WITH limits the scope to the object node before the value columns are added.
        clauses.add(new Clause[]{
                ctx.with(new Expression[]{objectNode})
        });
        ExpressionList valueList = ctx.valueList(
                ctx.predicateValue((VariableBearing) objectNode).property("id"),
                DirectionPatterns.buildCondition(store.labelDefinition(def).getName(),
                        objectNode, "rdfsLabel", ctx, connectionBuilder
                ),
                DirectionPatterns.buildCondition(store.descriptionDefinition(def).getName(),
                        objectNode, "rdfsDescription", ctx, connectionBuilder
                ),
                ctx.nodeExists(objectNode).property("categories")
        );

        clauses.add(new Clause[]{
                ctx.returnValue(valueList)
        });

        return QueryStreams.streamQuery(graph, clauses)
                .map(LabelMap::new)
                .map(rec -> LabeledObjectImpl.create(
                        rec.asLong("id"),
                        rec.asString("rdfsLabel"),
                        rec.asString("rdfsDescription"),
                        rec.asListPresent("categories", String.class, categoryGraph::forModel)
                ));
    }

    /**
     * Returns the categories of the node with this id. Labels with no category are dropped, and
     * duplicates are removed with first-seen order kept.
     */
    @Override
    public List<Category2> superConcepts(Identifier id) {
        CypherFactory ctx = new CypherFactory();
        NodePattern n = ctx.symbol("n", new String[0]);
        Query query = ctx.query(
                n,
                ctx.matchClause(new RenderableExpression[]{ctx.equalsPredicate(
                        ctx.predicateValue((VariableBearing) n),
                        ctx.numberLiteral(Long.valueOf(id.asLong()))
                )}),
                ctx.nodeExists(n).property("labels")
        );

        // The outer try also catches failures raised while the session or result is opened. Both
        // are closed before the exceptions are translated.
        try {
            try (
                    GraphSession s = graph.beginSession();
                    Result result = s.run(query.toCypher(ctx.renderContext()))
            ) {
                return TypeConverters.asStream(
                        ResultHelper.singleRecord(result).get("labels"),
                        String.class
                )
                        .map(categoryGraph::forModel)
                        .filter(Optional::isPresent)
                        .map(Optional::get)
                        .distinct()
                        .collect(Collectors.toList());
            }
        } catch (NoResultException ex) {
            // No node with this id exists.
            throw new NodeNotFoundException(id);
        } catch (MultipleResultsException ex) {
            // More than one row for a single id is reported as a server error.
            throw new ServerException(ex);
        }
    }

}
