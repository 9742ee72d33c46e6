/*
 * Serves dossier data by building Cypher queries against the Neo4j graph. streamObjects gets its
 * match clauses from the CypherQueryService builder for one concept, then appends a return of node
 * id, label, description and node labels. The label and description values are read through the
 * concept's definitions from the DefinitionStore via DirectionPatterns. findCategoriesOf and
 * findLabel instead build a small query by hand with a fresh CypherFactory that selects one node
 * by internal id, and findLabel first calls findCategoriesOf to pick the concept whose definition
 * it reads. Node label strings are turned back into concepts by the CategoryLabeler.
 */
package de.cybenix.semspect.server.neo4japp.query;

import de.cybenix.semspect.server.core.error.ElementLookupException;
import de.cybenix.semspect.server.core.exception.ServerException;
import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.LabeledEntity;
import de.cybenix.semspect.server.core.model.EntityImpl;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.dossier.definition.ObjectDefinitionHolder;
import de.cybenix.semspect.server.core.model.graph.FilteredNode;
import de.cybenix.semspect.server.core.model.graph.GraphBuilder;
import de.cybenix.semspect.server.core.model.selection.Selections;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;
import de.cybenix.semspect.server.core.render.DossierRenderer;
import de.cybenix.semspect.server.core.dossierbuilder.DossierPropertyStore;
import de.cybenix.semspect.server.core.dossierbuilder.DefinitionStore;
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
import de.cybenix.semspect.server.neo4japp.cypher.Renderable2;
import de.cybenix.semspect.server.neo4japp.cypher.ValueFormat;
import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;
import de.cybenix.semspect.server.neo4japp.cypher.RenderableExpression;
import de.cybenix.semspect.server.neo4japp.cypher.CypherFactory;
import de.cybenix.semspect.server.neo4japp.cypher.Expression;
import de.cybenix.semspect.server.neo4japp.cypher.ExpressionList;
import de.cybenix.semspect.server.neo4japp.cypher.NodePattern;
import de.cybenix.semspect.server.neo4japp.cypher.Query;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.neo4j.graphdb.Result;

public class DossierStore implements DossierRenderer {

    private final GraphDatabase graph;
    /**
     * Supplies the ObjectDefinitionHolder of a concept; its first definition gives the label
     * property and its last definition gives the description property.
     */
    private final DefinitionStore store;
    /**
     * Maps Neo4j label strings back to concepts. findConcept returns an Optional, so labels
     * without a concept can be dropped.
     */
    private final CategoryLabeler categoryLabeler;
    private final DossierPropertyStore dossierPropertyStore;
    private final CypherQueryService queryService;

    private DossierStore(
            GraphDatabase graph,
            DefinitionStore store,
            CategoryLabeler categoryLabeler,
            DossierPropertyStore dossierPropertyStore,
            CypherQueryService queryService
    ) {
        this.graph = graph;
        this.store = store;
        this.categoryLabeler = categoryLabeler;
        this.dossierPropertyStore = dossierPropertyStore;
        this.queryService = queryService;
    }

    /**
     * The constructor is private, so this is the only way to obtain an instance.
     */
    public static DossierStore create(
            GraphDatabase graph,
            DefinitionStore store,
            CategoryLabeler categoryLabeler,
            DossierPropertyStore dossierPropertyStore,
            CypherQueryService queryService
    ) {
        return new DossierStore(
                graph, store, categoryLabeler, dossierPropertyStore, queryService
        );
    }

    @Override
    public long getObjectCount() {
        // Counts every node in the database, whatever its labels. The session and the result are
        // both closed when the try block ends.
        try (
                GraphSession s = graph.beginSession();
                Result result = s.run("match (n) return count(n) as cnt")
        ) {
            // A count without grouping keys returns one row even on an empty database, so
            // singleRecord has exactly one row to read; an empty graph gives 0.
            LabelMap map = new LabelMap<>(ResultHelper.singleRecord(result));
            return map.asLong("cnt");
        }
    }

