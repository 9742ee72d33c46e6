/*
 * Answers one triple-pattern lookup over property index entries and returns the matches as one
 * iterator. open() reads which of subject, predicate and object the pattern binds, fills the
 * subject and object id filters, and picks the unsorted, sorted, endpoint or per-property path.
 * Index entries are gathered lazily through memoized suppliers, one per order (PSO or POS) and
 * direction (non-inverse or inverse). Those suppliers read subjectFilter and objectFilter on their
 * first get, so open() must set the filters before any supplier is read. Subclasses turn the
 * entries into iterators, bind a property to them and merge sorted results.
 */
package de.cybenix.semspect.store.indices.combined;

import com.google.common.base.Suppliers;
import com.google.common.collect.Streams;

import de.cybenix.classhierarchy.ClassHierarchy;
import de.cybenix.classhierarchy.ClassHierarchyMode;
import de.cybenix.classhierarchy.ClassNode;
import de.cybenix.classhierarchy.InverseMode;
import de.cybenix.classhierarchy.PropertyNode;
import de.cybenix.query.iterator.ReachabilityIterator;
import de.cybenix.query.cursor.ConcatCursor;
import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.PairRole;
import de.cybenix.core.index.triples.TripleOrder;
import de.cybenix.index.iter.SizedTripleIterator;
import de.cybenix.util.LongPairs;
import de.cybenix.query.cursor.BufferedCursor;
import de.cybenix.a.k.log.LogContext;
import de.cybenix.relation.Pair2;
import de.cybenix.rdf.PropertyDirection;
import de.cybenix.semspect.store.indices.IndexQueries;
import de.cybenix.semspect.store.indices.ctc.CtcRepresentativeIndex;
import de.cybenix.semspect.store.indices.property.CtcIndices;
import de.cybenix.semspect.store.persistence.ResultStreams;

import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import org.apache.commons.collections4.SetUtils;
import org.jetbrains.annotations.NotNull;
import org.tinylog.Logger;

/**
 * Subclasses supply expandToQueries, bindResult and combineResults; everything else here only
 * selects which IndexQueries to pass them.
 */
public abstract class AbstractPatternQuery<T extends IdTriple> implements IndexSource<T> {

	/**
	 * If true, the Triples will be wrapped in an additional instance of T
	 */
	protected final boolean wrapResults;
	/**
	 * Chooses the hierarchy mode in init() and also decides whether queryBothDirections adds the
	 * flipped direction.
	 */
	protected final boolean includeDescendants;
	/**
	 * When false, queryDirection always wraps results in a ReachabilityIterator, even for the
	 * plain unflipped case.
	 */
	protected final boolean allowDirectResult;
	@Nullable
	protected TripleOrder sortOrder;
	/**
	 * When set, queryForProperty binds results to this id instead of the pattern's predicate.
	 */
	@Nullable
	protected final Long givenNodeId;
	protected final CtcIndices indexStore;
	/**
	 * Taken from indexStore in the constructor; collectForNode reads its incoming and outgoing
	 * pairs of a node.
	 */
	private final CtcRepresentativeIndex pairIndex;
	protected ClassNode subjectNode;
	protected ClassNode objectNode;
	/**
	 * Index ids allowed on the subject side, with null meaning no restriction; open() overwrites
	 * it when the pattern binds a subject.
	 */
	protected Set<Integer> subjectFilter;
	protected Set<Integer> objectFilter;
	protected T pattern;
	protected ClassHierarchy propertyHierarchy;
	protected ClassHierarchyMode hierarchyMode;
	/**
	 * When true, only the PSO lists are used and any non-null sortOrder makes listForOrder and
	 * listForInverseOrder throw.
	 */
	protected final boolean singleOrderOnly;

