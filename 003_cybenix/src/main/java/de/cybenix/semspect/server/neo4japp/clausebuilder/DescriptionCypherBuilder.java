package de.cybenix.semspect.server.neo4japp.clausebuilder;

import de.cybenix.semspect.server.core.category.graph.CategoryGraph;
import de.cybenix.semspect.server.core.dossier.cache.ConnectionDossierBuilder;
import de.cybenix.semspect.server.core.exception.InternalException;
import de.cybenix.semspect.server.core.model.node.Definition;
import de.cybenix.semspect.server.core.model.description.Element;
import de.cybenix.semspect.server.core.model.node.Link;
import de.cybenix.semspect.server.core.model.node.Node2;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;
import de.cybenix.semspect.server.neo4japp.cypher.AliasedExpression;
import de.cybenix.semspect.server.neo4japp.cypher.CypherFactory;
import de.cybenix.semspect.server.neo4japp.cypher.Expression;
import de.cybenix.semspect.server.neo4japp.cypher.ExpressionList;
import de.cybenix.semspect.server.neo4japp.cypher.NodePattern;
import de.cybenix.semspect.server.neo4japp.cypher.Predicate2;
import de.cybenix.semspect.server.neo4japp.cypher.Renderable;
import de.cybenix.semspect.server.neo4japp.cypher.RelationshipPattern;
import de.cybenix.semspect.server.neo4japp.cypher.WithClause;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import org.tinylog.Logger;

import static de.cybenix.semspect.server.neo4japp.cypher.ExpressionList.expressions;

/**
 * Builds the ordered clause list for one description. The clauses of ancestors always come before
 * those of the description itself, because later clauses use the variables bound by earlier ones.
 */
public class DescriptionCypherBuilder implements Scope {
    public static DescriptionCypherBuilder create(Node2 definition, Map<Node2, NodePattern> counterCache,
                                                  CypherFactory factory,
                                                  Endpoints countSource,
                                                  CategoryGraph dossierRepository,
                                                  ConnectionDossierBuilder dossierPropertyRepository
    ) {
        return new DescriptionCypherBuilder(factory,
                                            new PatternBuilder(definition,
                                                               counterCache,
                                                        factory,
                                                        countSource),
                                            countSource,
                                            dossierRepository,
                                            dossierPropertyRepository
        );
    }



    final private CypherFactory factory;
    private final ClauseList clauses;
    private final PatternBuilder context;
    private final Endpoints countSource;
    private final CategoryGraph dossierRepository;
    private final ConnectionDossierBuilder dossierPropertyRepository;

    DescriptionCypherBuilder(CypherFactory factory,
                             PatternBuilder context,
                             Endpoints countSource,
                             CategoryGraph dossierRepository,
                             ConnectionDossierBuilder dossierPropertyRepository
    ) {
        this.factory = factory;
        this.clauses = new ClauseList(factory);
        this.context = context;
        this.countSource = countSource;
        this.dossierRepository = dossierRepository;
        this.dossierPropertyRepository = dossierPropertyRepository;
    }

    @Override
    public ClauseList build() {
        // A plain node contributes only its own pattern and filters. A definition first recurses
        // up to its root predicate.
        Node2 definition = context.getNode();
        if (definition.isNode()) {
            addPredicateClauses(definition);
        } else {
            addDescriptionClauses(definition.cast(Definition.class));
        }
        return clauses;
    }

    /**
     * Only a term without outgoing links adds its own node pattern and filters here. Otherwise
     * only the count clauses of its children are added.
     */
    private void addPredicateClauses(Node2 term) {
        if (context.outgoingLinks(term).isEmpty()) {
            addClauses(factory.patternPart(context.nodePattern(term)));
            addFilterClauses(new Element[]{term});
        } else {
            addAllChildClauses(term);
        }

    }


