/*
 * Answers how the instances of two terms, start and end, are connected through properties stored
 * in CtcIndices. Each public query resolves the IRIs to dictionary ids in the OBJECT role, opens a
 * path iterator or delegates to an ExplorationQuery, and filters the quads by optional left and
 * right contexts and an optional predicate. The results are reduced to id sets, a NeighbourIndex
 * adjacency or a pair of counts. Context sizes, or class hierarchy node sizes when a context is
 * null, give estimates used to pre-size the result sets. Every collaborator is taken from the one
 * CtcIndices in the constructor and never replaced.
 */
package de.cybenix.semspect.store.query.connection;

import com.google.common.collect.Streams;

import de.cybenix.bitmap.quad.OrderedQuad;
import de.cybenix.bitmap.quad.PositionedQuad;
import de.cybenix.index.iter.SizedTripleIterator;
import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.PairRole;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.hierarchy.AbstractHierarchy;
import de.cybenix.query.iterator.PathCopyIterator;
import de.cybenix.dictionary.build.CompactDictionary;
import de.cybenix.classhierarchy.ClassHierarchy;
import de.cybenix.classhierarchy.PropertyNode;
import de.cybenix.util.CollectionFactory;
import de.cybenix.sharded.ShardedLongSet;
import de.cybenix.filter.EndpointExtractor;
import de.cybenix.a.k.iterator.PositionedFilterIterator;
import de.cybenix.semspect.store.persistence.TripleSets;
import de.cybenix.semspect.store.report.model.EdgeDirection;
import de.cybenix.semspect.store.exploration.traversal.Direction;
import de.cybenix.semspect.store.exploration.adjacency.ExplorationOptions;
import de.cybenix.semspect.store.exploration.adjacency.NeighbourIndex;
import de.cybenix.semspect.store.indices.property.CtcIndices;
import de.cybenix.semspect.store.indices.combined.HandleIndexBuilder;
import de.cybenix.semspect.store.indices.ctc.CtcRepresentativeIndex;
import de.cybenix.semspect.store.pairs.TripleIdCollector;
import de.cybenix.semspect.store.query.ConjunctivePredecessorCountFilter;

import java.util.Iterator;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.eclipse.rdf4j.model.IRI;

public class ConnectionFinder {

	/**
	 * Negative sentinel, so it cannot equal an id that findConnectedIds keeps from the index,
	 * because only ids above zero are kept.
	 */
	public static final long NONE_ID = -1;
	private final CtcIndices indexAccess;

	private final AbstractHierarchy classHierarchy;
	private final CtcRepresentativeIndex ctcRepresentativeIndex;
	private final CompactDictionary dictionary;
	private final ExplorationQuery iteratorFactory;
	private final ClassHierarchy propertyHierarchy;

	/**
	 * All collaborators come from indexAccess; getContext must return an AbstractHierarchy, or the
	 * cast throws ClassCastException here.
	 */
	public ConnectionFinder(CtcIndices indexAccess, Supplier<ExplorationMode> explorationViewFactory) {
		this.indexAccess = indexAccess;
		this.dictionary = indexAccess.getDictionary();
		this.classHierarchy = (AbstractHierarchy) indexAccess.getContext();
		this.ctcRepresentativeIndex = indexAccess.getBackingStore();
		this.iteratorFactory = new ExplorationQuery(indexAccess, explorationViewFactory);
		this.propertyHierarchy = indexAccess.getReasoner();
	}

	/**
	 * Queries by scope, start and pattern with no fourth argument, then hands the triples to
	 * TripleSets.filterTriples together with left and role.
	 */
	public SizedTripleIterator<IdTriple> matchIterator(Set<Long> left, TripleRole role, long scopeId, long start, IdTriple pattern) {
		return TripleSets.filterTriples(left, role, indexAccess.queryByIds(scopeId, start, pattern, null));
	}