	/*
	Cached queries on indices
	 */
	protected Supplier<List<IndexQueries>> sortedPDirect;
	protected Supplier<List<IndexQueries>> sortedQDirect;
	protected Supplier<List<IndexQueries>> sortedQInverse;
	protected Supplier<List<IndexQueries>> sortedPInverse;
	/**
	 * Property ids found in the entries of the list chosen for sortOrder; collectPropertyResults
	 * intersects them with the hierarchy's related properties.
	 */
	private final Supplier<Set<Long>> nonInversePropertyIds;
	private final Supplier<Set<Long>> inversePropertyIds;

	//triple pattern property as PropertyNode (if there is any)
	protected PropertyNode property;
	/**
	 * Gives fresh triples that patterns are copied into, so this.pattern itself is never changed.
	 */
	protected Supplier<T> patternFactory;

	/**
	 * @param includeDescendants if true, descendant properties are included and the flipped direction is queried as well
	 */
	protected AbstractPatternQuery(@Nullable Long givenNodeId, CtcIndices indexStore, ClassNode subjectNode, ClassNode objectNode,
								   Set<Integer> subjectFilter, Set<Integer> objectFilter, T pattern,
								   Supplier<T> patternFactory, boolean includeDescendants, @Nullable TripleOrder sortOrder,
								   boolean wrapResults, boolean allowDirectResult, boolean singleOrderOnly) {
		// the suppliers read the fields lazily, so later changes to the filters are taken into account
		sortedPDirect = Suppliers.memoize(() -> this.matchPattern(this.subjectNode, this.objectNode, this.subjectFilter, this.objectFilter, this.pattern, TripleOrder.PSO, PropertyDirection.NON_INVERSE));
		// Same filters as above, but the entries come back in POS order; the INVERSE variants swap
		// subject and object roles in matchPattern.
		sortedQDirect = Suppliers.memoize(() -> this.matchPattern(this.subjectNode, this.objectNode, this.subjectFilter, this.objectFilter, this.pattern, TripleOrder.POS, PropertyDirection.NON_INVERSE));
		sortedQInverse = Suppliers.memoize(() -> this.matchPattern(this.subjectNode, this.objectNode, this.subjectFilter, this.objectFilter, this.pattern, TripleOrder.POS, PropertyDirection.INVERSE));
		sortedPInverse = Suppliers.memoize(() -> this.matchPattern(this.subjectNode, this.objectNode, this.subjectFilter, this.objectFilter, this.pattern, TripleOrder.PSO, PropertyDirection.INVERSE));
		// Passing NON_INVERSE makes expandProperties return the collected ids without any
		// hierarchy expansion.
		nonInversePropertyIds = Suppliers.memoize(() -> expandProperties(listForOrder(this.sortOrder).stream(), InverseMode.NON_INVERSE));
		inversePropertyIds = Suppliers.memoize(() -> expandProperties(listForInverseOrder(this.sortOrder).stream(), InverseMode.NON_INVERSE));
		// The suppliers above are only created here, not run, so they may use fields assigned
		// after them.
		this.pairIndex = indexStore.getBackingStore();
		this.wrapResults = wrapResults;
		this.includeDescendants = includeDescendants;
		this.sortOrder = sortOrder;
		this.givenNodeId = givenNodeId;
		this.indexStore = indexStore;
		this.subjectNode = subjectNode;
		this.objectNode = objectNode;
		this.subjectFilter = subjectFilter;
		this.objectFilter = objectFilter;
		this.pattern = pattern;
		this.allowDirectResult = allowDirectResult;
		this.patternFactory = patternFactory;
		this.singleOrderOnly = singleOrderOnly;
		// Must run last, because it reads indexStore and pattern.
		init();
	}

	/**
	 * Sets up the reasoner-backed property hierarchy, the hierarchy mode and, if the pattern binds
	 * a predicate, its PropertyNode.
	 */
	private void init() {
		propertyHierarchy = this.indexStore.getReasoner();
		if (includeDescendants) {
			hierarchyMode = ClassHierarchyMode.GIVEN_AND_DESCENDANT_NODES;
		} else {
			hierarchyMode = ClassHierarchyMode.ONLY_GIVEN_NODE;
		}
		// A predicate of 0 counts as unbound; property then stays null.
		if (this.pattern.getPredicate() != 0) {
			this.property = propertyHierarchy.getAllNodeMap().get(this.pattern.getPredicate());
		}
	}

