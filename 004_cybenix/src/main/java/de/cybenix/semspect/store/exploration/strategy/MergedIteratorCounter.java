/*
 * Counts, per property, the distinct instances reached from one class to another in a single pass
 * over every triple between the two class nodes. The direction decides which class and which
 * instance filter come first in the query. The filters are applied by a wrapping iterator. The
 * instances each property reaches are gathered in a bitmap, whose cardinality becomes that
 * property's count, so properties without any match do not appear in the result.
 */
package de.cybenix.semspect.store.exploration.strategy;

import de.cybenix.classhierarchy.ClassNode;
import de.cybenix.classhierarchy.RdfClassHierarchy;
import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.index.iter.SizedTripleIterator;
import de.cybenix.a.k.iterator.SubjectObjectFilterIterator;
import de.cybenix.semspect.store.query.connection.ConnectionFinder;
import de.cybenix.semspect.store.exploration.categories.UserDefinedCategoryManager;
import de.cybenix.semspect.store.indices.ctc.BaseCtcIndex;
import de.cybenix.semspect.store.report.model.EdgeDirection;

import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.Set;

import javax.annotation.Nullable;

import org.roaringbitmap.RoaringBitmap;

/**
 * Counter that merges matching subjects and then counts them
 */
public class MergedIteratorCounter extends ClassExplorationBase {
	/**
	 * Initialized after the superclass constructor, which must have set indices.
	 */
	protected BaseCtcIndex indicesIDManager = indices.getIndicesIDManager();
	protected RdfClassHierarchy ontologyIndex = indices.getContext();

	public MergedIteratorCounter(final ConnectionFinder connectionFinder, boolean prefilterHierarchy,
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
		Set<Long> class1Instances;
		Set<Long> class2Instances;
		// For IN the object class and its filter go first, so the query starts from the object
		// side.
		if (direction.equals(EdgeDirection.IN)) {
			class1Node = objectClassNode;
			class1Instances = objectInstances;
			class2Node = subjectClassNode;
			class2Instances = subjectInstances;
		} else {
			class1Node = subjectClassNode;
			class1Instances = subjectInstances;
			class2Node = objectClassNode;
			class2Instances = objectInstances;
		}

		//Count all matching triples and collect indices property wise
		SizedTripleIterator<IdTriple> matches = indices.queryNodes(class1Node, class2Node, new IdTriple(), null, true);
		matches = new SubjectObjectFilterIterator(class1Instances, class2Instances, matches);

		//Count per (non-)inverse property
		final Long2ObjectOpenHashMap<RoaringBitmap> subjectsPerProperty = new Long2ObjectOpenHashMap<>();
		RoaringBitmap currentBitmap = null;
		long currentProp = -1;
		while (matches.hasNext()) {
			IdTriple t = matches.next();
			// The last bitmap is reused while the predicate stays the same, which saves a map
			// lookup per triple. computeIfAbsent keeps the counts right even when a predicate
			// shows up again later.
			if (t.getPredicate() != currentProp) {
				currentProp = t.getPredicate();
				currentBitmap = subjectsPerProperty.computeIfAbsent(currentProp, k -> new RoaringBitmap());
			}
			// IN collects triple subjects and OUT collects triple objects. Example for OUT:
			// (a,p,x), (b,p,x), (a,q,y) give p → 1 and q → 1.
			if (direction.equals(EdgeDirection.IN)) {
				currentBitmap.add((int) t.getSubject());
			} else {
				currentBitmap.add((int) t.getObject());
			}
		}
		//Replace each bitmap by its cardinality
		Long2LongOpenHashMap result = new Long2LongOpenHashMap(subjectsPerProperty.size());
		subjectsPerProperty.forEach((link, count) -> result.put(link, count.getCardinality()));
		return result;
	}

}
