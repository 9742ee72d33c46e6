/*
 * Holds the nodes reached from a start category through a directed start edge, and guards that
 * state with the inherited read-write lock. Readers take the read lock and translate IRIs to ids
 * through the dictionary. setNodeIds takes the write lock, replaces the node set and runs
 * refreshExploration, which recomputes nodes, sources, the count pair list and the predecessor
 * map, then drops the cached tree and relation table. queryFiltered and getMaxDepth rebuild those
 * caches on first use through initTree. Most locked methods wrap failures in
 * IllegalStateException.
 */
package de.cybenix.semspect.store.exploration.traversal;

import de.cybenix.core.index.triples.PairRole;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.bitmap.quad.PositionedQuad;
import de.cybenix.classhierarchy.PropertyHierarchyMode;
import de.cybenix.relation.PackedPairList;
import de.cybenix.relation.SortState;
import de.cybenix.rdf.NodeRole;
import de.cybenix.rdf.SortDirection;
import de.cybenix.semspect.store.exploration.ExplorationManager;
import de.cybenix.semspect.store.exploration.adjacency.ExplorationOptions;
import de.cybenix.semspect.store.exploration.impl.adjacency.RelationTable;
import de.cybenix.semspect.store.exploration.adjacency.RelationTableRow;
import de.cybenix.semspect.store.exploration.predecessor.PredecessorComputation;
import de.cybenix.semspect.store.exploration.predecessor.PredecessorResult;
import de.cybenix.semspect.store.indices.property.SubsumptionScope;
import de.cybenix.semspect.store.persistence.ExplorationCommand;
import de.cybenix.semspect.store.persistence.IdSets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;
import org.eclipse.rdf4j.model.IRI;

/**
 * Exploration reached from a start category via a directed property. Keeps the reached nodes,
 * the nodes they were reached from and a lazily built relation table.
 */
public class Exploration extends CenterExploration {

	/**
	 * Root IRI of the side opposite the center in both refreshExploration and initTree.
	 */
	protected IRI startIri;

	/**
	 * Its direction decides which side counts as left and which as right in every traversal here.
	 */
	protected DirectedProperty startEdge;

	/**
	 * Pair list from which per-node counts are read, see {@link #countOf(String)}.
	 */
	protected PackedPairList filter;

	/**
	 * The nodes at the other end of the start edge.
	 */
	protected Set<Long> reachableIds;

	/**
	 * Maps each node of the exploration to the nodes it was reached from.
	 */
	protected Map<Long, Set<Long>> predecessors = null;

	/**
	 * Cached relation table, built lazily by queryFiltered and cleared by setNodeIds.
	 */
	protected RelationTable histogram = null;

	/**
	 * Result of initTree. It stays null until first needed and is reset whenever the node ids
	 * change.
	 */
	protected ExplorationOptions tree = null;

	/**
	 * Passed unchanged to accessor.explore in initTree.
	 */
	protected final Predicate<PositionedQuad> nodeFilter;

	/**
	 * Assigns filter, edge, reachable set and start IRI directly. iri, nodeIds, the manager and
	 * depth go to the superclass.
	 */
	public Exploration(ExplorationManager e, IRI iri, IRI startIri, DirectedProperty startEdge, 
					   Set<Long> reachable, Set<Long> nodeIds, PackedPairList filter, 
					   int depth, final Predicate<PositionedQuad> nodeFilter) {
		super(iri, nodeIds, e, depth);
		this.filter = filter;
		this.startEdge = startEdge;
		this.reachableIds = reachable;
		this.startIri = startIri;
		this.nodeFilter = nodeFilter;
	}

	/**
	 * Argument order shifts in the delegation: this constructor's nodeIds becomes the reachable
	 * set, and the predecessor map's keys become the node set. Every map key is therefore a node
	 * of the exploration. The map itself is stored only after that call returns.
	 */
	public Exploration(ExplorationManager e, IRI iri, IRI startIri, Map<Long, Set<Long>> predecessors,
					   Set<Long> nodeIds, PackedPairList filter, DirectedProperty startEdge, 
					   int depth, final Predicate<PositionedQuad> nodeFilter) {
		this(e, iri, startIri, startEdge, nodeIds, predecessors.keySet(), filter, depth, nodeFilter);
		this.predecessors = predecessors;
	}