	/**
	 * Builds an adjacency between start and end: a forward pass adds OUT entries and, for
	 * alternatives only, a reverse pass adds IN entries. Contexts restrict both the index build
	 * and the quad filter.
	 */
	public ExplorationOptions explore(IRI start, IRI end, PairRole knownRole,
									  @Nullable Set<Long> leftContext, @Nullable Set<Long> rightContext, Long call, boolean alternatives,
									  @Nullable Predicate<PositionedQuad> filter, boolean considerSuper) {

		long beginId = dictionary.getId(start.toString(), TripleRole.OBJECT);
		long endId = dictionary.getId(end.toString(), TripleRole.OBJECT);
		// The direction comes from alternatives first and then the role; for example, alternatives
		// false with role OBJECT gives IN, and alternatives true gives BIDIRECTIONAL whatever the
		// role.
		final Direction direction = alternatives ? Direction.BIDIRECTIONAL : knownRole.equals(PairRole.SUBJECT) ? Direction.OUT : Direction.IN;

		ConnectionCounts connector = computeSizes(start, end, leftContext, rightContext, knownRole);

		// subjectCount follows the role: with knownRole OBJECT, a left context of 10 and a right
		// context of 50, computeSizes swaps the sides and passes 50.
		NeighbourIndex adjacency = new NeighbourIndex(direction, connector.subjectCount);

		// They stay null when a context is null or too large, and null then reaches
		// setIncludedTypes and setExcludedTypes unchanged.
		Set<Integer> left = null;
		Set<Integer> right = null;

		// only contexts below this size are translated into index ids
		if (leftContext != null && leftContext.size() < 3_000_000) {
			// A context of 3,000,000 or more stays null here, so the builder gets no type
			// restriction on that side. The PositionedFilterIterator still receives the full
			// contexts.
			left = indexAccess.getIndicesIDManager().indexesOfNodes(leftContext.stream());
		}
		// The same threshold applies on the right, so a large right context gives the builder no
		// excluded types.
		if (rightContext != null && rightContext.size() < 3_000_000) {
			right = indexAccess.getIndicesIDManager().indexesOfNodes(rightContext.stream());
		}

		// Only the second slot carries the property id; the same boundary shape is used in
		// findConnectedIds and collectIds.
		OrderedQuad boundary = new OrderedQuad(0, call, 0, 0);
		SizedTripleIterator<PositionedQuad> forwardConnections;
		// The forward index runs from beginId to endId, with left context types included and right
		// context types excluded, in strict mode.
		forwardConnections = new HandleIndexBuilder(boundary, false, indexAccess, considerSuper)
				.setBoundIds(beginId, endId)
				.setIncludedTypes(left)
				.setExcludedTypes(right)
				.setDirection(null, true)
				.setStrict(true)
				.openIndex()
				.open();
		// A quad whose fourth element is above zero adds an edge to that partner with the full
		// long position; otherwise only a node is added, at the position narrowed to int.
		new PositionedFilterIterator(leftContext, rightContext, forwardConnections, filter).forEachRemaining((quad) -> {
			int position = (int) quad.getPosition();
			long partner = quad.getFourth();
			boolean isExcluded = isExcluded(leftContext, rightContext, quad);
			if (partner > 0) {
				adjacency.addEdge(partner, quad.getPosition(), EdgeDirection.OUT, isExcluded);
			} else {
				adjacency.addNode(position, EdgeDirection.OUT, isExcluded);
			}
		});

		// the reverse direction is only explored for alternatives
		if (alternatives) {
			// The ids and the contexts are swapped: right becomes the included types and left the
			// excluded ones, so the same index search runs from end to start.
			SizedTripleIterator<PositionedQuad> reverseConnections = new HandleIndexBuilder(boundary, false, indexAccess, considerSuper)
					.setBoundIds(endId, beginId).setIncludedTypes(right).setExcludedTypes(left)
					.setDirection(null, true)
					.setStrict(true)
					.openIndex()
					.open();

			// The contexts are passed swapped here as well, to match the reversed search.
			PositionedFilterIterator filterIterator = new PositionedFilterIterator(rightContext, leftContext, reverseConnections, filter);
			// Only the reverse pass wraps the filtered quads in a PathCopyIterator before they are
			// added.
			Iterator<PositionedQuad> edgeIterator = new PathCopyIterator(filterIterator);
			edgeIterator.forEachRemaining((edge) -> {
				long origin = edge.getFourth();
				boolean isExcluded = isExcluded(rightContext, leftContext, edge);
				if (origin > 0) {
					adjacency.addEdge(origin, edge.getPosition(), EdgeDirection.IN, isExcluded);
				} else {
					adjacency.addNode((int) edge.getPosition(), EdgeDirection.IN, isExcluded);
				}
			});
		}

		// The offered connections are the key set of the adjacency's edge map, returned with
		// start, end, the chosen direction and call.
		return new ExplorationOptions(start, end, direction, call, adjacency.getEdges().keySet(), adjacency);
	}

