package de.cybenix.semspect.store.exploration.impl.adjacency;

import de.cybenix.bitmap.quad.OrderedQuad;
import de.cybenix.dictionary.build.CompactDictionary;
import de.cybenix.dictionary.build.SortingIndex;
import de.cybenix.index2.RepresentativeIndex;
import de.cybenix.rdf.NodeRole;
import de.cybenix.rdf.SortDirection;
import de.cybenix.semspect.store.exploration.adjacency.EdgeList;
import de.cybenix.semspect.store.exploration.adjacency.EdgeListBuilder;
import de.cybenix.semspect.store.exploration.adjacency.ExplorationOptions;
import de.cybenix.semspect.store.exploration.adjacency.RelationTableRow;
import de.cybenix.semspect.store.exploration.resource.table.LanguageFilter;
import de.cybenix.semspect.store.exploration.resource.table.ResourceExplorer;
import de.cybenix.semspect.store.exploration.resource.table.TableEntry;
import de.cybenix.semspect.store.indices.container.ContainerIndex;
import de.cybenix.semspect.store.indices.property.CtcIndices;
import de.cybenix.semspect.store.query.connection.ConnectionFinder;
import de.cybenix.semspect.store.query.resolution.BaseFilterResolver;
import de.cybenix.semspect.store.report.model.EdgeDirection;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;

/**
 * The rows of a relation: one per connection kept in the exploration's tree, with the values of
 * the predecessor, of the relation (the predicate and, for a reified statement, the statement)
 * and of the center node. Rows come in the order of the predicate labels unless a sort property
 * is given.
 */
public class RelationTable {

    private final ExplorationOptions tree;
    private final CompactDictionary dictionary;
    private final Set<Long> centerIds;
    private final CtcIndices ctcIndices;
    private final ResourceExplorer explorer;
    private final SortingIndex sortingIndex;
    private final boolean useRankedIndices;
    private final Runnable onBeforeSort;
    private final Runnable onAfterSort;

    /**
     * The connections in predicate label order, built on first use.
     */
    private EdgeList edges;

    /**
     * The row order of the last sort, and what it was sorted by.
     */
    private IntArrayList sortedRows;
    private NodeRole sortedRole;
    private String sortedProperty;
    private SortDirection sortedDirection;

    public RelationTable(RepresentativeIndex representativeIndex, ExplorationOptions tree, CompactDictionary dictionary,
                         Set<Long> centerIds, CtcIndices ctcIndices, BaseFilterResolver resultFactory,
                         ConnectionFinder connectionFinder, @Nullable SortingIndex sortingIndex,
                         ContainerIndex containerIndex,
                         Set<String> domainProperties, Set<String> rangeProperties,
                         Set<String> anyDirectionProperties, Set<String> centerProperties,
                         Set<String> rdfPropertyProperties, @Nullable LanguageFilter languageFilter,
                         boolean useRankedIndices, Runnable onBeforeSort, Runnable onAfterSort) {
        this.tree = tree;
        this.dictionary = dictionary;
        this.centerIds = centerIds;
        this.ctcIndices = ctcIndices;
        this.sortingIndex = sortingIndex;
        this.useRankedIndices = useRankedIndices;
        this.onBeforeSort = onBeforeSort;
        this.onAfterSort = onAfterSort;
        this.explorer = new ResourceExplorer(dictionary, representativeIndex, resultFactory, connectionFinder,
                sortingIndex, containerIndex, languageFilter);
        // warm the predicate data of the columns given now
        explorer.getPredicateData(anyDirectionProperties);
        explorer.getPredicateData(centerProperties);
        explorer.getPredicateData(relationProperties(domainProperties, rangeProperties, rdfPropertyProperties));
    }

    /**
     * Rows offset..to, both inclusive. The predecessor gets the any-direction properties, the center
     * the center properties, the relation the rdf:Property, domain and range properties and a
     * statement the domain and range properties.
     */
    public synchronized List<RelationTableRow> query(Set<String> domainProperties, Set<String> rangeProperties,
                                                     Set<String> anyDirectionProperties, Set<String> centerProperties,
                                                     Set<String> rdfPropertyProperties,
                                                     @Nullable NodeRole sortNodeRole, @Nullable String sortPropertyIri,
                                                     @Nullable SortDirection sortDirection, int offset, int to) {
        EdgeList connections = getEdges();
        IntArrayList order = rowOrder(sortNodeRole, sortPropertyIri, sortDirection);
        Set<String> relationProperties = relationProperties(domainProperties, rangeProperties, rdfPropertyProperties);
        Set<String> statementProperties = new UnifiedSet<>(domainProperties);
        statementProperties.addAll(rangeProperties);

        List<RelationTableRow> rows = new ArrayList<>();
        int last = Math.min(to, connections.size() - 1);
        for (int i = Math.max(offset, 0); i <= last; i++) {
            int position = order == null ? i : order.getInt(i);
            OrderedQuad path = ctcIndices.getPathForPosition(connections.indexAt(position));
            long center = centerOf(path, connections.isOutgoingAt(position));
            long predecessor = center == path.getSubject() ? path.getObject() : path.getSubject();
            EdgeDirection direction = connections.isOutgoingAt(position) ? EdgeDirection.OUT : EdgeDirection.IN;
            TableEntry statement = path.getFourth() > 0
                    ? explorer.exploreById(path.getFourth(), statementProperties, false) : null;
            rows.add(new RelationTableRow(
                    explorer.exploreById(predecessor, anyDirectionProperties, false),
                    // the quad names its predicate by the property node's id
                    explorer.exploreBySubject(ctcIndices.getReasoner().getAllNodeMap().get(path.getPredicate()).getFirstLabel(),
                            relationProperties, false),
                    direction,
                    explorer.exploreById(center, centerProperties, false),
                    statement));
        }
        return rows;
    }