	/**
	 * Collects the index entries matching the pattern. With {@link PropertyDirection#INVERSE} the node and id
	 * filters for subject and object are swapped.
	 */
	protected List<IndexQueries> matchPattern(@Nullable ClassNode nodeX, @Nullable ClassNode nodeY,
											  @Nullable Set<Integer> subjectIds, @Nullable Set<Integer> objectIds,
											  T pattern, @Nullable TripleOrder order, PropertyDirection direction) {
		// The pattern string marks bound positions with S, P or O and unbound ones with ?, e.g.
		// "SP?" binds subject and predicate.
		String s = pattern.toPattern();
		if (s.equals("S??") || s.equals("??O")) {
			if (sortOrder != null) {
				throw new IllegalArgumentException("No sorting order supported for pattern: " + s);
			} else {
				// With only an endpoint bound, entries are found by walking that node's neighbours
				// rather than by class nodes.
				return findByEndpoint(pattern, subjectIds, objectIds, s, direction);
			}
		} else if (s.startsWith("SP") || s.endsWith("PO")) {
			// Reached for "SP?", "?PO" and "SPO"; the bound node id drives the search.
			return findByBoundPattern(nodeX, nodeY, subjectIds, objectIds, pattern, order, direction, s);
		} else {
			// Covers "???", "?P?" and "S?O"; an inverse query passes the node pair and filters in
			// swapped order.
			if (direction.equals(PropertyDirection.NON_INVERSE)) {
				return collectByNodes(nodeX, nodeY, subjectIds, objectIds, order);
			} else if (direction.equals(PropertyDirection.INVERSE)) {
				return collectByNodes(nodeY, nodeX, objectIds, subjectIds, order);
			} else {
				throw new IllegalStateException();
			}
		}
	}

	/**
	 * Reads the bound subject (if the pattern starts with "SP") or else the bound object, and
	 * fills a missing id filter from its class node. For INVERSE the role flips and the filters
	 * swap, e.g. "SP?" inverse searches with role OBJECT and the object filter in the subject
	 * slot.
	 */
	@NotNull
	private List<IndexQueries> findByBoundPattern(@Nullable ClassNode nodeX, @Nullable ClassNode nodeY, @Nullable Set<Integer> subjectIds, @Nullable Set<Integer> objectIds,
												  T pattern, @Nullable TripleOrder order, PropertyDirection direction, String s) {
		long id;
		PairRole role;
		if (s.startsWith("SP")) {
			id = pattern.getSubject();
			role = PairRole.SUBJECT;
		} else {
			id = pattern.getObject();
			role = PairRole.OBJECT;
		}
		if (subjectIds == null && nodeX != null) {
			subjectIds = indexStore.getIndicesIDManager().indexesOfNodeObject(nodeX);
		}
		if (objectIds == null && nodeY != null) {
			objectIds = indexStore.getIndicesIDManager().indexesOfNodeObject(nodeY);
		}
		if (direction.equals(PropertyDirection.INVERSE)) {
			return collectForNode(id, role.equals(PairRole.SUBJECT) ? PairRole.OBJECT : PairRole.SUBJECT, direction, objectIds, subjectIds, order);
		} else {
			return collectForNode(id, role, direction, subjectIds, objectIds, order);
		}
	}