	/**
	 * Looks up the stored path for the quad's position, and only the first non-null context
	 * decides. If leftContext is set, the quad is excluded when the path subject is missing from
	 * it; otherwise rightContext is checked against the path object; with both null nothing is
	 * excluded. For example, leftContext {5} and path subject 7 give true, and rightContext is
	 * ignored.
	 */
	private boolean isExcluded(@Nullable Set<Long> leftContext, @Nullable Set<Long> rightContext, PositionedQuad quad) {
		OrderedQuad pathForPosition = indexAccess.getPathForPosition(quad.getPosition());
		PropertyNode propertyNode = propertyHierarchy.getAllNodeMap().get(pathForPosition.getPredicate());
		boolean isExcluded;
		if (leftContext != null) {
			isExcluded = !leftContext.contains(pathForPosition.getSubject());
		} else if (rightContext != null) {
			isExcluded = !rightContext.contains(pathForPosition.getObject());
		} else {
			isExcluded = false;
		}
		return isExcluded;
	}


	/**
	 * Both IRIs are resolved in the OBJECT role before delegating.
	 */
	public <T> int estimateCount(IRI start, IRI end, @Nullable Set<T> left, @Nullable Set<T> right) {
		return estimateCountById(dictionary.getId(start.toString(), TripleRole.OBJECT), dictionary.getId(end.toString(), TripleRole.OBJECT), left, right);
	}

	/**
	 * Takes the smaller side; a null context falls back to the hierarchy node size of its id. For
	 * example, left of size 3 and right null with a node size of 100 give 3. Only sizes are read,
	 * so the element type does not matter.
	 */
	public <T> int estimateCountById(long startId, long endId, @Nullable Set<T> left, @Nullable Set<T> right) {
		int leftCount = left != null ? left.size() : classHierarchy.getNodeById(startId).size();
		int rightCount = right != null ? right.size() : classHierarchy.getNodeById(endId).size();
		return Math.min(leftCount, rightCount);
	}

	public Set<Long> findConnectedIds(IRI start, IRI end, @Nullable Set<Long> leftContext, @Nullable Set<Long> rightContext, long call) {
		long beginId = dictionary.getId(start.toString(), TripleRole.OBJECT);
		long endId = dictionary.getId(end.toString(), TripleRole.OBJECT);
		// False only when the call's term is the top property IRI.
		boolean materialize = isExpandable(call);
		OrderedQuad boundary = new OrderedQuad(0, call, 0, 0);
		SizedTripleIterator<PositionedQuad> pathIterator = indexAccess.queryPaths(beginId, endId, boundary, null, materialize);
		PositionedFilterIterator filteredIterator = new PositionedFilterIterator(leftContext, rightContext, pathIterator);
		int count = estimateCountById(beginId, endId, leftContext, rightContext);
		Set<Long> connected = CollectionFactory.newCompactLongSet(count);
		// A fourth element of zero or less means no partner id, so it is skipped.
		filteredIterator.forEachRemaining(q -> {
			 long id = q.getFourth();
			 if (id > 0) {
				 connected.add(id);
			 }
		});
		// the NONE_ID marker is always part of the result
		connected.add(NONE_ID);
		return connected;
	}

	/**
	 * The call id is decoded in the OBJECT role before the comparison.
	 */
	private boolean isExpandable(long call) {
		return !iteratorFactory.isTopPropertyIri(dictionary.getTerm(call, TripleRole.OBJECT).toString());
	}

	private Iterator<IdTriple> openIterator(IRI start, IRI end, @Nullable Set<Long> left, @Nullable Set<Long> right, @Nonnull PairRole knownRole, long call, boolean alternatives, boolean considerSuper) {
		return this.iteratorFactory.queryProperties(start, end, left, right, knownRole, call, alternatives, considerSuper);
	}

	/**
	 * Delegates to queryPropertyPaths with every argument passed through in order.
	 */
	public Iterator<PositionedQuad> iterateConnections(IRI start, IRI end, @Nullable Set<Long> left, @Nullable Set<Long> right, @Nonnull PairRole role, long call, boolean alternatives, boolean considerSuper, @Nullable Predicate<PositionedQuad> filter) {
		return iteratorFactory.queryPropertyPaths(start, end, left, right, role, call, alternatives, considerSuper, filter);
	}

