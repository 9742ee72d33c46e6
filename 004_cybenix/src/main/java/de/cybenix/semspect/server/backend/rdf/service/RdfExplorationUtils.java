/*
 * Static, stateless helpers for the RDF exploration service. Graph nodes become a QueryGraph or
 * PredecessorQueryGraph through GroupQueryTransformer, and that query is run on an
 * ExplorationManager. Dossier properties get their IRIs from DossierPropertyIriVisitor. The other
 * helpers merge neighbour mappings, map connection targets to node roles, build regular-expression
 * filters, join payload values, and find a proxy path for the first usable payload URL.
 */
package de.cybenix.semspect.server.backend.rdf.service;

import de.cybenix.rdf.NodeRole;
import de.cybenix.semspect.server.backend.rdf.configuration.PayloadResolutionConfiguration;
import de.cybenix.semspect.server.backend.rdf.filter.GroupQueryTransformer;
import de.cybenix.semspect.server.core.model.graph.Edge;
import de.cybenix.semspect.server.core.model.graph.FilteredNode;
import de.cybenix.semspect.server.core.model.graph.Link;
import de.cybenix.semspect.server.core.model.graph.Node2;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDossierPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.model.propertyfilter.FlaggedFilterCondition;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;
import de.cybenix.semspect.server.core.dossierbuilder.DossierPropertyStore;
import de.cybenix.semspect.store.exploration.ExplorationManager;
import de.cybenix.semspect.store.exploration.histogram.NodeMappingResult;
import de.cybenix.semspect.store.exploration.traversal.CenterExploration;
import de.cybenix.semspect.store.exploration.traversal.Exploration;
import de.cybenix.semspect.store.query.PredecessorQueryGraph;
import de.cybenix.semspect.store.query.QueryGraph;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.eclipse.collections.impl.map.mutable.UnifiedMap;
import org.eclipse.collections.impl.set.mutable.UnifiedSet;

public class RdfExplorationUtils {

    public static Map<String, Set<String>> mergeNeighbours(NodeMappingResult r) {
        // The capacity is the sum of both key counts, an upper bound on the merged key count.
        UnifiedMap<String, Set<String>> merge = new UnifiedMap<>(r.getPrimaryMappings().size() + r.getSecondaryMappings().size());
        // A key found in both maps gets the union of its two sets. For example, primary {a:[x]}
        // plus secondary {a:[y], b:[z]} gives {a:{x,y}, b:{z}}.
        r.getPrimaryMappings().forEach((k, v) -> merge.computeIfAbsent(k, (key) -> new UnifiedSet<>(v.size())).addAll(v));
        r.getSecondaryMappings().forEach((k, v) -> merge.computeIfAbsent(k, (key) -> new UnifiedSet<>(v.size())).addAll(v));
        return merge;
    }

    public static Optional<DossierProperty> findFirstObjectId(Collection<DossierProperty> properties) {
        // The collection's iteration order decides which object id is returned; the result is
        // empty when no property is an object id.
        return properties.stream().filter(DossierProperty::isObjectId).findFirst();
    }

    public static Optional<String> resolveIri(DossierProperty property, boolean nodeIndividualIri, DossierPropertyStore store) {
        // Each call uses a fresh visitor. Any exception the visitor throws, such as for empty or
        // object-label properties, reaches the caller.
        return property.accept(new DossierPropertyIriVisitor(nodeIndividualIri, store));
    }

    /**
     * With a field id, the values of that payload field are joined with ", " (values 1 and 2 give
     * "1, 2"), and an absent field gives "". Without a field id, the distinguisher is returned
     * unchanged.
     */
    static String joinValues(String distinguisher, @Nullable String fieldId, Map<String, List<Comparable<?>>> payload) {
        if (Objects.nonNull(fieldId)) {
            if (payload.containsKey(fieldId)) {
                return payload.get(fieldId).stream().map(Object::toString).collect(Collectors.joining(", "));
            } else {
                return "";
            }
        } else {
            return distinguisher;
        }
    }

    static CenterExploration exploreNode(Node2 focus,
                                         ExplorationManager exploration,
                                         CategoryLabeler labeler,
                                         DossierPropertyStore store,
                                         int limit) {
        // A filtered node is explored through a query graph built from its whole description. A
        // link explores only its target object, by IRI string. Any other Node2 throws, and limit
        // is passed through as given.
        if (focus instanceof FilteredNode) {
            QueryGraph query = queryNodes(focus, exploration, labeler, store);
            return exploration.getCenterForGraph(query, limit);
        } else if (focus instanceof Link) {
            Link link = (Link) focus;
            return exploration.exploreObject(link.getTargetNode().asString(), limit);
        } else {
            throw new IllegalArgumentException("Exploration node description class not supported: " + focus.getClass());
        }
    }

