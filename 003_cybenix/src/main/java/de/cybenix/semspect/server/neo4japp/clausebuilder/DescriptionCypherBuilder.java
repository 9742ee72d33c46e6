/*
 * Builds the ordered list of Cypher clauses that select the nodes described by a definition graph.
 * build starts at the root held by the PatternBuilder. A plain root yields MATCH and WHERE clauses
 * for itself or for its child edges. A filtered root recurses up through its targets, so each
 * ancestor's clauses come before the relationship that joins it to the next node. Child edges add
 * MATCH, WHERE and WITH DISTINCT clauses, nested edges collect and later UNWIND their origin
 * nodes, and predecessor-count filters add grouping clauses; every clause passes through
 * addClauses into the one ClauseList, which drops a clause identical to the one just added.
 */
package de.cybenix.semspect.server.neo4japp.clausebuilder;

import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;
import de.cybenix.semspect.server.core.dossierbuilder.DossierPropertyStore;
import de.cybenix.semspect.server.core.exception.InternalException;
import de.cybenix.semspect.server.core.model.graph.FilteredNode;
import de.cybenix.semspect.server.core.model.graph.Visitable;
import de.cybenix.semspect.server.core.model.graph.Edge;
import de.cybenix.semspect.server.core.model.graph.Node2;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;
import de.cybenix.semspect.server.neo4japp.cypher.AliasedExpression;
import de.cybenix.semspect.server.neo4japp.cypher.CypherFactory;
import de.cybenix.semspect.server.neo4japp.cypher.Expression;
import de.cybenix.semspect.server.neo4japp.cypher.ExpressionList;
import de.cybenix.semspect.server.neo4japp.cypher.NodePattern;
import de.cybenix.semspect.server.neo4japp.cypher.Predicate2;
import de.cybenix.semspect.server.neo4japp.cypher.Renderable2;
import de.cybenix.semspect.server.neo4japp.cypher.RelationshipPattern;
import de.cybenix.semspect.server.neo4japp.cypher.WithClause;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import org.tinylog.Logger;

import static de.cybenix.semspect.server.neo4japp.cypher.ExpressionList.collector;

public class DescriptionCypherBuilder implements Scope {
    /**
     * Wraps the definition in a PatternBuilder that shares the counter cache, factory and count
     * source, so the pattern state and this builder start from the same root and the same
     * endpoints.
     */
    public static DescriptionCypherBuilder create(Node2 definition, Map<Node2, NodePattern> counterCache,
                                                  CypherFactory factory,
                                                  Endpoints countSource,
                                                  CategoryLabeler categoryLabeler,
                                                  DossierPropertyStore dossierPropertyRepository
    ) {
        return new DescriptionCypherBuilder(factory,
                                            new PatternBuilder(definition,
                                                               counterCache,
                                                        factory,
                                                        countSource),
                                            countSource,
                                            categoryLabeler,
                                            dossierPropertyRepository
        );
    }



    final private CypherFactory factory;
    /**
     * Accumulates clauses in emission order; build returns this same instance, so calling build a
     * second time appends to it again.
     */
    private final ClauseList clauses;
    /**
     * Holds the definition graph and the Cypher patterns, variables and per-node columns derived
     * from it; every clause here is built from its patterns.
     */
    private final PatternBuilder context;
    /**
     * Supplies the optional end node and the optionality flag that change how the root's
     * predecessor count is computed and whether parent rows are collected for re-expansion.
     */
    private final Endpoints countSource;
    private final CategoryLabeler categoryLabeler;
    private final DossierPropertyStore dossierPropertyRepository;

    DescriptionCypherBuilder(CypherFactory factory,
                             PatternBuilder context,
                             Endpoints countSource,
                             CategoryLabeler categoryLabeler,
                             DossierPropertyStore dossierPropertyRepository
    ) {
        this.factory = factory;
        this.clauses = new ClauseList(factory);
        this.context = context;
        this.countSource = countSource;
        this.categoryLabeler = categoryLabeler;
        this.dossierPropertyRepository = dossierPropertyRepository;
    }

    @Override
    public ClauseList build() {
        Node2 definition = context.getRoot();
        // A plain root needs no relationship to a parent; a filtered root is cast and handled from
        // the top of its target chain downwards.
        if (context.isPlain(definition)) {
            addPredicateClauses(definition);
        } else {
            addDescriptionClauses(definition.castTo(FilteredNode.class));
        }
        return clauses;
    }

    /**
     * A leaf term gets a MATCH for its node and a WHERE built from its own filters; a term with
     * children is reached only through its child edges, so no separate MATCH for the term itself
     * is emitted.
     */
    private void addPredicateClauses(Node2 term) {
        if (context.childrenOf(term).isEmpty()) {
            addClauses(factory.matchClause(context.nodePattern(term)));
            addFilterClauses(new Visitable[]{term});
        } else {
            addAllChildClauses(term);
        }

    }


