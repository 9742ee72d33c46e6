/*
 * Static helpers that turn dossier and relation requests into exploration and relation-detail
 * results, and that check and prune tree state. fetchDossier and fetchRelationDetails follow the
 * same path: resolve an optional ordering property through the store, optionally replace the
 * filter on the root definition or link with one built from the request's property filter, then
 * set offset and limit on a builder. Both write the new filter back onto the model object taken
 * from the request, so the request itself changes. checkRootContained relies on pruneTreeState,
 * which edits the tree it is given in place.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.util.PropertyFilterBuilder;
import de.cybenix.semspect.server.core.util.PropertyFilterFactory;
import de.cybenix.semspect.server.core.util.RelationDetailsFetcher;
import de.cybenix.semspect.server.core.exception.CoreException;
import de.cybenix.semspect.server.core.model.CustomCategoryView;
import de.cybenix.semspect.server.core.model.Identifiable;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.SessionDTO;
import de.cybenix.semspect.server.core.model.SessionInfo;
import de.cybenix.semspect.server.core.model.query.DossierExploration;
import de.cybenix.semspect.server.core.model.query.DossierExplorationBuilder;
import de.cybenix.semspect.server.core.model.result.RelationDetails;
import de.cybenix.semspect.server.core.model.result.RelationDetailsBuilder;
import de.cybenix.semspect.server.core.model.node.Definition;
import de.cybenix.semspect.server.core.model.node.Link;
import de.cybenix.semspect.server.core.model.datatransferobject.TreeStateExpansionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.TreeStateNodeDTO;
import de.cybenix.semspect.server.core.model.dossier.DefinitionFilter;
import de.cybenix.semspect.server.core.model.dossier.OrderByDirection;
import de.cybenix.semspect.server.core.model.dossier.query.Dossier;
import de.cybenix.semspect.server.core.model.dossier.request.DossierQuery;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDossierPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.PropertyDefinition;
import de.cybenix.semspect.server.core.model.dossierspec.DossierSpec;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterGroup;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilterSpec;
import de.cybenix.semspect.server.core.context.Route;
import de.cybenix.semspect.server.core.service.ordering.DossierFactory;
import de.cybenix.semspect.server.core.service.registry.query.ConceptQuery;
import de.cybenix.semspect.server.core.dossier.cache.ConnectionDossierBuilder;
import de.cybenix.semspect.server.core.dossier.cache.GraphDefinitionStore;
import de.cybenix.semspect.server.core.dossier.cache.Store;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.tinylog.Logger;

public class DossierActions {

    /**
     * Expands each dossier definition into its property definitions via the store, keeps those the
     * filter accepts and returns their properties as a set, so a property reached through several
     * definitions appears once; an empty list gives an empty set.
     */
    public static Set<DossierProperty> collectProperties(List<DossierDefinition> definitions,
                                                         DefinitionFilter properties,
                                                         GraphDefinitionStore store) {

        return definitions
                .stream()
                .flatMap(store::streamDefinitions)
                .filter(properties::acceptsDefinition)
                .map(PropertyDefinition::getProperty)
                .collect(Collectors.toSet());
    }

    public static DossierExploration fetchDossier(Dossier q,
                                                   DossierFactory classifier,
                                                   Store store) {

        Definition rootDef = q.getQuery().getRoot().cast(Definition.class);

        DossierSpec row = createDossierQuery(q, classifier, rootDef);

        // An empty getOrderBy leaves the builder without ordering; the request's direction is read
        // only when a property is present.
        Optional<PropertyDefinition> orderBy = q.getOrderBy().map(store::getPropertyDefinition);
        DossierExplorationBuilder builder = new DossierExplorationBuilder();

        if (orderBy.isPresent()) {
            OrderByDirection dir = q.getOrderByDirection();
            Logger.debug("Ordering by {} in direction {}", orderBy.get(), dir);
            builder.orderBy(orderBy.get(), dir);
        }

        if (!q.getPropertyFilter().isEmpty()) {
            Logger.debug("Found property filter to apply. Overwriting property filter");

            // A new FilterGroup is built from the definition's current filter,
            // PropertyFilterBuilder applies the request's filters to it, and it then replaces the
            // filter on rootDef, which is the query's own root.
            FilterGroup builder1 = PropertyFilterFactory.forDefinition(rootDef.getFilter()).build();
            var populated = PropertyFilterBuilder.apply(builder1, q.getPropertyFilter());
            populated.build();
            rootDef.setFilter(builder1);
        }

        return builder
                .definition(rootDef)
                .range(q.getOffset(), q.getLimit())
                .build(row);
    }

    private static DossierSpec<?> createDossierQuery(Dossier q,
                                                     DossierFactory factory,
                                                     Definition rootDef) {
        // the predecessor count is only requested when the definition provides one
        String[] dossierProperty;
        if (rootDef.getPredecessorCount().isPresent()) {
            dossierProperty = new String[]{
                    "GET_OBJECT_ID", "GET_PREDECESSOR_COUNT"};
        } else {
            dossierProperty = new String[]{
                    "GET_OBJECT_ID"};
        }
        // The spec covers the graph of the root definition's link, the request's selected
        // properties and the one or two property names chosen above.
        return factory.create(
                rootDef.getLink().getGraph(),
                q.getProperties(),
                dossierProperty);
    }


    public static RelationDetails fetchRelationDetails(DossierQuery query,
                                                    DossierFactory classifier,
                                                    GraphDefinitionStore store,
                                                    ConceptQuery conceptQuery,
                                                    ConnectionDossierBuilder connectionDossierBuilder,
                                                    Route route) {
        Logger.debug("Fetching relation details for {}", query);

        Link link = query.getLink();

        // Only the definition of the link's own graph is searched, so the collected properties
        // come from that single definition, narrowed by the request's property selection.
        DossierDefinition g = store.getDefinition(link.getGraph());
        Set<DossierProperty> properties = collectProperties(
                Collections.singletonList(g),
                query.getProperties(), store);

        Logger.debug("Filtered properties of {} are {}", link, properties);

        Optional<PropertyDefinition> orderBy = query.getOrderBy().map(store::getPropertyDefinition);


        // The builder is chosen before the link's filter is touched, so an unsupported route
        // throws a CoreException without changing the link.
        var builder = createRelationBuilder(query, route);
        if (orderBy.isPresent()) {
            OrderByDirection dir = query.getOrderByDirection();
            Logger.debug("Ordering by {} in direction {}", orderBy.get(), dir);
            builder.orderBy(orderBy.get(), dir);
        }

        if (!query.getPropertyFilter().isEmpty()) {
            Logger.debug("Found property filter to apply. Overwriting property filter");
            FilterGroup builder1 = PropertyFilterFactory.forDefinition(link.getFilter()).build();
            var populated = PropertyFilterBuilder.apply(builder1, query.getPropertyFilter());
            populated.build();
            link.setFilter(builder1);
        }

        var detailsFetcher = new RelationDetailsFetcher(query, classifier, conceptQuery, connectionDossierBuilder);

        // This runs after the overwrite above, so the fetcher derives its filter from the
        // request's property filter when one was given, and the link keeps the derived filter.
        FilterGroup filter = link.getFilter();
        link.setFilter(detailsFetcher.filterFor(filter));

        var newProperties = detailsFetcher.fetch(properties);

        addDefaultProperties(newProperties);
        return builder
                .link(link)
                .range(query.getOffset(), query.getLimit())
                .withProperties(newProperties);
    }

    /**
     * Maps each of the three connection-detail routes to a builder: query and CSV get the
     * request's property selection, plain details gets none. Any other route throws a
     * CoreException, and a null route fails on the equals call.
     */
    private static RelationDetailsBuilder createRelationBuilder(DossierQuery query, Route route) {

        if (route.equals(Route.GET_CONNECTION_DETAILS_QUERY)) {
            return RelationDetailsBuilder.ofQuery(query.getProperties());
        } else if (route.equals(Route.GET_CONNECTION_DETAILS_CSV)) {
            return RelationDetailsBuilder.ofCsv(query.getProperties());
        } else if (route.equals(Route.GET_CONNECTION_DETAILS)) {
            return RelationDetailsBuilder.ofDetails();
        } else {
            throw new CoreException("Not supported for route: " + route);
        }
    }

    /**
     * Adds source and target object, relation, and source and target category; because the target
     * is a Set, properties already fetched are not duplicated.
     */
    private static void addDefaultProperties(Set<DossierProperty> newProperties) {
        Stream.of(ConnectionDossierPropertyId.SOURCE_OBJECT, ConnectionDossierPropertyId.RELATION,
                ConnectionDossierPropertyId.TARGET_OBJECT, ConnectionDossierPropertyId.SOURCE_CATEGORY,
                ConnectionDossierPropertyId.TARGET_CATEGORY).forEach(newProperties::add);
    }

    /**
     * Copies the session id, timeout, warning time, stickiness and seconds until expiry from the
     * session info into a new SessionDTO.
     */
    static SessionDTO toSessionDTO(SessionInfo session) {
        return new SessionDTO()
                .setSessionId(session.getSession().getId())
                .setSessionTimeout(session.getSessionTimeout())
                .setWarnBeforeSessionTimeout(session.getWarnBeforeSessionTimeout())
                .setSessionIsSticky(session.isSessionSticky())
                .setSessionExpiresInSeconds(session.getSessionExpiresInSeconds());
    }

    /**
     * Throws a CoreException when the root of the view's tree state is not among the ids of the
     * nodes in its resolved definition. As a side effect, pruneTreeState also strips from that
     * tree state every branch whose node id is not in the set.
     */
    static void checkRootContained(CustomCategoryView q) {
        TreeStateNodeDTO state = q.getDto().getState();
        Set<String> relevantIds = q.resolveDefinition().getNodes().map(Identifiable::getId).map(Identifier::asString).collect(Collectors.toSet());

        Optional<TreeStateNodeDTO> prunedState = pruneTreeState(state, relevantIds);
        if (prunedState.isEmpty()) {
            throw new CoreException("Root not contained in relevant ids");
        }
    }

    /**
     * Returns empty when the node's id is not relevant; otherwise it recurses into each expansion,
     * keeps those whose target survives and writes the shorter list back onto the node. A dropped
     * node takes its whole subtree: with A relevant, child B not, and B's child C relevant, A
     * keeps no expansion to B and C is lost too.
     */
    static Optional<TreeStateNodeDTO> pruneTreeState(TreeStateNodeDTO item, Set<String> relevantIds) {
        if (!relevantIds.contains(item.getId())) {
            return Optional.empty();
        }

        List<TreeStateExpansionDTO> newExpansions = new ArrayList<>();
        for (TreeStateExpansionDTO expansion : item.getExpansions()) {
            Optional<TreeStateNodeDTO> child = pruneTreeState(expansion.getTarget(), relevantIds);
            if (child.isPresent()) {
                expansion.setTarget(child.get());
                newExpansions.add(expansion);
            }
        }

        item.setExpansions(newExpansions);

        return Optional.of(item);
    }

    public static Pattern buildPattern(PropertyFilterSpec filterSpec) {
        String propertyValue = filterSpec.getValue();
        // A regex value is wrapped in a group so the boundaries and flag added next apply to it
        // whole, e.g. a|b becomes (a|b) and then \b(a|b)\b; a literal value is quoted so
        // characters such as dots match themselves.
        String pattern1 = filterSpec.isRegex() ? "(" + propertyValue + ")" : Pattern.quote(propertyValue);
        String pattern2 = filterSpec.isWholeWord() ? "\\b" + pattern1 + "\\b" : pattern1;
        // The inline (?i) flag goes in front of everything, so a literal a.b with whole word on
        // and case sensitivity off gives (?i)\b\Qa.b\E\b. An invalid regex value makes
        // Pattern.compile throw a PatternSyntaxException.
        String pattern3 = !filterSpec.isCaseSensitive() ? "(?i)" + pattern2 : pattern2;

        return Pattern.compile(pattern3);
    }
}