	/**
	 * Collects index entries adjacent to the single bound node. "??O" non-inverse and "S??"
	 * inverse both walk predecessors and read POS entries, keeping one only if its row count is in
	 * subjectIds; the other two cases walk successors, read PSO entries and test the column count
	 * against objectIds. Ids with no entry are skipped.
	 */
	private List<IndexQueries> findByEndpoint(T pattern, Set<Integer> subjectIds, Set<Integer> objectIds, String s, PropertyDirection direction) {
		long nodeId;
		if (s.equals("S??")) {
			nodeId = pattern.getSubject();
		} else {
			nodeId = pattern.getObject();
		}
		ObjectArrayList<IndexQueries> list = new ObjectArrayList<>();
		if ((s.equals("S??") && direction.equals(PropertyDirection.INVERSE)) || (s.equals("??O") && direction.equals(PropertyDirection.NON_INVERSE))) {
			TripleOrder order = TripleOrder.POS;
			indexStore.getIndicesIDManager().forEachPredecessor(nodeId, id -> {
				IndexQueries entry = indexStore.getIndexEntry(order, id);
				if (entry != null && (subjectIds == null || subjectIds.contains(entry.getRowCount()))) {
					list.add(entry);
				}
			});
		} else {
			TripleOrder order = TripleOrder.PSO;
			indexStore.getIndicesIDManager().forEachSuccessor(nodeId, id -> {
				IndexQueries entry = indexStore.getIndexEntry(order, id);
				if (entry != null && (objectIds == null || objectIds.contains(entry.getColCount()))) {
					list.add(entry);
				}
			});
		}
		return list;
	}

	/**
	 * Turns a bound node into the index entries for each pair it takes part in. The node's
	 * representative is checked first: if the filter for its own side excludes it, the result is
	 * empty at once.
	 */
	private List<IndexQueries> collectForNode(long pid, PairRole nodeRole, PropertyDirection direction, Set<Integer> otherNodeFilter, Set<Integer> customIdFilter, TripleOrder order) {
		long nid = indexStore.getObjectIndex().getRepresentative(pid);
		if ((nodeRole.equals(PairRole.SUBJECT) && otherNodeFilter != null && !otherNodeFilter.contains((int) nid))
				|| (nodeRole.equals(PairRole.OBJECT) && customIdFilter != null && !customIdFilter.contains((int) nid))) {
			return Collections.emptyList();
		}
		long predicateFilter = -1;
		if (this.pattern.getPredicate() > 0) {
			predicateFilter = this.pattern.getPredicate();
		}
		ObjectArrayList<IndexQueries> list = new ObjectArrayList<>();
		// As object, each incoming pair is packed with the other node in the high half and this
		// node in the low half; as subject, this node goes high. For example, representative 7
		// with neighbour 3 yields pack(3, 7) here and pack(7, 3) below.
		if (nodeRole.equals(PairRole.OBJECT)) {
			pairIndex.incomingPairs(pid).forEach(pid1 -> {
				long nid1 = pid1.firstInt();
				long nid2 = pid1.secondInt();
				long npId = LongPairs.pack(nid2, nid);
				IndexQueries entry = indexStore.getIndexEntry(order, npId);
				if (entry != null) {
					// Only the neighbour is tested here, since the node itself already passed the
					// check at the top.
					if (otherNodeFilter == null || otherNodeFilter.contains((int) nid2)) {
						list.add(entry);
					}
				}
			});
		} else {
			pairIndex.outgoingPairs(pid).forEach(pid1 -> {
				long nid1 = pid1.firstInt();
				long nid2 = pid1.secondInt();
				long npId = LongPairs.pack(nid, nid2);
				IndexQueries entry = indexStore.getIndexEntry(order, npId);
				if (entry != null) {
					if (customIdFilter == null || customIdFilter.contains((int) nid2)) {
						list.add(entry);
					}
				}
			});
		}
		return list;
	}

	/**
	 * Maps PSO to POS and back; null stays null and any other order throws.
	 */
	@Nullable
	private TripleOrder opposingOrder(@Nullable TripleOrder order) {
		if (order == null) {
			return null;
		} else {
			if (order.equals(TripleOrder.PSO)) {
				return TripleOrder.POS;
			}
			if (order.equals(TripleOrder.POS)) {
				return TripleOrder.PSO;
			}
			throw new IllegalStateException("No opposing sorting order exists for provided order: " + order);
		}
	}

