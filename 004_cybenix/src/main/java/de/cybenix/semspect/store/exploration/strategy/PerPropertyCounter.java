package de.cybenix.semspect.store.exploration.strategy;

import de.cybenix.classhierarchy.ClassNode;
import de.cybenix.classhierarchy.InverseMode;
import de.cybenix.classhierarchy.PropertyNode;
import de.cybenix.classhierarchy.RdfClassHierarchy;
import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.TripleOrder;
import de.cybenix.semspect.store.query.connection.ConnectionFinder;
import de.cybenix.semspect.store.exploration.categories.UserDefinedCategoryManager;
import de.cybenix.semspect.store.indices.ctc.BaseCtcIndex;
import de.cybenix.semspect.store.indices.combined.KeyIndexBuilder;
import de.cybenix.semspect.store.report.model.EdgeDirection;

import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

/**
 * A counter that collects counts per property by querying CtC indices per link.
 */
public class PerPropertyCounter extends ClassExplorationBase {
	protected BaseCtcIndex indicesIDManager = indices.getIndicesIDManager();
	protected RdfClassHierarchy ontologyIndex = indices.getContext();

	public PerPropertyCounter(final ConnectionFinder connectionFinder,
	                          boolean prefilterHierarchy,
	                          UserDefinedCategoryManager userDefinedCategoryManager) {
		super(connectionFinder, prefilterHierarchy, userDefinedCategoryManager);
	}

	@Override
	public Long2LongOpenHashMap computeSubgraph(long subjectClassID, long objectClassID, EdgeDirection direction,
			@Nullable Set<Long> subjectInstances,
			@Nullable Set<Long> objectInstances) {

		final ClassNode subjectClassNode = ontologyIndex.getNodesByAlias().get(subjectClassID);
		final ClassNode objectClassNode = ontologyIndex.getNodesByAlias().get(objectClassID);
		ClassNode class1Node;
		ClassNode class2Node;
		// For OUT, class1 is the subject class; for IN the classes swap.
		if (direction.equals(EdgeDirection.OUT)) {
			class1Node = subjectClassNode;
			class2Node = objectClassNode;
		} else {
			class1Node = objectClassNode;
			class2Node = subjectClassNode;
		}

		final Collection<Long> possibleProperties = indices.getIndexedIds(class1Node, class2Node,
				de.cybenix.rdf.InverseMode.NON_INVERSE_AND_INVERSE);
		// Ancestors are added, and the set drops duplicates, so each property is scanned once.
		final Set<Long> collectedPropertiesSet = propertyHierarchy.expandToAncestors(
				possibleProperties.stream(), InverseMode.INVERSE_AND_NON_INVERSE).collect(Collectors.toSet());
		final Long2LongOpenHashMap result = new Long2LongOpenHashMap();
		// This does one index scan per property, so the cost grows with the number of properties.
		for (Long propertyId : collectedPropertiesSet) {
			// matchIterator receives the classes unswapped and orders them itself from direction.
			long countu = countMatches(
					matchIterator(subjectClassNode, objectClassNode, direction,
							propertyHierarchy.getAllNodeMap().get(propertyId)),
					subjectInstances, objectInstances, direction);
			// Properties with a zero count are left out of the result.
			if (countu > 0) {
				result.put(propertyId.longValue(), countu);
			}
		}
		return result;
	}

	/**
	 * @param matchingTriples  the triples to count
	 * @param subjectInstances the allowed subjects, or null for all
	 * @param objectInstances  the allowed objects, or null for all
	 * @param direction        the direction of the counted edges
	 * @return the number of distinct subject-object pairs matching the request
	 */
	private long countMatches(Iterator<IdTriple> matchingTriples,
	                           Set<Long> subjectInstances,
	                           Set<Long> objectInstances,
	                           EdgeDirection direction){
		// The consumer counts runs of equal values, so it needs triples grouped by the counted
		// end. The POS and PSO orders in matchIterator provide that.
		DistinctCountConsumer counter = new DistinctCountConsumer(subjectInstances, objectInstances, direction);
		matchingTriples.forEachRemaining(counter);

		return counter.getCount();
	}

	/**
	 * @param subjectNode   the subject class
	 * @param objectNode    the object class
	 * @param direction     the direction of the edges
	 * @param predicateNode the property to match
	 * @return triple iterator that matches all instances of the given subject and object class using the predicate
	 */
	private Iterator<IdTriple> matchIterator(ClassNode subjectNode, ClassNode objectNode, EdgeDirection direction,
			PropertyNode predicateNode) {
		// Only the predicate is fixed here; the class bounds below narrow the subject and object.
		IdTriple searchPattern = new IdTriple(0L, predicateNode.getId(), 0L);
		KeyIndexBuilder linkIndexBuilder = new KeyIndexBuilder(searchPattern, true, indices);
		// OUT reads in POS order, so the triples of one predicate arrive grouped by object; IN
		// reads in PSO order, so they arrive grouped by subject.
		if (direction.equals(EdgeDirection.OUT)) {
			linkIndexBuilder.setBounds(subjectNode, objectNode)
					.setDirection(TripleOrder.POS, true);
		} else {
			linkIndexBuilder.setBounds(objectNode, subjectNode)
					.setDirection(TripleOrder.PSO, true);
		}
		return linkIndexBuilder.setInclusive(true).openIndex().open();

	}

}
