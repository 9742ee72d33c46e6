/*
 * Counts, per property, the distinct instances linked to a set of start instances by issuing one
 * index query per property and start instance. Candidate properties are those indexed between the
 * two classes together with all their ancestors. For each property, the start instances are fixed
 * one at a time in a shared search pattern. Reached instances that pass the optional object filter
 * are added to that property's bitmap, so the work grows with properties times start instances.
 */
package de.cybenix.semspect.store.exploration.strategy;

import de.cybenix.hierarchy.AbstractHierarchy;
import de.cybenix.classhierarchy.ClassNode;
import de.cybenix.classhierarchy.InverseMode;
import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.index.iter.SizedTripleIterator;
import de.cybenix.semspect.store.query.connection.ConnectionFinder;
import de.cybenix.semspect.store.exploration.categories.UserDefinedCategoryManager;
import de.cybenix.semspect.store.indices.ctc.BaseCtcIndex;
import de.cybenix.semspect.store.report.model.EdgeDirection;

import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import org.roaringbitmap.RoaringBitmap;

/**
 * A counter that collects subjects based on their link and then intersects them per property.
 */
public class SetIntersectionCounter extends ClassExplorationBase {
	protected BaseCtcIndex indicesIDManager = indices.getIndicesIDManager();
	protected AbstractHierarchy ontology4 = (AbstractHierarchy) indices.getContext();

	public SetIntersectionCounter(final ConnectionFinder connectionFinder, boolean prefilterHierarchy,
			UserDefinedCategoryManager userDefinedCategoryManager) {
		super(connectionFinder, prefilterHierarchy, userDefinedCategoryManager);
	}

	@Override
	public Long2LongOpenHashMap computeSubgraph(long subjectClassID, long objectClassID, EdgeDirection direction,
			@Nullable Set<Long> subjectInstances, @Nullable Set<Long> objectInstances) {

		ClassNode subjectClassNode = ontology4.getNodesByAlias().get(subjectClassID);
		ClassNode objectClassNode = ontology4.getNodesByAlias().get(objectClassID);

		// With no start filter, every instance of the subject class is a start instance.
		if (subjectInstances == null) {
			ClassNode subjectNode = ontology4.getNodesByAlias().get(subjectClassID);
			subjectInstances = ontology4.getNode(subjectNode);
		}
		//Count per (non-)inverse property
		final Long2ObjectOpenHashMap<RoaringBitmap> subjectsPerProperty = new Long2ObjectOpenHashMap<>();
		final IdTriple searchPattern = new IdTriple();
		// For IN the object class is queried as the first class, and each start instance goes into
		// the pattern's object position.
		final ClassNode class1 = direction.equals(EdgeDirection.IN) ? objectClassNode : subjectClassNode;
		final ClassNode class2 = direction.equals(EdgeDirection.IN) ? subjectClassNode : objectClassNode;
		final Collection<Long> possibleProperties = indices.getIndexedIds(class1, class2,
				de.cybenix.rdf.InverseMode.NON_INVERSE_AND_INVERSE);
		//Collect the indexed properties together with their ancestors
		final Stream<Long> possiblePropertyStream = possibleProperties.stream();
		final Stream<Long> expandToAncestors = propertyHierarchy.expandToAncestors(possiblePropertyStream,
				InverseMode.INVERSE_AND_NON_INVERSE);
		// The hash set removes properties reached both directly and as an ancestor, so each
		// property is queried once.
		final Collection<Long> collectedPropertiesStream = expandToAncestors
				.collect(Collectors.toCollection(LongOpenHashSet::new));
		// This copy is needed because subjectInstances may have been reassigned above, and lambdas
		// only capture effectively final locals.
		final Set<Long> finalSubjectsPerInstancePointedByAProperty = subjectInstances;
		collectedPropertiesStream.forEach(propertyID -> {
			searchPattern.setPredicate(propertyID);
			// The bitmap is created before any query runs, so a property with no match still ends
			// up in the result with count 0.
			final RoaringBitmap linkedSubjectsPerProperty = subjectsPerProperty.computeIfAbsent(propertyID,
					key -> new RoaringBitmap());
			//Get all subjects of the given property
			// create query patterns IdTriples per subject instance and fill the roaring bit map
			finalSubjectsPerInstancePointedByAProperty.forEach(subjectInstance -> {
				if (direction.equals(EdgeDirection.IN)) {
					// The pattern object is shared and mutated: the predicate is set once per
					// property and one end once per start instance. This holds only because the
					// loops run one after another.
					searchPattern.setObject(subjectInstance);
				} else {
					searchPattern.setSubject(subjectInstance);
				}
				SizedTripleIterator<IdTriple> linkedSubjectsPerInstance = indices.queryNodes(class1, class2, searchPattern, null, true);
				linkedSubjectsPerInstance.forEachRemaining(t -> {
					long linkedSubject;
					if (direction.equals(EdgeDirection.IN)) {
						linkedSubject = t.getSubject();
					} else {
						linkedSubject = t.getObject();
					}
					// && binds tighter than ||, so an instance is kept when there is no filter or
					// when the filter contains it.
					if (objectInstances != null && objectInstances.contains(linkedSubject) || objectInstances == null) {
						// Math.toIntExact throws ArithmeticException for ids outside the int range
						// instead of truncating them.
						linkedSubjectsPerProperty.add(Math.toIntExact(linkedSubject));
					}
				});
			});

		});
		//Replace the roaring bitmap counter with long
		final Long2LongOpenHashMap result = new Long2LongOpenHashMap(subjectsPerProperty.size());
		subjectsPerProperty.forEach((link, count) -> result.put(link, count.getCardinality()));
		return result;
	}
}
