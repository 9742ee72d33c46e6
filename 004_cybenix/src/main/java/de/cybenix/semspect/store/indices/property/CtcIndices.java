/*
 * Loads two maps of positioned indices, one for PSO and one for POS order, from a single Kryo file
 * at construction, along with a position-offset table and further serialized state, and then
 * answers path queries over them. Query methods turn names into dictionary ids and ids into class
 * nodes. They pass those bounds to KeyIndexBuilder or HandleIndexBuilder, whose opened index
 * yields a sized iterator. A numeric position is mapped back to a path by asking the offset table
 * which map and key hold it. The copy constructor shares the loaded maps instead of reading the
 * file again.
 */
package de.cybenix.semspect.store.indices.property;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;

import de.cybenix.dictionary.build.CompactDictionary;
import de.cybenix.index2.RepresentativeIndex;
import de.cybenix.classhierarchy.ClassHierarchy;
import de.cybenix.classhierarchy.ClassNode;
import de.cybenix.classhierarchy.InverseMode;
import de.cybenix.classhierarchy.PropertyHierarchyMode;
import de.cybenix.classhierarchy.PropertyNode;
import de.cybenix.classhierarchy.RdfClassHierarchy;
import de.cybenix.query.cursor.ConcatCursor;
import de.cybenix.bitmap.quad.OrderedQuad;
import de.cybenix.bitmap.quad.PositionedQuad;
import de.cybenix.bitmap.quad.SortOrder;
import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.TripleOrder;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.index.iter.SizedTripleIterator;
import de.cybenix.util.CollectionFactory;
import de.cybenix.sharded.ShardedLongSet;
import de.cybenix.a.k.log.LogContext;
import de.cybenix.rdf.PropertyDirection;
import de.cybenix.semspect.store.persistence.KryoConfig;
import de.cybenix.semspect.store.report.model.EdgeDirection;
import de.cybenix.semspect.store.indices.IndexQueries;
import de.cybenix.semspect.store.indices.LongPair;
import de.cybenix.semspect.store.indices.PositionedIndex;
import de.cybenix.semspect.store.indices.combined.HandleIndexBuilder;
import de.cybenix.semspect.store.indices.combined.KeyIndexBuilder;
import de.cybenix.semspect.store.indices.ctc.CtcRepresentativeIndex;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;
import org.eclipse.rdf4j.model.IRI;
import org.github.jamm.Unmetered;

public class CtcIndices extends AbstractIndexManager {

	public static final String CTC_INDICES_NAME = "ctcIndices";
	/**
	 * Holds the two component orders, PSO and POS, that match the two index maps this class keeps.
	 */
	private static Set<TripleOrder> supportedOrders = new UnifiedSet<>();

	static {
		supportedOrders.add(TripleOrder.PSO);
		supportedOrders.add(TripleOrder.POS);
	}

	/**
	 * Fixed at PSO and exposed through getDefaultMode.
	 */
	private final SortOrder defaultMode = SortOrder.PSO;
	// map of index maps where each index map maps to a subject/predicate or
	// object dependend on the used order
	protected Long2ObjectOpenHashMap<PositionedIndex> psoIndices;
	/**
	 * Both maps are keyed by a long, either a LongPair packed with LongPair.pack or an offset
	 * taken from positionOffsets. The empty maps that init creates are replaced by the
	 * deserialized ones.
	 */
	protected Long2ObjectOpenHashMap<PositionedIndex> posIndices;
	/**
	 * Tells getPathForPosition which map holds a position and under which key.
	 */
	protected CtcPositionOffsets positionOffsets;
	@Unmetered protected Path indexPath;
	@Unmetered private final CtcRepresentativeIndex backingStore;
	protected CtcConnectionManager idManager;
	/**
	 * Cached from the context in init and read by queryById. queryByIds instead asks the context
	 * on every call.
	 */
	private Map<Long, ClassNode> nodesById;
	/**
	 * Holds at most two nodes, for rdfs:Container and rdf:List, and is filled in init.
	 */
	private Set<ClassNode> containerTypes;