    public synchronized int size() {
        return getEdges().size();
    }

    private EdgeList getEdges() {
        if (edges == null) {
            edges = new EdgeListBuilder(ctcIndices.getReasoner(), ctcIndices, (a, b) -> a.toString().compareTo(b.toString()), tree).build();
        }
        return edges;
    }

    /**
     * An outgoing connection points from the predecessor to the center, an incoming one from the
     * center to the predecessor; a node can be on both sides, so its side is not asked.
     */
    private long centerOf(OrderedQuad path, boolean outgoing) {
        return outgoing ? path.getObject() : path.getSubject();
    }

    /**
     * Null keeps the predicate label order. Otherwise the rows are ordered by the first value of
     * the sort property in the chosen part of the row; rows without a value come last.
     */
    @Nullable
    private IntArrayList rowOrder(@Nullable NodeRole role, @Nullable String property, @Nullable SortDirection direction) {
        if (role == null || property == null) {
            return null;
        }
        if (sortedRows != null && role == sortedRole && property.equals(sortedProperty) && direction == sortedDirection) {
            return sortedRows;
        }
        onBeforeSort.run();
        EdgeList connections = getEdges();
        Set<String> sortProperty = Set.of(property);
        List<Object[]> keyed = new ArrayList<>(connections.size());
        for (int i = 0; i < connections.size(); i++) {
            OrderedQuad path = ctcIndices.getPathForPosition(connections.indexAt(i));
            long center = centerOf(path, connections.isOutgoingAt(i));
            long resource;
            boolean relation = false;
            switch (role) {
                case CENTER -> resource = center;
                case PREDECESSOR -> resource = center == path.getSubject() ? path.getObject() : path.getSubject();
                case STATEMENT -> resource = path.getFourth();
                default -> {
                    resource = path.getPredicate();
                    relation = true;
                }
            }
            Comparable<?> value = null;
            if (relation || resource > 0) {
                // the quad names its predicate by the property node's id
                TableEntry entry = relation
                        ? explorer.exploreBySubject(ctcIndices.getReasoner().getAllNodeMap().get(resource).getFirstLabel(),
                                sortProperty, false)
                        : explorer.exploreById(resource, sortProperty, false);
                List<Comparable<?>> values = entry.getPropertyToObjectListMap().get(property);
                if (values != null && !values.isEmpty()) {
                    value = values.get(0);
                }
            }
            keyed.add(new Object[]{i, value});
        }
        Comparator<Object> byValue = this::compareValues;
        if (SortDirection.DESCENDING.equals(direction)) {
            byValue = byValue.reversed();
        }
        Comparator<Object> valueOrder = byValue;
        keyed.sort((a, b) -> {
            if (a[1] == null || b[1] == null) {
                return a[1] == null ? (b[1] == null ? 0 : 1) : -1;
            }
            return valueOrder.compare(a[1], b[1]);
        });
        IntArrayList order = new IntArrayList(keyed.size());
        keyed.forEach(k -> order.add((int) k[0]));
        sortedRows = order;
        sortedRole = role;
        sortedProperty = property;
        sortedDirection = direction;
        onAfterSort.run();
        return order;
    }

    /**
     * Values of one kind compare naturally; strings compare by the collation of the store's
     * sorting locale when ranked indices are asked for; values of different kinds compare by their text.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private int compareValues(Object a, Object b) {
        if (useRankedIndices && sortingIndex != null && a instanceof String && b instanceof String) {
            return Collator.getInstance(sortingIndex.getLocale()).compare(a, b);
        }
        if (a.getClass().equals(b.getClass()) && a instanceof Comparable) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    private static Set<String> relationProperties(Set<String> domainProperties, Set<String> rangeProperties,
                                                  Set<String> rdfPropertyProperties) {
        Set<String> properties = new UnifiedSet<>(rdfPropertyProperties);
        properties.addAll(domainProperties);
        properties.addAll(rangeProperties);
        return properties;
    }
}