    private void addDescriptionClauses(Definition d) {
        // The parent's clauses are added first, by recursion, so the link pattern below can refer
        // to the parent's variable.
        Node2 parent = context.definitionNode(d);
        // A definition without a link is an internal error. It is raised before any clause of this
        // definition is added.
        Link l = d.getLink().orElseThrow(InternalException::new);
        if (parent.isNode()) {
            addAllChildClauses(parent);
        } else {
            addDescriptionClauses(parent.cast(Definition.class));
        }
        addClauses(factory.patternPart(context.linkPattern(parent, d, l, false)));
        addFilterClauses(parent, d, l);
        addPredecessorCountClauses(d);
        addChildClauses(d);
        // Only the parts that are present are joined, in this order. If none is present, no
        // closing count clause is added.
        Optional<Expression> exp = Stream.of(context.predicateOf(d),
                                             context.labelOf(d),
                                             context.orderOf(d),
                                             context.distinctOf(d),
                                             context.propertyOf(d),
                                             context.limitOf(d)
               )
               .filter(Optional::isPresent)
               .map(Optional::get)
               .collect(expressions());
        exp.map(factory::countOf).ifPresent(this::addClauses);
    }


    /**
     * All elements are merged by MatchBuilder into one predicate. If that yields nothing, no match
     * clause is added.
     */
    private void addFilterClauses(Element... es) {
        Optional<Predicate2> cypherObject = new MatchBuilder(context,
                                                             factory,
                                                             dossierRepository,
                                                             dossierPropertyRepository)
                                                    .build(es);
        Logger.debug("Computed following filters for description. Description : {} . Filters : {}",
                     es,
                     cypherObject
        );
        cypherObject.map(factory::matchClause).ifPresent(this::addClauses);
    }

    @Override
    public Map<Link, RelationshipPattern> getPropertyContainers() {
        return context.propertyContainers();
    }



    /**
     * Depth-first, pre-order. A leaf adds nothing. A non-leaf adds its count clause before the
     * clauses of its children.
     */
    void addChildClauses(Node2 term) {
        if (term.children().findAny().isEmpty()) {
            return;
        }
        addClauses(createPropertyClause(term, context.nodePattern(term)));
        term.children().forEach(this::addChildClauses);
    }

    /**
     * The given expressions come first, followed by limit, property, order and distinct, in that
     * order and only where present.
     */
    WithClause createPropertyClause(Node2 term,
                                    Expression... exp) {
        Definition d = term.cast(Definition.class);
        ExpressionList countprops = factory.expressionList(exp);
        Stream.of(context.limitOf(d),
                  context.propertyOf(d),
                  context.orderOf(d),
                  context.distinctOf(d)
               )
               .filter(Optional::isPresent)
               .map(Optional::get)
               .forEach(countprops::add);
        WithClause countClause = factory.countOf(countprops);
        return countClause;
    }

    void addAllChildClauses(Node2 term) {
        term.children().forEach(this::addChildClauses);
    }

    /**
     * Adds the link pattern and filters, then carries the source's columns forward in a count
     * clause.
     */
    void addRelationClauses(Link source) {
        addClauses(factory.patternPart(context.linkPattern(source.getDefinition(),
                                                           source.getRelation(),
                                                           source,
                                                           true
        )));
        addFilterClauses(source, source.getDefinition(), source.getRelation());
        NodePattern relation = context.nodePattern(source.getRelation());
        NodePattern countPattern = context.nodePattern(source.getDefinition());
        // A single relation passes the source nodes straight through. With more than one, the
        // distinct source nodes are collected under "<var>_collected", e.g. "n" becomes
        // "n_collected". After the relation's children are added, that alias is bound back to "n".
        if (context.relationCount(source) == 1) {
            addClauses(createPropertyClause(source.getDefinition(), countPattern, context.countColumn()));
        } else {
            // if > 1 relation : collect the source nodes
            AliasedExpression collect = factory.collectAggregate(factory.distinctValue(countPattern)).alias(countPattern.requireVariable() + "_" +
                                                                                                            "collected");
            addClauses(createPropertyClause(source.getDefinition(), relation, collect, context.countColumn()));
            // The collected alias is registered only while the relation's children are added, and
            // cleared right afterwards.
            context.registerCollected(collect.getAlias());
            addAllChildClauses(source.getRelation());
            context.clearCollected();
            addClauses(factory.symbol(collect.getAlias(), countPattern.requireVariable()),
                       createPropertyClause(source.getDefinition(), countPattern, context.countColumn()));
        }
    }