    static Exploration explorePredecessors(Node2 focus,
                                           ExplorationManager exploration,
                                           CategoryLabeler labeler,
                                           DossierPropertyStore store,
                                           int limit) {
        // Only filtered nodes can drive a predecessor query, because the pattern comes from
        // GroupQueryTransformer.buildPattern.
        if (focus instanceof FilteredNode) {
            var query = RdfExplorationUtils.countNodes(focus, exploration, labeler, store);
            return exploration.getExplorationForPredecessor(query, limit);
        } else {
            throw new IllegalArgumentException("Exploration node description class not supported for predecessor query: " + focus.getClass());
        }
    }

    static boolean hasForwardRelation(Node2 node) {
        // A node that is not a type node never counts as having a forward relation, whatever its
        // edges are.
        if (!node.isNodeType()) {
            return false;
        } else {
            return node.getRelations().anyMatch(Edge::isForward);
        }
    }

    public static QueryGraph queryNodes(Node2 rootNode,
                                        ExplorationManager exploration,
                                        CategoryLabeler labeler,
                                        DossierPropertyStore store) {
        // queryNodes and countNodes pass the transformer the same inputs; they differ only in
        // calling buildQuery or buildPattern.
        return new GroupQueryTransformer(exploration, labeler, store, rootNode).buildQuery();
    }

    public static PredecessorQueryGraph countNodes(Node2 rootNode,
                                                   ExplorationManager exploration,
                                                   CategoryLabeler labeler,
                                                   DossierPropertyStore store) {
        return new GroupQueryTransformer(exploration, labeler, store, rootNode).buildPattern();
    }


    /**
     * Left object maps to predecessor, right object to center and relation to statement; any other
     * kind throws.
     */
    public static NodeRole toExplorationRole(ConnectionDossierPropertyId.Target kind) {
        switch (kind) {
            case LEFT_OBJECT:
                return NodeRole.PREDECESSOR;
            case RIGHT_OBJECT:
                return NodeRole.CENTER;
            case RELATION:
                return NodeRole.STATEMENT;
            default:
                throw new IllegalStateException("Unexpected value: " + kind);
        }
    }

    public static Pattern compileFilter(FlaggedFilterCondition filter) {
        String expr = filter.getValue();
        // For example, the plain value a.b is quoted, so it matches only the literal text "a.b"
        // and not "axb". In regex mode the value is compiled as given, with no flags, so matching
        // is case-sensitive.
        if(!filter.isUseRegularExpression()) {
            // Plain text: escape any regular expression metacharacters
            expr = Pattern.quote(expr);
        }
        if (filter.isMatchWholeWord()) {
            // Word boundaries depend on the value's edge characters. For #x, the leading \b
            // requires a word character right before the #.
            expr = "\\b" + expr + "\\b";
        }
        return Pattern.compile(expr);
    }

    /**
     * Properties form the outer loop, so property order takes precedence over IRI order: the first
     * property with a usable value on any IRI wins. Values longer than 2000 characters are
     * skipped, and the result is empty if nothing qualifies.
     */
    public static Optional<String> resolveProxyPath(String dossierId, ExplorationManager backend, PayloadResolutionConfiguration pc, Collection<String> properties, List<String> nodeIndividualIris) {
        for (String property : properties) {
            for (String nodeIndividualIri : nodeIndividualIris) {
                Set<String> filterId = Set.of(nodeIndividualIri);
                // Each property and IRI pair costs one store lookup that asks only for that
                // property; a property with no values gives an empty list.
                var iriPayload = backend.exploreResource(nodeIndividualIri, Set.of(property), false).getPropertyToObjectListMap()
                        .getOrDefault(property, Collections.emptyList());
                Optional<String> first = iriPayload
                        .stream()
                        .map(Object::toString)
                        .filter(it -> it != null && it.length() <= 2000)
                        .findFirst();
                if (first.isPresent()) {
                    String url = first.get();
                    // The URL goes to buildProxyPath as found; apart from the length limit, it is
                    // not checked here.
                    String proxyPath = pc.buildProxyPath(dossierId, url);
                    return Optional.of(proxyPath);
                }
            }
        }
        return Optional.empty();
    }


}