	/**
	 * Finds entries from class nodes: both nodes give the pairs between their first ids, one node
	 * gives its successor or predecessor keys, and no node scans every PSO entry. Packed ids are
	 * then filtered by their halves and looked up in the given order, with missing entries
	 * dropped.
	 */
	private List<IndexQueries> collectByNodes(@Nullable ClassNode indexNodeX, @Nullable ClassNode indexNodeY,
											  @Nullable Set<Integer> filterX, @Nullable Set<Integer> filterY,
											  @Nullable TripleOrder order) {
		Stream<Long> stream;
		if (indexNodeX != null && indexNodeY != null) {
			stream = Streams.stream(indexStore.getIndicesIDManager().pairsBetween(indexNodeX.getIds().iterator().next(), indexNodeY.getIds().iterator().next(), de.cybenix.rdf.InverseMode.NON_INVERSE_ONLY))
					.map(pair -> LongPairs.pack(pair.getFirst(), pair.getSecond()));
		} else if (indexNodeX != null && indexNodeY == null) {
			stream = indexStore.getIndicesIDManager().successorKeys(indexNodeX);
		} else if (indexNodeX == null && indexNodeY != null) {
			stream = indexStore.getIndicesIDManager().predecessorKeys(indexNodeY);
		} else {
			// The full scan tests row and column counts directly, so it never goes through
			// matchesNodePair.
			ObjectArrayList<IndexQueries> list = new ObjectArrayList<>(indexStore.getPsoIndexMap().keySet().size());
			indexStore.getPsoIndexMap().values().stream().filter(e -> matchesEdge(e, filterX, filterY)).forEach(list::add);
			return list;
		}
		LongArrayList idList = stream.filter(pid -> matchesNodePair(pid, filterX, filterY)).collect(Collectors.toCollection(LongArrayList::new));
		ObjectArrayList<IndexQueries> collect = new ObjectArrayList<>(idList.size());
		idList.longStream().mapToObj(id -> indexStore.getIndexEntry(order, id)).filter(Objects::nonNull).forEach(collect::add);
		return collect;
	}

	/**
	 * The high 32 bits hold the subject-side index and the low 32 bits the object side; e.g.
	 * pack(3, 7) passes only if 3 is in subjectFilter and 7 in objectFilter. Math.toIntExact
	 * throws if a half does not fit in an int.
	 */
	private boolean matchesNodePair(long id, @Nullable Set<Integer> subjectFilter, @Nullable Set<Integer> objectFilter) {
		return (subjectFilter == null || subjectFilter.contains(Math.toIntExact(LongPairs.high32(id))))
				&& (objectFilter == null || objectFilter.contains(Math.toIntExact(LongPairs.low32(id))));
	}

	/**
	 * Treats an entry's row count as its subject-side index and its column count as its
	 * object-side index.
	 */
	private boolean matchesEdge(IndexQueries e, @Nullable Set<Integer> subjectFilter, @Nullable Set<Integer> objectFilter) {
		return (subjectFilter == null || subjectFilter.contains(Math.toIntExact(e.getRowCount())))
				&& (objectFilter == null || objectFilter.contains(Math.toIntExact(e.getColCount())));
	}

	private boolean matchesItem(Pair2 p, @Nullable Set<Integer> subjectFilter, @Nullable Set<Integer> objectFilter) {
		return subjectFilter == null || subjectFilter.contains(Math.toIntExact(p.getFirst()))
				&& (objectFilter == null || objectFilter.contains(Math.toIntExact(p.getSecond())));
	}