    /**
     * Adds nothing when the description has no property filters.
     */
    private void addPredecessorCountClauses(Definition d) {
        List<PropertyFilter> filters = context.filtersOf(d);
        if (filters.isEmpty()) {
            return;
        }
        Node2 parent = d.getParent().orElseThrow(InternalException::new);
        NodePattern parentPattern = context.nodePattern(parent);
        NodePattern nodePattern = context.nodePattern(d);
        Expression countExpression;
        // A counted description with a known end node uses the context's count expression.
        // Otherwise the parent is counted distinctly under "<parentVar>_count", e.g. "p_count".
        if (context.isCounted(d) && countSource.getEndNode().isPresent()) {
            countExpression = context.countExpression(parentPattern, countSource.getEndNode().get());
        } else {
            countExpression = factory.countDistinct(parentPattern).alias(parentPattern.requireVariable() + "_count");
        }

        // When the count source is optional, grouping would lose the parent and relationship
        // bindings. They are carried through the grouping as extra columns.
        final boolean isOptional = context.isCounted(d) && countSource.isOptional();
        // The filter predicate refers to the count column by its alias. That is why it must follow
        // the grouping clause below.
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

            ExpressionList properties = factory.expressionList(factory.distinctValue(context.nodePattern(d)),
                                                               countExpression
            );
            // If the count source is optional, parent nodes and
            // relationships are collected as well
            AliasedExpression parentCollect = null;
            AliasedExpression relationCollect = null;
            if (isOptional) {
                RelationshipPattern relation = context.relationshipOf(d.getLink()
                                                                       .orElseThrow(InternalException::new));
                parentCollect = factory.countDistinct((Expression) parentPattern).alias(parentPattern.requireVariable() + "_collected");
                relationCollect = factory.countDistinct((Expression) relation).alias(relation.variableName() + "_collected");
                properties.add(parentCollect).add(relationCollect);
            }
            context.propertyOf(d).ifPresent(properties::add);

            // Grouping comes before the match because the filter reads the aggregated count
            // column.
            addClauses(factory.groupBy(properties),factory.matchClause(cypherObject.get()));

            // Binds the carried columns back to the parent and relationship names, then matches
            // again. A row is kept if either the relation equals the pattern and the parent is its
            // relation-side value, or the endpoints match and the parent is its node.
            if (isOptional) {
                RelationshipPattern relation = context.relationshipOf(d.getLink()
                                                                       .orElseThrow(InternalException::new));


                addClauses(factory.symbol(parentCollect.getAlias(), parentPattern.requireVariable()),
                           factory.symbol(relationCollect.getAlias(), relation.variableName()),
                           factory.matchNodes(context.nodePattern(d), parentPattern, relation),
                           factory.matchClause(factory.orPredicate(factory.andPredicate(factory.patternEquals(relation),
                                                                                        factory.equalsPredicate(parentPattern.asName(),
                                                                                                                factory.patternRelation(
                                                                                                                        relation))
                                                ),
                                                                   factory.andPredicate(factory.patternEndpointsEqual(
                                                                           relation),
                                                                                        factory.equalsPredicate(parentPattern.asName(),
                                                                                                                factory.patternNode(
                                                                                                                        relation)
                                                                                        )
                                                                   )
                           ))
                );
            }

        }
    }


    /**
     * A clause is skipped only when its rendering with default parameters equals that of the last
     * clause. An identical clause further back is still added.
     */
    private void addClauses(Renderable... rs) {
        for (Renderable r : rs) {
            String query = r.render(QueryParams.defaults());
            Optional<Renderable> last = clauses.last();
            if (last.isPresent() && last.get().render(QueryParams.defaults()).equals(query)) {
                Logger.debug("Clause already contained. Do nothing");
            } else {
                clauses.add(r);
            }
        }
    }




}