	public DirectedProperty getStartEdge() {
		try {
			lock.readLock().lock();
			return startEdge;
		} catch(Exception e) {
			throw new IllegalStateException(e);
		} finally {
			lock.readLock().unlock();
		}
	}

	public IRI getStartIri() {
		return startIri;
	}

	/**
	 * Read without the lock. refreshExploration replaces this list whenever the node ids change,
	 * so a caller holding it keeps the older one.
	 */
	public PackedPairList getFilter() {
		return filter;
	}

	/**
	 * Resolves iri in the object role, ensures filter is sorted by right value, and returns the
	 * value paired with that id's index, cast to int. The synchronized block is needed because
	 * concurrent callers hold only the shared read lock and could otherwise sort and search the
	 * same list at once. The sort runs only when the sort state is not RIGHT_VALUE.
	 */
	public int countOf(String iri) {
		try {
			lock.readLock().lock();
			final long id = dictionary.getId((CharSequence) iri, TripleRole.OBJECT);
			synchronized (filter) {
				if(!filter.getSortState().equals(SortState.RIGHT_VALUE)) {
					filter.sortByRight();
				}
				final int idx = filter.indexOfRight(id);
				return (int) filter.get(idx, true);
			}
		} catch(Exception e) {
			throw new IllegalStateException(e);
		} finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * Resolves iri as a subject and tests it against reachableIds, the start-side nodes, not
	 * against this exploration's own nodes.
	 */
	public boolean containsSubject(String iri) {
		try {
			lock.readLock().lock();
			final long id = dictionary.getId((CharSequence) iri, TripleRole.SUBJECT);
			return reachableIds.contains(id);
		} catch(Exception e) {
			throw new IllegalStateException(e);
		} finally {
			lock.readLock().unlock();
		}
	}

	public List<String> getReachableNames() {
		try {
			lock.readLock().lock();
			return IdSets.toStrings(reachableIds, dictionary);
		} catch(Exception e) {
			throw new IllegalStateException(e);
		} finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * The new set is assigned before refreshExploration runs, and refreshExploration then
	 * overwrites nodeIds, reachableIds, filter and predecessors. Only after that are the tree, the
	 * relation table and the display types dropped, so the next query rebuilds them from the new
	 * state.
	 */
	@Override
	protected void setNodeIds(Set<Long> nodeIds) {
		try {
			lock.writeLock().lock();
			this.nodeIds = nodeIds;
			refreshExploration();
			tree = null;
			histogram = null;
			invalidateTypes(displayTypes);
		} catch(Exception e) {
			throw new IllegalStateException(e);
		} finally {
			lock.writeLock().unlock();
		}
	}

	/**
	 * Recomputes from a null node set and lets refreshExploration fill nodeIds and the other
	 * derived fields.
	 */
	@Override
	public void reload() {
		setNodeIds(null);
	}

	/**
	 * Called only from setNodeIds under the write lock. For OUT, the center's nodes are left and
	 * the start nodes right, searched as SUBJECT. Otherwise the sides swap and the search uses
	 * OBJECT, with BIDIRECTIONAL passed as the final flag. The strategy comes from the
	 * environment's expansion policy.
	 */
	private void refreshExploration() {
		final long predId = dictionary.getId((CharSequence) startEdge.getIri(), TripleRole.PREDICATE);
		final Set<Long> leftNodes;
		final IRI leftRoot;
		final Set<Long> rightNodes;
		final IRI rightRoot;
		final PairRole searchRole;
		if (startEdge.getDirection().equals(Direction.OUT)) {
			leftNodes = getNodeIdsOrNull();
			leftRoot = centerIri;
			rightNodes = reachableIds;
			rightRoot = startIri;
			searchRole = PairRole.SUBJECT;
		} else {
			leftNodes = reachableIds;
			leftRoot = startIri;
			rightNodes = getNodeIdsOrNull();
			rightRoot = centerIri;
			searchRole = PairRole.OBJECT;
		}
		final PredecessorResult result = PredecessorComputation.create(
				environment.getSettings().getExpansionPolicy(), accessor, leftRoot, rightRoot,
				leftNodes, rightNodes, searchRole, predId, depth, null, null,
				startEdge.getDirection().equals(Direction.BIDIRECTIONAL)).compute();
		nodeIds = result.getNodeIds();
		reachableIds = result.getSourceIds();
		filter = result.getAncestorIndex();
		predecessors = result.getAncestorsByNode();
	}

	/**
	 * Returns the labels of all predecessors of the given node, or an empty list if its
	 * predecessor set is empty.
	 *
	 * @param iri the node for which all predecessors are computed.
	 * @return a list containing the predecessor labels.
	 */
	public List<String> getPredecessors(String iri) {
		// A node with no entry in predecessors makes get return null, which ends in an
		// IllegalStateException from the catch below.
		try {
			lock.readLock().lock();
			long id = dictionary.getId((CharSequence) iri, TripleRole.SUBJECT);
			Set<Long> ancestorIds = predecessors.get(id);
			if (ancestorIds.isEmpty()) {
				return new ArrayList<>();
			} else {
				return IdSets.toStrings(ancestorIds, dictionary);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		} finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * Both keys and predecessor ids are turned into strings with getObjectString. The
	 * not-initialized exception is caught by the surrounding catch and wrapped again, so its cause
	 * is another IllegalStateException.
	 */
	public synchronized Map<String, List<String>> getPredecessorMap() {
		try {
			lock.readLock().lock();
			if (predecessors != null) {
				Map<String, List<String>> result = new HashMap<>();
				predecessors.forEach((nodeId, predIds) ->
						result.put(dictionary.getObjectString(nodeId).toString(),
								predIds.stream().map(p -> dictionary.getObjectString(p).toString())
										.collect(Collectors.toList())));
				return result;
			} else {
				throw new IllegalStateException("Predecessor map is not initialized.");
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		} finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * Builds the tree first and then the table, because the table takes the tree. Both are built
	 * under the read lock only, and the synchronized modifier stops two callers from building them
	 * at once. The table keeps the property sets of the call that built it, while each call passes
	 * its own sets to query. The two callbacks mark the RELATION_TABLE command in the progress
	 * tracker and complete it.
	 */
	public synchronized List<RelationTableRow> queryFiltered(Set<String> availableDomainPropertyIris, Set<String> availableRangePropertyIris,
															 Set<String> availableAnyDirectionProps, Set<String> availableRDFpropertyProps, Set<String> availableCenterProps,
															 @Nullable NodeRole sortNodeRole, @Nullable String sortPropIri,
															 @Nullable SortDirection sortDirection, boolean useRankedIndices, int offset, int size) {
		try {
			lock.readLock().lock();
			if (tree == null) {initTree();}
			if (histogram == null) {
				histogram =
						new RelationTable(
								exploration.getClassRepresentativeIndex(), tree, dictionary, getNodeIds(), ctcIndicesManager,
								resultFactory, accessor,
								exploration.getStringLiteralSortingIndex(), exploration.getRdfCollectionIndex(),
								availableDomainPropertyIris, availableRangePropertyIris,
								availableAnyDirectionProps, availableCenterProps,
								availableRDFpropertyProps, environment.getLanguageFilter(),
								useRankedIndices,
								() -> progressTracker.setCommand(ExplorationCommand.RELATION_TABLE), () -> progressTracker.completeCommand());
			}
			return histogram.query(
					availableDomainPropertyIris, availableRangePropertyIris,
					availableAnyDirectionProps, availableCenterProps,
					availableRDFpropertyProps, sortNodeRole, sortPropIri,
					sortDirection, offset, size);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		} finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * Returns the maximum depth of this exploration, building the tree on demand.
	 */
	public synchronized long getMaxDepth() {
		// Builds the tree under the read lock, like queryFiltered.
		try {
			// Unlike queryFiltered, failures here propagate unwrapped. The result is the degree of
			// the tree's neighbour index.
			lock.readLock().lock();
			if(tree == null) { initTree(); }
			return tree.getNeighbourIndex().degree();
		} finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * Queries the relation table with the properties of the start edge, the start category and the center.
	 */
	public List<RelationTableRow> queryForProperty(@Nullable NodeRole sortNodeRole, @Nullable String sortPropIri,
												   @Nullable SortDirection sortDirection, boolean useRankedIndices, int offset, int size) {

		// Runs without the lock. The domain set joins the start edge's domain and inverse value
		// names, and the range set holds only its range value names.
		final Set<String> domainProps = new UnifiedSet<>(propertyManager.getDomainValueNames(startEdge.getIri()));
		domainProps.addAll(propertyManager.getInverseValueNames(startEdge.getIri()));
		final Set<String> rangeProps = propertyManager.getRangeValueNames(startEdge.getIri());
		// Scope properties land in separate sets: those of the start category in ancestorProps,
		// which becomes the any-direction set, and those of rdf:Property and the center in their own.
		final Set<String> ancestorProps = new UnifiedSet<>(propertyManager.getProperties(startIri.toString(),
				SubsumptionScope.OF_GIVEN_AND_ALL_DESCENDANTS,
				PropertyHierarchyMode.EQUIVALENT_AND_ANCESTOR_PREDS));
		ancestorProps.addAll(propertyManager.getOwnProperties(startIri.toString(),
				PropertyHierarchyMode.EQUIVALENT_AND_ANCESTOR_PREDS));
		// Each scope set unites the properties of the IRI together with all its descendants and
		// the IRI's own properties, both in the EQUIVALENT_AND_ANCESTOR_PREDS mode.
		final Set<String> rdfPropertyProps = new UnifiedSet<>(propertyManager.getProperties("http://www.w3.org/1999/02/22-rdf-syntax-ns#Property",
				SubsumptionScope.OF_GIVEN_AND_ALL_DESCENDANTS,
				PropertyHierarchyMode.EQUIVALENT_AND_ANCESTOR_PREDS));
		rdfPropertyProps.addAll(propertyManager.getOwnProperties("http://www.w3.org/1999/02/22-rdf-syntax-ns#Property",
				PropertyHierarchyMode.EQUIVALENT_AND_ANCESTOR_PREDS));
		final Set<String> centerProps = new UnifiedSet<>(propertyManager.getProperties(centerIri.toString(),
				SubsumptionScope.OF_GIVEN_AND_ALL_DESCENDANTS,
				PropertyHierarchyMode.EQUIVALENT_AND_ANCESTOR_PREDS));
		centerProps.addAll(propertyManager.getOwnProperties(centerIri.toString(),
				PropertyHierarchyMode.EQUIVALENT_AND_ANCESTOR_PREDS));

		return queryFiltered(domainProps, rangeProps, ancestorProps, rdfPropertyProps,
				centerProps, sortNodeRole, sortPropIri, sortDirection, useRankedIndices, offset, size);
	}

	/**
	 * Uses the same side assignment as refreshExploration, but with the search roles reversed:
	 * OBJECT for OUT, SUBJECT otherwise. The last flag is false only when the start edge is the
	 * topProperty IRI shown. It runs inside queryFiltered or getMaxDepth, which hold the read lock
	 * and the instance monitor.
	 */
	private void initTree() {
		final long predId = dictionary.getId((CharSequence) startEdge.getIri(), TripleRole.PREDICATE);
		final IRI leftRoot;
		final IRI rightRoot;
		final Set<Long> leftNodes;
		final Set<Long> rightNodes;
		final PairRole searchRole;
		if (startEdge.getDirection().equals(Direction.OUT)) {
			leftRoot = centerIri;
			rightRoot = startIri;
			leftNodes = getNodeIdsOrNull();
			rightNodes = reachableIds;
			searchRole = PairRole.OBJECT;
		} else {
			leftRoot = startIri;
			rightRoot = centerIri;
			leftNodes = reachableIds;
			rightNodes = getNodeIdsOrNull();
			searchRole = PairRole.SUBJECT;
		}
		tree = this.accessor
				.explore(leftRoot, rightRoot, searchRole,
						leftNodes, rightNodes, predId, getStartEdge().getDirection().equals(Direction.BIDIRECTIONAL),
						nodeFilter, !startEdge.getIri().equals("http://www.semspect.de/topProperty"));
	}


	/**
	 * Empty until queryFiltered builds the table, and empty again after every setNodeIds.
	 */
	public Optional<RelationTable> findHistogram() {
		return Optional.ofNullable(histogram);
	}


}