	public CtcIndices(final Path indexPath, final CompactDictionary dictionary, RdfClassHierarchy context,
			ClassHierarchy classHierarchy, RepresentativeIndex objectIndex, CtcRepresentativeIndex backingStore) {
		// The fields are assigned before init because init reads indexPath, dictionary and
		// context.
		super(context, classHierarchy, objectIndex);
		this.indexPath = indexPath;
		this.backingStore = backingStore;
		this.dictionary = dictionary;
		this.context = context;
		this.init();
	}

	/**
	 * Does not call init, so no file is read. The index maps, id managers, offsets, container
	 * types and backing store are taken by reference from other. ids and iris end up as new
	 * UnifiedSets, so later changes to either set do not reach the other instance.
	 */
	public CtcIndices(CtcIndices other) {
		super(other.getContext(), other.getReasoner(), other.getObjectIndex());
		this.psoIndices = other.getPsoIndices();
		this.posIndices = other.getPosIndices();
		this.dictionary = other.getDictionary();
		this.indexPath = other.indexPath;
		this.setIris(other.getIris());
		this.idManager = other.getIdManager();
		this.indicesIDManager = other.getIndicesIDManager();
		this.nodesById = context.getNodesById();
		this.ids = new UnifiedSet<>(other.ids);
		this.iris = new UnifiedSet<>(other.iris);
		this.containerTypes = other.containerTypes;
		this.positionOffsets = other.positionOffsets;
		this.backingStore = other.backingStore;
	}

	private void init() {
		nodesById = context.getNodesById();
		psoIndices = new Long2ObjectOpenHashMap<>();
		posIndices = new Long2ObjectOpenHashMap<>();
		// Must run first: it replaces the fresh maps and runs the loadSerialized steps before the
		// id manager is handed to indicesIDManager.
		readIndexFile();
		indicesIDManager.setStore(idManager);
		containerTypes = new UnifiedSet<>();
		// Both types are looked up with the OBJECT role. Set.of throws on duplicate elements, so
		// the two lookups must return different ids.
		final long containerId = dictionary.getId((CharSequence) "http://www.w3.org/2000/01/rdf-schema#Container", TripleRole.OBJECT);
		final long listId = dictionary.getId((CharSequence) "http://www.w3.org/1999/02/22-rdf-syntax-ns#List", TripleRole.OBJECT);
		final Set<Long> containersIds = Set.of(containerId, listId);
		// A type missing from the hierarchy is skipped here, so queryAcrossContainers only runs
		// queries with a bound end.
		containersIds.stream().map(context.getNodesById()::get).filter(Objects::nonNull).forEach(containerTypes::add);
	}

	public Long2ObjectOpenHashMap<PositionedIndex> getPsoIndexMap() {
		return psoIndices;
	}