    /**
     * Recurses on the target of d first, so the clauses of all ancestors come before the MATCH
     * that binds d through its first forward edge; emitting d's clauses first would use the
     * parent's variable before it is bound.
     */
    private void addDescriptionClauses(FilteredNode d) {
        Node2 parent = context.targetOf(d);
        // A filtered node without a forward edge is an internal error.
        Edge edge = d.findFirstForwardEdge().orElseThrow(InternalException::new);
        if (context.isPlain(parent)) {
            addAllChildClauses(parent);
        } else {
            addDescriptionClauses(parent.castTo(FilteredNode.class));
        }
        // After the parent-to-d match come, in this order, the filters over parent, d and edge,
        // the predecessor-count grouping, and the clauses for d's own children.
        addClauses(factory.matchClause(context.relationship(parent, d, edge, false)));
        addFilterClauses(parent, d, edge);
        addPredecessorCountClauses(d);
        addChildClauses(d);
        // Closes the description with one WITH DISTINCT of the columns the context holds for d, in
        // this fixed order; absent columns are skipped, and no WITH is added when the collector
        // yields nothing.
        Optional<Expression> exp = Stream.of(context.ifNotRoot(d),
                                             context.ifRoot(d),
                                             context.predecessorIds(d),
                                             context.predecessor(d),
                                             context.predecessorCount(d),
                                             context.relationshipFor(d)
               )
               .filter(Optional::isPresent)
               .map(Optional::get)
               .collect(collector());
        exp.map(factory::withDistinct).ifPresent(this::addClauses);
    }


    /**
     * MatchBuilder combines the filters of all given elements into one optional predicate; when
     * there is none, no WHERE clause is emitted.
     */
    private void addFilterClauses(Visitable... es) {
        Optional<Predicate2> cypherObject = new MatchBuilder(context,
                                                             factory,
                                                             categoryLabeler,
                                                             dossierPropertyRepository)
                                                    .build(es);
        Logger.debug("Computed following filters for description. Description : {} . Filters : {}",
                     es,
                     cypherObject
        );
        cypherObject.map(factory::whereClause).ifPresent(this::addClauses);
    }

    @Override
    public Map<Edge, RelationshipPattern> getPropertyContainers() {
        return context.relationships();
    }



    /**
     * Only a node that has child edges gets a WITH DISTINCT of its node pattern and context
     * columns before those edges are processed; a childless node adds nothing here.
     */
    void addChildClauses(Node2 term) {
        if (context.childrenOf(term).isEmpty()) {
            return;
        }
        addClauses(createPropertyClause(term, context.nodePattern(term)));
        context.childrenOf(term).forEach(this::addRelationClauses);
    }

    /**
     * Builds a WITH DISTINCT of the given expressions, followed by whichever of relationship,
     * predecessor count, predecessor ids and predecessor the context holds for the term. The term
     * is cast to FilteredNode before any of these columns is read.
     */
    WithClause createPropertyClause(Node2 term,
                                    Expression... exp) {
        FilteredNode d = term.castTo(FilteredNode.class);
        ExpressionList countprops = factory.expressionList(exp);
        Stream.of(context.relationshipFor(d),
                  context.predecessorCount(d),
                  context.predecessorIds(d),
                  context.predecessor(d)
               )
               .filter(Optional::isPresent)
               .map(Optional::get)
               .forEach(countprops::add);
        return factory.withDistinct(countprops);
    }

    /**
     * Handles each child edge of the term in the order childrenOf returns them, with no WITH
     * clause placed between them.
     */
    void addAllChildClauses(Node2 term) {
        context.childrenOf(term).forEach(this::addRelationClauses);
    }

    /**
     * Matches one edge from its origin to its target, filters the edge and both ends, then carries
     * the origin forward with a WITH DISTINCT.
     */
    void addRelationClauses(Edge source) {
        addClauses(factory.matchClause(context.relationship(source.getOriginNode(),
                                                           source.getTarget(),
                                                           source,
                                                           true
        )));
        addFilterClauses(source, source.getOriginNode(), source.getTarget());
        NodePattern relation = context.nodePattern(source.getTarget());
        NodePattern countPattern = context.nodePattern(source.getOriginNode());
        // At depth 1 the origin pattern plus the context's expression list is enough. Deeper edges
        // first fold the distinct origin nodes into a list beside the target, match the target's
        // own child edges, then unwind the list back to one row per origin.
        if (context.depth(source) == 1) {
            addClauses(createPropertyClause(source.getOriginNode(), countPattern, context.expressionList()));
        } else {
            // if > 1 relation : collect the source nodes
            AliasedExpression collect = factory.collectAggregate(factory.distinctValue(countPattern)).alias(countPattern.requireVariable() + "_" +
                                                                                                            "collected");
            addClauses(createPropertyClause(source.getOriginNode(), relation, collect, context.expressionList()));
            // The alias is pushed onto the context only while the target's child edges are built
            // and is popped before the UNWIND, so push and pop must stay paired around that call.
            context.push(collect.getAlias());
            addAllChildClauses(source.getTarget());
            context.pop();
            // Restores the origin variable from the collected list, then re-emits the WITH
            // DISTINCT of the origin and the context columns.
            addClauses(factory.unwind(collect.getAlias(), countPattern.requireVariable()),
                       createPropertyClause(source.getOriginNode(), countPattern, context.expressionList()));
        }
    }