    @Override
    public Stream<LabeledEntity> streamObjects(Concept label) {
        // A one-node graph that selects nodes of the given concept is the input from which the
        // query builder generates the match clauses.
        FilteredNode object = new GraphBuilder()
                .addNode(ModelFactory.identifierOf("gen_Id"), Selections.selectionOf(label), true);
        QueryBuilder queryBuilder = queryService.builderFor(object);
        CypherFactory factory = queryBuilder.getFactory();
        ObjectDefinitionHolder def = store.getDefinition(label);

        ClauseList clauses = queryBuilder.build();
        NodePattern objectNode = queryBuilder.nodeFor(object);
        // Grouping by the object node leaves one row per matched node before the return clause is
        // added.
        clauses.add(new Renderable2[]{
                factory.groupBy(new Expression[]{objectNode})
        });
        // Columns are id, rdfsLabel from the first definition's property, rdfsDescription from the
        // last definition's property, and categories as the node's raw labels. The record mapping
        // below reads them by these aliases.
        ExpressionList valueList = factory.expressionList(
                factory.idOf(objectNode).alias("id"),
                DirectionPatterns.buildAliasedPattern(store.getFirstDefinition(def).getProperty(),
                        objectNode, "rdfsLabel", factory, dossierPropertyStore
                ),
                DirectionPatterns.buildAliasedPattern(store.getLastDefinition(def).getProperty(),
                        objectNode, "rdfsDescription", factory, dossierPropertyStore
                ),
                factory.labelsOf(objectNode).alias("categories")
        );

        clauses.add(new Clause[]{
                factory.returnValue(valueList)
        });

        // Each row becomes an EntityImpl with a null fourth argument. Its categories are the
        // node's labels passed through findConcept by asListPresent. Session handling for the
        // stream is left to QueryStreams.streamQuery.
        return QueryStreams.streamQuery(graph, clauses)
                .map(LabelMap::new)
                .map(rec -> EntityImpl.create(
                        rec.asLong("id"),
                        rec.asString("rdfsLabel"),
                        rec.asString("rdfsDescription"),
                        null,
                        rec.asListPresent("categories", String.class, label2 -> categoryLabeler.findConcept(ModelFactory.identifierOf(label2)))
                ));
    }

    @Override
    public List<Concept> findCategoriesOf(Identifier id) {
        // The node is selected by its internal id, with the id written into the query as a number
        // literal. The statement is then rendered with this factory's params.
        CypherFactory factory = new CypherFactory();
        NodePattern n = factory.symbol("n", new String[0]);
        Query query = factory.query(
                n,
                factory.whereClause(new RenderableExpression[]{factory.equalsPredicate(
                        factory.idOf(n),
                        factory.numberLiteral(Long.valueOf(id.asLong()))
                )}),
                factory.labelsOf(n).alias("labels")
        );

        try {
            try (
                    GraphSession s = graph.beginSession();
                    Result result = s.run(query.toCypher(factory.getParams()))
            ) {
                // The labels column is converted to strings and each one is mapped to a concept.
                // Labels with no concept are filtered out, and distinct removes repeats, so two
                // labels that resolve to the same concept give one entry. The first-seen order of
                // the labels is kept.
                return TypeConverters.toStream(
                        ResultHelper.singleRecord(result).get("labels"),
                        String.class
                )
                        .map(label -> categoryLabeler.findConcept(ModelFactory.identifierOf(label)))
                        .filter(Optional::isPresent)
                        .map(Optional::get)
                        .distinct()
                        .collect(Collectors.toList());
            }
        } catch (NoResultException ex) {
            // No node with this id: reported as a lookup failure for the id. A result with more
            // than one row becomes a ServerException.
            throw new ElementLookupException(id);
        } catch (MultipleResultsException ex) {
            throw new ServerException(ex);
        }
    }


    /**
     * The label of the node with this id, read through the label definition of its first
     * category. Empty when the node has no category or no value for that label.
     */
    @Override
    public Optional<String> findLabel(Identifier id) {
        // findCategoriesOf throws ElementLookupException for an unknown id before any label query
        // runs. Only the first resolved category is used; when there is none, no second query is
        // sent.
        return findCategoriesOf(id).stream().findFirst().flatMap(concept -> {
            CypherFactory factory = new CypherFactory();
            NodePattern n = factory.symbol("n", new String[0]);
            Query query = factory.query(
                    n,
                    factory.whereClause(new RenderableExpression[]{factory.equalsPredicate(
                            factory.idOf(n),
                            factory.literalValue((Object) Long.valueOf(id.asLong()), ValueFormat.OTHER)
                    )}),
                    DirectionPatterns.buildAliasedPattern(store.getFirstDefinition(store.getDefinition(concept)).getProperty(),
                            n, "rdfsLabel", factory, dossierPropertyStore)
            );
            try (
                    GraphSession s = graph.beginSession();
                    Result result = s.run(query.toCypher(QueryParams.defaults()), factory.getParams().toMap())
            ) {
                // ofNullable turns a missing label value into an empty Optional rather than an
                // Optional holding null.
                return Optional.ofNullable(new LabelMap<>(ResultHelper.singleRecord(result)).asString("rdfsLabel"));
            }
        });
    }
}