	/**
	 * Reads only the first two objects of the file, the PSO map and then the POS map, and wraps
	 * them in a CtcIndexSet without touching any instance. The rest of the file is never read.
	 */
	public static CtcIndexSet loadIndices(final Path indexPath) {
		LogContext.current().info("Loading CtC indices...");
		try (final Input input = new Input(Files.newInputStream(indexPath))) {
			final Kryo kryo = KryoConfig.createKryo();
			LogContext.current().info("Loading PSOI quadruple CtC indices...");
			Long2ObjectOpenHashMap<PositionedIndex> psoIndexMap = (Long2ObjectOpenHashMap<PositionedIndex>) kryo
					.readClassAndObject(input);
			LogContext.current().info("Loading POSI quadruple CtC indices...");
			Long2ObjectOpenHashMap<PositionedIndex> posIndexMap = (Long2ObjectOpenHashMap<PositionedIndex>) kryo
					.readClassAndObject(input);
			LogContext.current().info("Finished loading CtC indices.");
			return new CtcIndexSet(psoIndexMap, posIndexMap);

		} catch (final FileNotFoundException ex) {
			// A missing file surfaces as IllegalStateException, and any other I/O error as an
			// unchecked RuntimeException.
			throw new IllegalStateException(ex);
		} catch (final IOException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * The read order is fixed: PSO map, POS map, offset table, then three objects for
	 * loadSerialized. The file must be written in exactly this sequence, because Kryo reads
	 * objects one after another.
	 */
	private void readIndexFile() {
		LogContext.current().info("Loading CtC indices...");
		try (final Input input = new Input(Files.newInputStream(indexPath))) {
			final Kryo kryo = KryoConfig.createKryo();
			LogContext.current().info("Loading PSOI quadruple CtC indices...");
			psoIndices = (Long2ObjectOpenHashMap<PositionedIndex>) kryo.readClassAndObject(input);
			LogContext.current().info("Loading POSI quadruple CtC indices...");
			posIndices = (Long2ObjectOpenHashMap<PositionedIndex>) kryo.readClassAndObject(input);
			LogContext.current().info("Loading CtC position offset manager...");
			Object serialized = kryo.readClassAndObject(input);
			// Only a CtcPositionOffsets is accepted in third place. Anything else aborts the load
			// with IllegalStateException.
			if (serialized instanceof CtcPositionOffsets offsets) {
				this.positionOffsets = offsets;
			} else {
				throw new IllegalStateException("Unknown type: " + serialized.getClass());
			}
			serialized = kryo.readClassAndObject(input);
			loadSerialized(serialized);
			serialized = kryo.readClassAndObject(input);
			loadSerialized(serialized);
			serialized = kryo.readClassAndObject(input);
			loadSerialized(serialized);

		} catch (final FileNotFoundException ex) {
			throw new IllegalStateException(ex);
		} catch (final IOException ex) {
			throw new RuntimeException(ex);
		}
		LogContext.current().info("Finished loading CtC indices.");
	}

	public SizedTripleIterator<IdTriple> queryByNames(final String fst, final String snd, final IdTriple flags,
			@Nullable final TripleOrder tripleOrder) {
		// Both names are resolved with the OBJECT role, the same role the node lookup in init uses
		// for class ids.
		long fstId = dictionary.getId((CharSequence) fst, TripleRole.OBJECT);
		long sndId = dictionary.getId((CharSequence) snd, TripleRole.OBJECT);
		return this.queryByIds(fstId, sndId, flags, tripleOrder);
	}

	/**
	 * Query for paths from given subject and object.
	 */
	public SizedTripleIterator<IdTriple> queryByIds(final long subjectId, final long objectId, final IdTriple flags,
			@Nullable final TripleOrder tripleOrder) {
		// An id that is not in the node map yields a null node, which queryNodes accepts for
		// either end.
		return queryNodes(context.getNodesById().get(subjectId), context.getNodesById().get(objectId), flags,
				tripleOrder, false);
	}

	public Set<Long> getIndexedIds(ClassNode type1, ClassNode type2, de.cybenix.rdf.InverseMode inverseMode) {
		// Finds the packed index keys that link the two types' first ids under the given inverse
		// mode, then gathers the ids stored under those keys.
		Set<LongPair> indices = getIndicesIDManager().collectPairsBetween(type1.getFirstId(), type2.getFirstId(), inverseMode);
		return collectIds(indices);
	}

	/**
	 * Only the PSO map is consulted. A key with no index is dropped, and each int key of a found
	 * index is widened to long in a compact sharded set, so ids shared by several indices appear
	 * once.
	 */
	public Set<Long> collectIds(Set<LongPair> indices) {
		ShardedLongSet ids = CollectionFactory.newCompactLongSet();
		indices.stream().map(o -> {
			long index = LongPair.pack(o);
			return psoIndices.get(index);
		}).filter(Objects::nonNull)
				.forEach(o -> o.keys().forEach(integer -> ids.add((long) integer.intValue())));
		return ids;
	}

	public Set<Long> collectIdsFromStream(Stream<IndexQueries> indices) {
		ShardedLongSet ids = CollectionFactory.newCompactLongSet();
		indices.forEach(o -> o.keys().forEach(integer -> ids.add((long) integer.intValue())));
		return ids;
	}

	/**
	 * The rdf InverseMode is translated to the class-hierarchy InverseMode: NON_INVERSE_ONLY
	 * becomes NON_INVERSE, NON_INVERSE_AND_INVERSE becomes INVERSE_AND_NON_INVERSE, and
	 * INVERSE_ONLY becomes INVERSE. Any other value throws. The indexed ids are then widened with
	 * their equivalent and ancestor predicates.
	 */
	public Set<Long> getInferredIds(ClassNode type1, ClassNode type2, de.cybenix.rdf.InverseMode inverseMode) {
		Set<Long> ids = getIndexedIds(type1, type2, inverseMode);
		InverseMode convertedMode;
		switch (inverseMode) {
		case NON_INVERSE_ONLY -> convertedMode = InverseMode.NON_INVERSE;
		case NON_INVERSE_AND_INVERSE ->
			convertedMode = InverseMode.INVERSE_AND_NON_INVERSE;
		case INVERSE_ONLY -> convertedMode = InverseMode.INVERSE;
		default -> throw new IllegalArgumentException();
		}
		return hierarchy.getRelatedPredicatesForAll(ids, PropertyHierarchyMode.EQUIVALENT_AND_ANCESTOR_PREDS,
				convertedMode);
	}

	public SizedTripleIterator<PositionedQuad> queryPaths(final long subject, final long object,
			final OrderedQuad pattern, @Nullable final TripleOrder order, final boolean applyFilters) {
		// Binds both ends by id rather than by class node, and uses the quad-producing
		// HandleIndexBuilder instead of KeyIndexBuilder.
		return new HandleIndexBuilder(pattern, this)
				.setBoundIds(subject, object)
				.setDirection(order, true)
				.setFiltered(applyFilters)
				.openIndex()
				.open();
	}

	public SizedTripleIterator<PositionedQuad> queryPaths(final long subject, final long object,
			final OrderedQuad pattern, @Nullable final TripleOrder order) {
		// Filters are applied by default.
		return queryPaths(subject, object, pattern, order, true);
	}

	public SizedTripleIterator<PositionedQuad> queryPaths(final String startName, final String endName, final OrderedQuad pattern, @Nullable final TripleOrder tripleOrder) {
		// The start is resolved with the SUBJECT role and the end with the OBJECT role, unlike
		// queryByNames, which uses OBJECT for both.
		long subject = dictionary.getId((CharSequence) startName, TripleRole.SUBJECT);
		long object = dictionary.getId((CharSequence) endName, TripleRole.OBJECT);
		return queryPaths(subject, object, pattern, tripleOrder);
	}

	/**
	 * Retrieves all paths between the given nodes that are backed by the
	 * provided index.
	 * 
	 * @param startNode
	 *            the source in the query.
	 * @param endNode
	 *            the target in the query
	 * @param pattern
	 *            the basic index that the query is based on with potential
	 *            additional filters.
	 */
	public SizedTripleIterator<IdTriple> queryNodes(@Nullable final ClassNode startNode,
			@Nullable final ClassNode endNode, final IdTriple pattern, @Nullable final TripleOrder order,
			boolean filtered) {
		// Both ends are inclusive. The second setDirection argument is always true in this class.
		return new KeyIndexBuilder(pattern, filtered, this)
				.setBounds(startNode, endNode)
				.setDirection(order, true)
				.setInclusive(true)
				.openIndex()
				.open();
	}

	public SizedTripleIterator<IdTriple> queryByIri(final IRI subject, final IRI object, final IdTriple flags,
			final @Nullable TripleOrder tripleOrder) {
		return queryByNames(subject.toString(), object.toString(), flags, tripleOrder);
	}

	public SizedTripleIterator<IdTriple> queryByName(final String subject, final IdTriple triple,
			final EdgeDirection edgeDirection, final @Nullable TripleOrder tripleOrder) {
		return queryById(dictionary.getId((CharSequence) subject, TripleRole.OBJECT), triple, edgeDirection, tripleOrder);
	}

	public SizedTripleIterator<IdTriple> queryById(final long key, final IdTriple triple,
			final EdgeDirection edgeDirection, final @Nullable TripleOrder tripleOrder) {
		// Uses the cached nodesById; an unknown key gives a null start node.
		return queryByNode(nodesById.get(key), triple, edgeDirection, tripleOrder, false);
	}

	/**
	 * Querying with a bound node. The bounds depends on the distination. If the
	 * destination is {@code OUT}, then the provided startNode / key is
	 * considered the subject. If the destination is {@code IN}, then the node is
	 * considered as the object and all subjects are considered.
	 * 
	 * @param startNode
	 *            the start node in the search.
	 * @param pattern
	 *            the index to query.
	 * @param edgeDirection
	 *            the edge direction (OUT = forward, rooted in startKey, IN =
	 *            backward, rooted in startKey)
	 * @param preferredOrder
	 *            the prefered order of the resulting paths.
	 * @return an iterator over all paths matching with the provided bounds.
	 */
	public SizedTripleIterator<IdTriple> queryByNode(final ClassNode startNode, final IdTriple pattern,
			final EdgeDirection edgeDirection, @Nullable final TripleOrder preferredOrder, boolean applyFilters) {
		// The builder receives a new IdTriple built from pattern rather than the caller's
		// instance.
		IdTriple flags = new IdTriple(pattern);
		final KeyIndexBuilder builder = new KeyIndexBuilder(flags, applyFilters, this);
		// OUT binds startNode as the start and leaves the end null; any other direction does the
		// reverse.
		if (edgeDirection.equals(EdgeDirection.OUT)) {
			builder.setBounds(startNode, null);
		} else {
			builder.setBounds(null, startNode);
		}
		return builder
				.setInclusive(true)
				.setDirection(preferredOrder, true)
				.openIndex()
				.open();
	}

	/**
	 * Returns a cursor that return all paths from startNode to all nodes of a
	 * certain container type. Both {@code rdfs:Container} and
	 * {@code rdf:List} are considered.
	 * 
	 * @param startNode
	 *            the start node.
	 * @param pattern
	 *            the pattern being used.
	 * @param applyFilters
	 *            if filters should be applied.
	 * @param preferredOrder
	 *            the preferred order of results.
	 * @return an iterator that enumerates the paths to all container types.
	 */
	public SizedTripleIterator<IdTriple> queryAcrossContainers(final ClassNode startNode, final IdTriple pattern,
			final boolean applyFilters, final @Nullable TripleOrder preferredOrder) {
		// Runs one bounded query per container type and chains the results with ConcatCursor. If
		// neither type was found in init, the list is empty.
		var iterators = new ArrayList<SizedTripleIterator<IdTriple>>(2);
		for (ClassNode containerType : containerTypes) {
			iterators.add(queryNodes(startNode, containerType, pattern, preferredOrder, applyFilters));
		}
		return new ConcatCursor<>(iterators);
	}

	private boolean hasKey(final long key) {
		// Checks only the PSO map.
		return psoIndices.containsKey(key);
	}

	private boolean isInverseProperty(final long key, final boolean useGlobal) {
		// Non-positive keys are treated as not inverse without a hierarchy lookup.
		if (key <= 0) {
			return false;
		}
		final PropertyNode property;
		// useGlobal selects the map of all property nodes instead of getNodeMap.
		if (useGlobal) {
			property = this.hierarchy.getAllNodeMap().get(key);
		} else {
			property = this.hierarchy.getNodeMap().get(key);
		}
		return property.getType().equals(PropertyDirection.INVERSE);
	}

	public CtcConnectionManager getIdManager() {
		return idManager;
	}

	protected void setIdManager(final CtcConnectionManager idManager) {
		this.idManager = idManager;
	}

	public Long2ObjectOpenHashMap<PositionedIndex> getPsoIndices() {
		return this.psoIndices;
	}

	public Long2ObjectOpenHashMap<PositionedIndex> getPosIndices() {
		return this.posIndices;
	}

	public Stream<IndexQueries> streamIndexEntries(final TripleOrder tripleOrder,
			final Stream<LongPair> indexIdentifiers) {
		// Unlike collectIds, keys with no index map to null elements in the stream instead of
		// being filtered out. Any order other than PSO or POS throws.
		if (tripleOrder.equals(TripleOrder.PSO)) {
			return indexIdentifiers.map(o -> {
				long index = LongPair.pack(o);
				return this.psoIndices.get(index);
			});
		} else if (tripleOrder.equals(TripleOrder.POS)) {
			return indexIdentifiers.map(o -> {
				long index = LongPair.pack(o);
				return this.posIndices.get(index);
			});
		} else {
			throw new IllegalArgumentException("Must be PSO or PSO triple component order.");
		}
	}

	public IndexQueries getIndexEntry(@Nullable final TripleOrder tripleOrder, final LongPair indexIdentifier) {
		// A null order selects the POS map.
		if (tripleOrder == null || tripleOrder.equals(TripleOrder.POS)) {
			return this.posIndices.get(LongPair.pack(indexIdentifier));
		} else if (tripleOrder.equals(TripleOrder.PSO)) {
			return this.psoIndices.get(LongPair.pack(indexIdentifier));
		} else {
			throw new IllegalArgumentException("Must be PSO or PSO triple component order.");
		}
	}

	/**
	 * Same choice of map as the LongPair overload, but the key is given already packed.
	 */
	public IndexQueries getIndexEntry(@Nullable final TripleOrder tripleOrder, final long indexIdentifier) {
		if (tripleOrder == null || tripleOrder.equals(TripleOrder.POS)) {
			return this.posIndices.get(indexIdentifier);
		} else if (tripleOrder.equals(TripleOrder.PSO)) {
			return this.psoIndices.get(indexIdentifier);
		} else {
			throw new IllegalArgumentException("Must be PSO or PSO triple component order.");
		}
	}

	public OrderedQuad getPathForPosition(final long position) {
		// Positions beyond the int range throw ArithmeticException.
		final int intPosition = Math.toIntExact(position);
		// The offset is the key of the index that holds the position in whichever map the range
		// check below picks.
		long offset = this.positionOffsets.getOffset(intPosition);
		final Long2ObjectOpenHashMap<PositionedIndex> indexMap;
		if (this.positionOffsets.isInPsoRange(intPosition)) {
			indexMap = this.psoIndices;
		} else if (this.positionOffsets.isInPosRange(intPosition)) {
			indexMap = this.posIndices;
		} else {
			throw new IllegalArgumentException("CtC position does not exist: " + position);
		}
		// The full long position is passed on, not the offset.
		return indexMap.get(offset).tripleAt(position);
	}

	/**
	 * Returns the path at the given position with the given predicate set. If
	 * the stored predicate is the inverse of it, subject and object are
	 * swapped; if it is unrelated, the fourth component is reset to 0.
	 */
	public OrderedQuad rebasePath(final long position, final long reference) {
		// The stored predicate is looked up in the map of all nodes, and the reference only in
		// getNodeMap. For example, a stored path subject 5, predicate q, object 9 with reference
		// p, where q is p's inverse, becomes subject 9, predicate p, object 5. If q is neither p
		// nor its inverse, the fourth component becomes 0 but the ends stay.
		final OrderedQuad idTriple = this.getPathForPosition(position);
		final PropertyNode expected = this.hierarchy.getNodeMap().get(reference);
		final PropertyNode actual = this.hierarchy.getAllNodeMap().get(idTriple.getPredicate());
		if (!expected.equals(actual)) {
			if (expected.getInverse().isPresent() && expected.getInverse().get().equals(actual)) {
				long subject = idTriple.getSubject();
				idTriple.setSubject(idTriple.getObject());
				idTriple.setObject(subject);
			} else {
				idTriple.setFourth(0);
			}
		}
		idTriple.setPredicate(reference);
		return idTriple;
	}

	public boolean isInPsoRange(int positionId) {
		return this.positionOffsets.isInPsoRange(positionId);
	}

	public boolean isInPosRange(int positionId) {
		return this.positionOffsets.isInPosRange(positionId);
	}

	public SortOrder getDefaultMode() {
		return this.defaultMode;
	}

	public SizedTripleIterator<IdTriple> queryWithFlags(IdTriple flags, @Nullable TripleOrder order,
			boolean applyFilters, boolean ascending) {
		// Unlike the other query methods, ascending is forwarded to setInclusive instead of a
		// fixed true, and no bounds are set.
		return new KeyIndexBuilder(flags, applyFilters, this)
				.setDirection(order, true)
				.setInclusive(ascending)
				.openIndex()
				.open();
	}

	public CtcRepresentativeIndex getBackingStore() {
		return backingStore;
	}
}
