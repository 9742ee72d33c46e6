/*
 * Translates a description tree into an ordered list of Cypher clauses held in one Clauses
 * instance. getClauses starts from the context's root description. For a non-root dossier
 * description, addDescription first recurses up through its parents, so the clauses for the chain
 * from the root come before its own MATCH; it then adds its WHERE filters, predecessor-count
 * filtering, child aggregations and a closing WITH of its columns. Each aggregated description
 * becomes a MATCH, a WHERE and WITH clauses that carry nodes and collected columns forward, and
 * the shared QueryContext tracks the collected alias of enclosing aggregations through
 * pushCollected and popCollected. Every clause passes through addClauses, which drops a clause
 * whose rendering equals the one just before it.
 */
package de.cybenix.semspect.server.neo4japp.dossierquery;

import de.cybenix.semspect.server.core.b.UnsupportedQueryException;
import de.cybenix.semspect.server.core.model.description.AggregatedDescription;
import de.cybenix.semspect.server.core.model.description.Description;
import de.cybenix.semspect.server.core.model.description.DescriptionPart;
import de.cybenix.semspect.server.core.model.description.DossierDescription;
import de.cybenix.semspect.server.core.service.dossier.filter.FilterContext;
import de.cybenix.semspect.server.core.service.dossier.property.DossierPropertyStore;
import de.cybenix.semspect.server.neo4japp.query.cypher.AliasedExpression;
import de.cybenix.semspect.server.neo4japp.query.cypher.Clause;
import de.cybenix.semspect.server.neo4japp.query.cypher.Node;
import de.cybenix.semspect.server.neo4japp.query.cypher.PatternPart;
import de.cybenix.semspect.server.neo4japp.query.cypher.Projection;
import de.cybenix.semspect.server.neo4japp.query.cypher.ProjectionItem;
import de.cybenix.semspect.server.neo4japp.query.cypher.QueryFactory;
import de.cybenix.semspect.server.neo4japp.query.cypher.Structure;
import de.cybenix.semspect.server.neo4japp.query.cypher.Variable;
import de.cybenix.semspect.server.neo4japp.query.cypher.WithClause;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import org.tinylog.Logger;

public class DossierQueryBuilder implements QueryBuilder {
    /**
     * Accumulates every emitted clause; it is created from the factory in the constructor and
     * returned by getClauses.
     */
    private final Clauses clauses;
    private final QueryContext context;
    private final QueryFactory factory;
    private final FilterContext filterContext;
    private final DossierPropertyStore propertyProvider;
    /**
     * Decides, for selected descriptions, whether an existing count variable is reused and whether
     * counted nodes are collected and unwound again.
     */
    private final PredecessorOptions predecessorOptions;

    DossierQueryBuilder(QueryFactory factory, QueryContext context, PredecessorOptions predecessorOptions, FilterContext filterContext,
            DossierPropertyStore propertyProvider ) {
        this.factory = factory;
        this.clauses = new Clauses(factory);
        this.context = context;
        this.predecessorOptions = predecessorOptions;
        this.filterContext = filterContext;
        this.propertyProvider = propertyProvider;
    }

    public static DossierQueryBuilder create (Description description, Map<Description, Node> nodes,
            QueryFactory factory, PredecessorOptions predecessorOptions, FilterContext filterContext,
            DossierPropertyStore propertyProvider ) {
        // The same PredecessorOptions instance goes to both the context and the builder, so both
        // read the same count variable and collection settings.
        return new DossierQueryBuilder(factory, new QueryContext(description, nodes, factory, predecessorOptions),
                predecessorOptions, filterContext, propertyProvider);
    }

    @Override
    public Clauses getClauses() {
        // Each call appends to the same Clauses instance rather than starting a new one.
        Description description = context.getRootDescription();
        if (description.isRoot()) {
            addRootDescription(description);
        } else {
            addDescription(description.as(DossierDescription.class));
        }

        return clauses;

    }

    private void addRootDescription(Description description) {
        var predecessors = context.getPredecessors(description);
        // A root without predecessors is matched on its own node with its own filters; otherwise
        // its aggregations supply the MATCH and WHERE clauses.
        if (predecessors.isEmpty() ) {
            final Node node = context.getNode(description);
            addClauses(factory.match((PatternPart) node));
            addFilters(description);
        } else {
            addDescriptions(description);
        }
    }