	/**
	 * Runs the same path query as findConnectedIds, but collects the endpoint that the role
	 * selects instead of the fourth element. It does not drop ids of zero or less and adds no
	 * NONE_ID.
	 */
	public Set<Long> collectIds(IRI start, IRI end, @Nullable Set<Long> left, @Nullable Set<Long> right, @Nonnull PairRole role, long call, @Nullable Predicate<PositionedQuad> filter) {
		long beginId = dictionary.getId(start.toString(), TripleRole.OBJECT);
		long endId = dictionary.getId(end.toString(), TripleRole.OBJECT);
		boolean materialize = isExpandable(call);
		OrderedQuad boundary = new OrderedQuad(0, call, 0, 0);
		SizedTripleIterator<PositionedQuad> pathIterator = indexAccess.queryPaths(beginId, endId, boundary, null, materialize);
		PositionedFilterIterator filteredIterator = new PositionedFilterIterator(left, right, pathIterator, filter);
		int expectedCount = estimateCountById(beginId, endId, left, right);
		Stream<PositionedQuad> stream = Streams.stream(filteredIterator);
		// The filter already went to PositionedFilterIterator; a non-null filter is applied once
		// more on the stream.
		if (filter != null) {
			stream = stream.filter(filter);
		}
		return stream
				.map(new EndpointExtractor<PositionedQuad>(role))
				.collect(Collectors.toCollection(
						() -> (Set<Long>) CollectionFactory.newCompactLongSet(expectedCount)));
	}

	/**
	 * Orders the two side sizes by kind. For example, kind SUBJECT with left 4 and right 9 gives
	 * subject 4 and object 9; any other kind gives subject 9 and object 4.
	 */
	public ConnectionCounts computeSizes(IRI start, IRI end, Set<Long> left, Set<Long> right, PairRole kind) {
		ConnectionCounts result;
		long startId = dictionary.getId(start.toString(), TripleRole.OBJECT);
		long endId = dictionary.getId(end.toString(), TripleRole.OBJECT);
		int leftSize = left != null ? left.size() : classHierarchy.getNodeById(startId).size();
		int rightSize = right != null ? right.size() : classHierarchy.getNodeById(endId).size();
		if (kind.equals(PairRole.SUBJECT)) {
			result = new ConnectionCounts(leftSize, rightSize);
		} else {
			result = new ConnectionCounts(rightSize, leftSize);
		}
		return result;
	}

	public Set<Long> collectByPredicate(IRI start, IRI end, Set<Long> left, Set<Long> right, String predicate, boolean considerSuper, PairRole kind, @Nullable Predicate<PositionedQuad> filter, @Nullable ConjunctivePredecessorCountFilter extraFilter) {
		// The predicate string is resolved in the PREDICATE role and serves as the call id.
		Iterator<PositionedQuad> iterator = iterateConnections(start, end, left, right, kind, dictionary.getId(predicate, TripleRole.PREDICATE), considerSuper, false, filter);
		int expectedCount = estimateCountById(dictionary.getId(start.toString(), TripleRole.OBJECT), dictionary.getId(end.toString(), TripleRole.OBJECT), left, right);
		// Without extraFilter the endpoints are collected directly; with it, TripleIdCollector
		// builds the distinct set and applies that filter.
		if (extraFilter == null) {
			return Streams.stream(iterator)
					.map(new EndpointExtractor<PositionedQuad>(kind))
					.collect(Collectors.toCollection(() -> {
						return (Set<Long>) CollectionFactory.newCompactLongSet(expectedCount);
					}));
		}
		return new TripleIdCollector(kind, iterator, expectedCount, extraFilter).collectDistinct();
	}

	/**
	 * Collects the subject of each triple when kind is SUBJECT, and otherwise the object, into a
	 * set pre-sized from estimateCountById.
	 */
	public Set<Long> collectNeighbors(IRI start, IRI end, @Nullable Set<Long> left, @Nullable Set<Long> right, long call, PairRole kind, boolean considerSuper) {
		long startId = dictionary.getId(start.toString(), TripleRole.OBJECT);
		long endId = dictionary.getId(end.toString(), TripleRole.OBJECT);
		int expectedSize = estimateCountById(startId, endId, left, right);
		final ShardedLongSet neighbors = CollectionFactory.newCompactLongSet(expectedSize);
		final Iterator<IdTriple> iterator = openIterator(start, end, left, right, kind, call, considerSuper, false);
		iterator.forEachRemaining(triple -> {
			if (kind.equals(PairRole.SUBJECT)) {
				neighbors.add(triple.getSubject());
			} else {
				neighbors.add(triple.getObject());
			}
		});
		return neighbors;
	}

	public CtcIndices getIndexAccess() {
		return indexAccess;
	}

	/**
	 * This is the backing store that indexAccess supplied at construction.
	 */
	public CtcRepresentativeIndex getCtcRepresentativeIndex() {
		return ctcRepresentativeIndex;
	}
}