	/**
	 * Entry point: fills the id filters from the bound subject and object before any cached list
	 * is read, then dispatches on the pattern shape. The default branch covers every shape that
	 * binds the predicate.
	 */
	@Override
	public SizedTripleIterator<T> open() {
		String s = pattern.toPattern();
		if (s.contains("S")) {
			// Set here, not in the constructor, so the memoized suppliers pick it up on their
			// first get.
			subjectFilter = indexStore.getIndicesIDManager().nodeIndexes(pattern.getSubject());
		}
		if (s.contains("O")) {
			objectFilter = indexStore.getIndicesIDManager().nodeIndexes(pattern.getObject());
		}
		switch (s) {
			case "???" -> {
				if (sortOrder != null) {
					return querySorted();
				} else {
					return queryBothDirections();
				}
			}
			case "S?O" -> {
				throw new IllegalStateException("S?O query pattern not supported.");
			}
			case "S??", "??O" -> {
				if (sortOrder != null) {
					throw new IllegalStateException("Sorting order not supported for given query pattern: " + s);
				}
				return queryBothDirections();
			}
			default -> {
				return queryForProperty(property);
			}
		}
	}

	/**
	 * For an unbound pattern with an order: collects property ids from both direction lists, adds
	 * inverse and ancestor properties, and queries each one separately so combineResults can merge
	 * the bound, ordered results.
	 */
	private SizedTripleIterator<T> querySorted() {
		Set<Long> propertyIds = closeOverHierarchy(Stream.concat(sortedPDirect.get().stream(), sortedPInverse.get().stream()));
		List<SizedTripleIterator<T>> streams = new ArrayList<>();
		for (Long propertyId : propertyIds) {
			PropertyNode property = propertyHierarchy.getAllNodeMap().get(propertyId);
			streams.add(bindResult(queryForProperty(propertyHierarchy.getAllNodeMap().get(propertyId)), propertyId, property));
		}
		return combineResults(streams);
	}

	/**
	 * Collects the property IDs from the stream; for the inverse modes they are expanded with
	 * ClassHierarchy.getRelatedNodesForAll using the given mode.
	 */
	private Set<Long> expandProperties(Stream<IndexQueries> stream, InverseMode mode) {
		Set<Long> ids = indexStore.collectIdsFromStream(stream);
		if (mode.equals(InverseMode.INVERSE) || mode.equals(InverseMode.INVERSE_AND_NON_INVERSE)) {
			return propertyHierarchy.getRelatedNodesForAll(ids, ClassHierarchyMode.ONLY_GIVEN_NODE, mode);
		} else {
			return ids;
		}
	}

	/**
	 * Collects ids from stream and expands the ids to ancestors.
	 */
	private Set<Long> closeOverHierarchy(Stream<IndexQueries> stream) {
		InverseMode mode = InverseMode.INVERSE_AND_NON_INVERSE;
		Set<Long> ids = expandProperties(stream, mode);
		return propertyHierarchy.expandToAncestors(ids.stream(), mode).collect(Collectors.toSet());
	}

	/**
	 * Picks the non-inverse entry list. Without an order, a pattern that starts with a bound
	 * subject reads PSO, anything else reads POS; an explicit order picks its list directly.
	 */
	private List<IndexQueries> listForOrder(TripleOrder order) {
		if (singleOrderOnly) {
			if (order == null) {
				return sortedPDirect.get();
			} else {
				throw new IllegalStateException("Sorting order must not be set if only one indices sorting order should be deployed.");
			}
		} else {
			if (order == null) {
				if (this.pattern.toPattern().startsWith("S")) {
					return sortedPDirect.get();
				} else {
					return sortedQDirect.get();
				}
			} else if (order.equals(TripleOrder.PSO)) {
				return sortedPDirect.get();
			} else if (order.equals(TripleOrder.POS)) {
				return sortedQDirect.get();
			} else {
				throw new IllegalStateException();
			}
		}
	}

	/**
	 * Picks the inverse entry list with subject and object swapped, so a requested POS order reads
	 * the PSO inverse list and PSO reads POS. With no order, a bound subject reads POS, the mirror
	 * of listForOrder.
	 */
	private List<IndexQueries> listForInverseOrder(TripleOrder order) {
		if (singleOrderOnly) {
			if (order == null) {
				return sortedPInverse.get();
			} else {
				throw new IllegalStateException("Sorting order must not be set if only one indices sorting order should be deployed.");
			}
		} else {
			if (order == null) {
				if (this.pattern.toPattern().startsWith("S")) {
					return sortedQInverse.get();
				} else {
					return sortedPInverse.get();
				}
			} else if (order.equals(TripleOrder.POS)) {
				return sortedPInverse.get();
			} else if (order.equals(TripleOrder.PSO)) {
				return sortedQInverse.get();
			} else {
				throw new IllegalStateException();
			}
		}
	}