    /**
     * Adds grouping clauses only when d has property filters; those filters are evaluated against
     * d's node pattern and a count of parent nodes per d.
     */
    private void addPredecessorCountClauses(FilteredNode d) {
        List<PropertyFilter> filters = context.filtersFor(d);
        if (filters.isEmpty()) {
            return;
        }
        Node2 parent = context.targetOf(d);
        NodePattern parentPattern = context.nodePattern(parent);
        NodePattern nodePattern = context.nodePattern(d);
        Expression countExpression;
        // For the root with a count-source end node, the context builds the count against that end
        // node. Otherwise the count is a distinct count of the parent aliased by its variable,
        // e.g. parent variable p gives p_count, and predecessor-count filters refer to it by that
        // alias.
        if (context.isRoot(d) && countSource.getEndNode().isPresent()) {
            countExpression = context.predecessorCount(parentPattern, countSource.getEndNode().get());
        } else {
            countExpression = factory.countDistinct(parentPattern).alias(parentPattern.requireVariable() + "_count");
        }

        // Parent rows are collected only for the root with an optional count source, because the
        // grouping below would otherwise fold them away.
        final boolean isOptional = context.isRoot(d) && countSource.isOptional();
        Optional<Predicate2> cypherObject = new FilterCypherBuilder(dossierPropertyRepository,
                                                                    factory,
                                                                    nodePattern,
                                                                    countExpression
        ).createFilters(filters);
        Logger.debug("Computed following predecessorCount filters for description. Description : {} . Filters : {}",
                     d,
                     cypherObject
        );
        if (cypherObject.isPresent()) {

            // Grouping by distinct d together with the count expression yields one row per d with
            // its parent count, which the filter WHERE then tests.
            ExpressionList properties = factory.expressionList(factory.distinctValue(context.nodePattern(d)),
                                                               countExpression
            );
            // If the count source is optional, parent nodes and
            // relationships are collected as well
            AliasedExpression parentCollect = null;
            AliasedExpression relationCollect = null;
            // For parent variable p and relationship variable r the lists are named p_collected
            // and r_collected.
            if (isOptional) {
                RelationshipPattern relation = context.relationshipOf(context.sourceOf(d));
                parentCollect = factory.collectAggregate(parentPattern).alias(parentPattern.requireVariable() + "_collected");
                relationCollect = factory.collectAggregate(relation).alias(relation.variableName() + "_collected");
                properties.add(parentCollect).add(relationCollect);
            }
            // the count column is carried once: when it is the one just counted, it is already there
            context.predecessorCount(d).filter(column -> !column.equals(((AliasedExpression) countExpression).getAlias())).ifPresent(properties::add);

            // The WHERE follows the grouping WITH directly, so it filters on the aggregated count.
            addClauses(factory.groupBy(properties),factory.whereClause(cypherObject.get()));

            // Unwinding both lists produces every parent–relationship pairing. The WHERE keeps a
            // pair only when the parent sits at the opposite end of the relationship from the
            // count source's end node, whichever direction the relationship runs.
            if (isOptional) {
                RelationshipPattern relation = context.relationshipOf(context.sourceOf(d));


                addClauses(factory.unwind(parentCollect.getAlias(), parentPattern.requireVariable()),
                           factory.unwind(relationCollect.getAlias(), relation.variableName()),
                           factory.groupBy(factory.asterisk()),
                           factory.whereClause(factory.orPredicate(factory.andPredicate(factory.endsAtEndNode(relation),
                                                                                        factory.equalsPredicate(parentPattern.asName(),
                                                                                                                factory.startNode(
                                                                                                                        relation))
                                                ),
                                                                   factory.andPredicate(factory.startsAtEndNode(
                                                                           relation),
                                                                                        factory.equalsPredicate(parentPattern.asName(),
                                                                                                                factory.endNode(
                                                                                                                        relation)
                                                                                        )
                                                                   )
                           ))
                );
            }

        }
    }


    /**
     * Compares each clause's default rendering only with the last clause in the list. A clause
     * equal to the one just added is dropped, while an equal clause further back is kept; e.g.
     * adding the same WITH twice in a row leaves one copy.
     */
    private void addClauses(Renderable2... rs) {
        for (Renderable2 r : rs) {
            String query = r.render(QueryParams.defaults());
            Optional<Renderable2> last = clauses.last();
            if (last.isPresent() && last.get().render(QueryParams.defaults()).equals(query)) {
                Logger.debug("Clause already contained. Do nothing");
            } else {
                clauses.add(r);
            }
        }
    }




}