    private void addDescription(DossierDescription dossierDescription) {
        final Description description = context.getParent(dossierDescription);

        // The aggregated description is fetched before recursing, so a description without one
        // fails with UnsupportedQueryException before its ancestors add any clauses.
        final AggregatedDescription aggregatedDescription = (AggregatedDescription) dossierDescription.getAggregatedDescription()
                .orElseThrow(UnsupportedQueryException::new);
        if (description.isRoot()) {
            addDescriptions(description);
        }else {
            addDescription(description.as(DossierDescription.class));
        }
        addClauses(factory.match((PatternPart) context.createPattern(description, dossierDescription, aggregatedDescription, false)));


        // now add the filters of the involved descriptions
        addFilters(description, dossierDescription, aggregatedDescription);

        // optionally add filters:
        addPredecessorCountFilters(dossierDescription);

        addChildDescriptions(dossierDescription);

        // Only present columns enter the projection, in the order path, list, aggregate, count,
        // pattern, collected; the WITH is added only when the collector yields a projection.
        Stream.of(context.getPathColumn(dossierDescription), context.getListColumn(dossierDescription), context.getAggregateColumn(dossierDescription), context.getCountColumn(dossierDescription), context.getPatternColumn(dossierDescription), context.getCollectedColumn(dossierDescription))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Projection.toProjection())
                .map(projection -> factory.with(projection))
                .ifPresent(this::addClauses);

    }

    /**
     * Builds the filters of all given parts at once with a fresh FilterBuilder and adds a single
     * WHERE clause only when some filter results, so parts without filters add nothing.
     */
    private void addFilters(DescriptionPart... descriptions) {
        final var applicableFilters = new FilterBuilder(context, factory, filterContext, propertyProvider).createFilters(descriptions);
        Logger.debug("Computed following filters for description. Description : {} . Filters : {}", descriptions, applicableFilters);
        applicableFilters.map(filter -> factory.where(filter)).ifPresent(this::addClauses);


    }

    @Override
    public Map<AggregatedDescription, Structure> getDescriptionMap() {
        return context.getDescriptionMap();
    }

    void addChildDescriptions(Description dossierDescription) {
        // A description without aggregations ends the chain and adds no WITH clause for it.
        if (dossierDescription.getAggregations().findAny().isEmpty()) {
            // end chain (no further descriptions can exist):
            return;
        }

        // first match the left part
        Node optionalNode = context.getNode(dossierDescription);
        // This WITH keeps the description's node and its present columns in scope before the child
        // aggregations add their MATCH clauses.
        addClauses(createClause(dossierDescription, optionalNode));

        // now process the next description:
        dossierDescription.getAggregations().forEach(this::addAggregatedDescription);
    }

    /**
     * Projects the given items followed by whichever of the collected, pattern, aggregate and
     * count columns are present; the description must be convertible to DossierDescription.
     */
    WithClause createClause(Description dossierDescription, ProjectionItem... nodes) {
        final Projection nodeMatcher = factory.projection(nodes);

        Stream.of(context.getCollectedColumn(dossierDescription.as(DossierDescription.class)),
                context.getPatternColumn(dossierDescription.as(DossierDescription.class)),
                context.getAggregateColumn(dossierDescription.as(DossierDescription.class)),
                context.getCountColumn(dossierDescription.as(DossierDescription.class)))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .forEach(nodeMatcher::add);

        return factory.with(nodeMatcher);
    }

    void addDescriptions(Description dossierDescription) {
        dossierDescription.getAggregations().forEach(this::addAggregatedDescription);
    }

    /**
     * Matches one source-to-target step and adds filters for the step and both ends. With a match
     * count of 1 the rows stay one per source node. Otherwise the distinct source nodes are
     * aggregated per target node under the source name plus "_collected" (source "m" gives
     * "m_collected"), nested aggregations of the target are built while that alias is pushed, and
     * the list is then unwound back into the source node's name so later clauses see one row per
     * source node again.
     */
    void addAggregatedDescription(AggregatedDescription description) {
        // first add a clause m_1-[p_1]->m2'
        addClauses(factory.match((PatternPart) context.createPattern(description.getSource(), description.getTarget(), description, true)));
        addFilters(description, description.getSource(), description.getTarget());

        Node collectedNode = context.getNode(description.getTarget());
        Node node = context.getNode(description.getSource());
        if (context.getMatchCount(description) == 1) {
            // no list elements, only a single match:
            // add m_2':
            addClauses(createClause(description.getSource(), node, context.getCollected()));
        }else {
            // m_1-[p_1]->m2'-[]->m_2_collected
            final AliasedExpression collected = factory.aggregate((ProjectionItem) factory.distinct((ProjectionItem) node)).as(node.getName() + "_collected");
            addClauses(createClause(description.getSource(), collectedNode, collected, context.getCollected()));

            // popCollected after the recursion restores the previous collected alias for the
            // clauses that follow.
            context.pushCollected(collected.getAlias());
            addDescriptions(description.getTarget());
            context.popCollected();

            addClauses(
                    factory.unwind((ProjectionItem) collected.getAlias(), node.getName()),
                    //nodes may occur more often. do not merge multiple occurrence
                    createClause(description.getSource(), node, context.getCollected()) //m_2''-[]->m_2'_collected
            );
        }
    }

    /**
     * Filters on how many parent nodes each current node has. It returns early when the context
     * has no such filters or when no expression results from them, so no aggregation clause is
     * added in those cases.
     */
    private void addPredecessorCountFilters(DossierDescription dossierDescription) {

        final List filters = context.getPredecessorCountFilters((Description) dossierDescription);
        if (filters.isEmpty()) {
            return;
        }
        // valid property filters exist

        // determine the column that holds the predecessor count
        final Description strucutreDescription = (Description) dossierDescription.getStructureDescription().orElseThrow(UnsupportedQueryException::new);
        final Node parent = context.getNode(strucutreDescription);
        final Node currentNode = context.getNode(dossierDescription);
        ProjectionItem predecessorCountArgument;
        // A selected description with a configured count variable reuses the context's count
        // column; otherwise the parents are counted directly, e.g. parent "n" gives count(n)
        // aliased "n_count".
        if (context.isSelected(dossierDescription) && predecessorOptions.getCountVariable().isPresent())  {
            predecessorCountArgument = context.getPredecessorCount(parent, (Variable) predecessorOptions.getCountVariable().get());
        }else {
            predecessorCountArgument = factory.count(parent).as(parent.getName() + "_count");
        }
        // Parents are collected only for selected descriptions, and only when the options ask for
        // it.
        final boolean addCollect = context.isSelected(dossierDescription) && predecessorOptions.collectNodes();


        // generate filter and check if option is empty! (this prevents adding empty and unneeded clauses and sub-queries!)
        final var applicableFilters = new PropertyFilterBuilder(propertyProvider, factory, currentNode, predecessorCountArgument).createFilters(filters);
        Logger.debug("Computed following predecessorCount filters for description. Description : {} . Filters : {}", dossierDescription, applicableFilters);
        if (applicableFilters.isPresent()) {
            // construct pattern:
            final Projection pattern = factory.projectionWith(factory.distinct((ProjectionItem) context.getNode(dossierDescription)), predecessorCountArgument);

            // if present add collected nodes query:
            AliasedExpression collected = null;
            AliasedExpression collectedSize = null;
            // Both the parents and the structures are collected, so that the rows merged by the
            // aggregation can be rebuilt after the WHERE.
            if (addCollect) {
                final Structure currentStructure = context.getStructure((AggregatedDescription) dossierDescription.getAggregatedDescription().orElseThrow(UnsupportedQueryException::new));
                // add sub-query:
                collected = factory.collect((ProjectionItem) parent).as(parent.getName()+"_collected");
                collectedSize = factory.collect((ProjectionItem) currentStructure).as(currentStructure.getName() + "_collected");
                pattern.add(collected);
                pattern.add(collectedSize);
            }

            context.getPatternColumn(dossierDescription).ifPresent(pattern::add);


            // The WHERE directly follows the aggregating WITH, so the filters test the aggregated
            // count.
            addClauses(factory.withAggregation(pattern), factory.where(applicableFilters.get()));

            if (addCollect) {
                final Structure currentStructure = context.getStructure((AggregatedDescription) dossierDescription.getAggregatedDescription().orElseThrow(UnsupportedQueryException::new));

                // Two consecutive UNWINDs pair every collected parent with every collected
                // structure of the row. The MATCH and WHERE below keep only the pairs where a
                // forward structure starts at the parent or a backward one ends at it.
                addClauses(factory.unwind((ProjectionItem) collected.getAlias(),  parent.getName()));
                addClauses(factory.unwind((ProjectionItem) collectedSize.getAlias(), currentStructure.getName()));

                addClauses(factory.matchStructure(context.getNode(dossierDescription), parent, currentStructure));
                addClauses(factory.where(
                        factory.or(
                                factory.and(
                                        factory.isForward(currentStructure),
                                        factory.equalTo(parent.getId(), factory.startNodeId(currentStructure))
                                ),
                                factory.and(
                                        factory.isBackward(currentStructure),
                                        factory.equalTo(parent.getId(), factory.endNodeId(currentStructure))
                                )
                        )
                ));

            }

        }
    }

    /**
     * Only the immediately preceding clause is compared, by its text rendered with the default
     * config, so identical non-adjacent clauses are both kept; within one call each clause is
     * compared to the one added just before it.
     */
    private void addClauses(Clause... newClauses) {
        for (Clause clause : newClauses) {
            // compare to previous clause to avoid duplicates:
            final String serialization = clause.render(RenderConfig.getDefault());
            var candidate = clauses.last();
            if (candidate.isPresent() && ((Clause) candidate.get()).render(RenderConfig.getDefault()).equals(serialization)) {
                Logger.debug("Clause already contained. Do nothing");

            } else {
                clauses.add(clause);
            }
        }
    }

}