	/**
	 * Builds results for one property and binds them to an id: givenNodeId first, else the
	 * pattern's predicate, else nothing is bound. Sorted output goes through combineResults and,
	 * if wrapResults, a BufferedCursor; unsorted output is simply concatenated.
	 */
	private SizedTripleIterator<T> queryForProperty(PropertyNode queryProperty) {
		List<SizedTripleIterator<T>> streams = collectPropertyResults(queryProperty);
		Long propertyId;
		if (this.givenNodeId != null) {
			propertyId = this.givenNodeId;
		} else if (pattern.getPredicate() != 0) {
			propertyId = pattern.getPredicate();
		} else {
			propertyId = null;
		}
		if (propertyId != null) {
			PropertyNode finalQueryProperty = queryProperty;
			streams = streams.stream().map(j -> bindResult(j, propertyId, finalQueryProperty)).collect(Collectors.toList());
		}
		SizedTripleIterator<T> result;
		if (sortOrder != null) {
			result = combineResults(streams);
			if (wrapResults) {
				result = new BufferedCursor<>(result, patternFactory);
			}
		} else {
			result = new ConcatCursor<>(streams);
		}
		return result;
	}

	/**
	 * Gathers iterators for every property related to the query property under hierarchyMode,
	 * first in the normal direction and then flipped. Each pass is limited to properties that
	 * actually occur in the chosen entry lists.
	 */
	private List<SizedTripleIterator<T>> collectPropertyResults(PropertyNode queryProperty) {

		List<SizedTripleIterator<T>> streams = new ArrayList<>();

		Set<Long> nonInverseProperties = SetUtils.intersection(propertyHierarchy.getRelatedNodes(queryProperty, this.hierarchyMode, InverseMode.NON_INVERSE), this.nonInversePropertyIds.get());

		for (Long propertyId : nonInverseProperties) {
			PropertyNode propertyNode = propertyHierarchy.getAllNodeMap().get(propertyId);
			LogContext.current().log("Non inverse");
			LogContext.current().log(propertyNode);
			LogContext.current().log("Property Role: " + propertyNode.getType());
			// properties that are themselves inverse are skipped
			if (propertyNode.getType().equals(PropertyDirection.INVERSE)) {
				continue;
			}
			boolean subjectObjectFlipped = false;
			List<SizedTripleIterator<T>> list = expandForProperty(listForOrder(sortOrder), propertyNode, sortOrder, subjectObjectFlipped);
			if (Logger.isTraceEnabled()) {
				ResultStreams.streamStatements(new ConcatCursor<>(list), propertyHierarchy, indexStore.getDictionary()).forEach(Logger::trace);
				list = expandForProperty(listForOrder(sortOrder), propertyNode, sortOrder, subjectObjectFlipped);
				LogContext.current().log("---");
			}
			streams.addAll(list);
		}

		Set<Long> inverseProperties = SetUtils.intersection(propertyHierarchy.getRelatedNodes(queryProperty, this.hierarchyMode, InverseMode.INVERSE), this.inversePropertyIds.get());
		for (Long propertyId : inverseProperties) {
			PropertyNode propertyNode = propertyHierarchy.getAllNodeMap().get(propertyId);
			LogContext.current().log("inverse");
			LogContext.current().log(propertyNode);
			LogContext.current().log("role: " + propertyNode.getType());
			// Same skip as above; the remaining properties are queried with subject and object
			// flipped against the inverse list.
			if (propertyNode.getType().equals(PropertyDirection.INVERSE)) {
				continue;
			}
			boolean subjectObjectFlipped = true;
			List<SizedTripleIterator<T>> list = expandForProperty(listForInverseOrder(sortOrder), propertyNode, sortOrder, subjectObjectFlipped);
			if (Logger.isTraceEnabled()) {
				ResultStreams.streamStatements(new ConcatCursor<>(list), propertyHierarchy, indexStore.getDictionary()).forEach(Logger::trace);
				list = expandForProperty(listForInverseOrder(sortOrder), propertyNode, sortOrder, subjectObjectFlipped);
				LogContext.current().log("---");
			}
			streams.addAll(list);
		}

		return streams;
	}

	/**
	 * The unsorted path: the normal direction always, plus the flipped direction when descendants
	 * are included.
	 */
	private SizedTripleIterator<T> queryBothDirections() {
		if (sortOrder != null) {
			throw new IllegalArgumentException("No sorting order supported for empty triple patterns.");
		}
		List<SizedTripleIterator<T>> iterators = new ArrayList<>();
		iterators.add(queryDirection(false));
		if (includeDescendants) {
			iterators.add(queryDirection(true));
		}
		return new ConcatCursor<>(iterators);
	}

	/**
	 * Queries one direction with a copy of the pattern, swapping subject and object when flipped.
	 * The flip is carried by the swapped pattern, the inverse list and the iterator flag, so
	 * expandToQueries gets false here.
	 */
	protected SizedTripleIterator<T> queryDirection(boolean subjectObjectFlipped) {
		List<IndexQueries> propertyPatternEntries;
		IdTriple subjectPattern = patternFactory.get();
		subjectPattern.copyFrom(this.pattern);
		if (subjectObjectFlipped) {
			subjectPattern.setSubject(pattern.getObject());
			subjectPattern.setObject(pattern.getSubject());
		}
		if (subjectObjectFlipped) {
			propertyPatternEntries = listForInverseOrder(sortOrder);
		} else {
			propertyPatternEntries = listForOrder(sortOrder);
		}
		List<SizedTripleIterator<T>> streams = expandToQueries(propertyPatternEntries, (T) subjectPattern, sortOrder, false);
		SizedTripleIterator<T> queryIterator;
		// Only an unflipped, descendant-free query that allows direct results and has no property
		// skips the reachability step.
		if (subjectObjectFlipped || includeDescendants || !allowDirectResult || property != null) {
			queryIterator = new ReachabilityIterator<>(new ConcatCursor<>(streams), propertyHierarchy, subjectObjectFlipped, allowDirectResult, includeDescendants, patternFactory);
		} else {
			queryIterator = new ConcatCursor<>(streams);
		}
		return queryIterator;
	}

	/**
	 * Copies the pattern with its predicate replaced by the given property id, then lets the
	 * subclass expand it over the given entries.
	 */
	private List<SizedTripleIterator<T>> expandForProperty(List<IndexQueries> propertyPatternEntries, PropertyNode propertyNode, TripleOrder order, boolean subjectObjectFlipped) {
		Long predicate = propertyNode.getId();
		IdTriple newPattern = patternFactory.get();
		newPattern.copyFrom(this.pattern);
		newPattern.setPredicate(predicate);
		return expandToQueries(propertyPatternEntries, (T) newPattern, order, subjectObjectFlipped);
	}

	/**
	 * Turns index entries into iterators for one pattern, order and flip flag.
	 */
	protected abstract List<SizedTripleIterator<T>> expandToQueries(List<IndexQueries> propertyPatternEntries, T subjectPattern, TripleOrder order, boolean subjectObjectFlipped);

	/**
	 * Attaches a property id and node to each result of an iterator.
	 */
	protected abstract SizedTripleIterator<T> bindResult(SizedTripleIterator<T> iterator, Long boundPropertyId, PropertyNode boundProperty);

	/**
	 * Used only when a sort order is set, to merge per-property iterators into one.
	 */
	protected abstract SizedTripleIterator<T> combineResults(List<SizedTripleIterator<T>> iterators);
}
