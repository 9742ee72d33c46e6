/*
 * Builds a per-class histogram for a set of subjects and maps each subject to its class labels.
 * collectCounts runs one HistogramCountTask per non-empty shard of the sharded subject set on the
 * executor. It sums their id-to-count maps and turns each id into a class or user-defined category
 * entry. The tasks read representativeIndex, allowedIds and the inherited model from this
 * instance. collectObjects works sequentially and rebuilds the inherited subjectObjects,
 * labelCache and annotationObjects fields on every call. Both methods are synchronized, so they
 * never overlap on one instance.
 */
package de.cybenix.semspect.store.exploration.histogram;

import de.cybenix.dictionary.build.TermDictionary;
import de.cybenix.hierarchy.AbstractHierarchy;
import de.cybenix.index2.RepresentativeIndex;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.a.k.log.LogContext;
import de.cybenix.sharded.ShardedLongSet;
import de.cybenix.semspect.store.exploration.categories.Category2;
import de.cybenix.semspect.store.exploration.categories.UserDefinedCategoryManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;

/**
 * Histogram computation using multiple processors in parallel.
 */
public class AsyncHistogramComputation extends ResultCollector {

	final RepresentativeIndex representativeIndex;
	/**
	 * Class ids that may appear in either result; other ids are dropped by the count tasks and by
	 * collectObjects.
	 */
	final Set<Long> allowedIds;
	private final ExecutorService executor;

	/**
	 * Histogram computation including user-defined categories.
	 */
	public AsyncHistogramComputation(TermDictionary dictionary, Set<Long> ids, Set<Long> subjects, RepresentativeIndex representativeIndex, AbstractHierarchy model,
									 UserDefinedCategoryManager categoryManager, ExecutorService executorService) {
		super(dictionary, subjects, model, categoryManager, ids);
		this.allowedIds = ids;
		this.representativeIndex = representativeIndex;
		this.executor = executorService;
	}

	/**
	 * Histogram computation without user-defined categories.
	 */
	public AsyncHistogramComputation(TermDictionary dictionary, Set<Long> ids, Set<Long> subjects, RepresentativeIndex representativeIndex,
									 AbstractHierarchy model, ExecutorService executorService) {
		super(dictionary, subjects, model, ids);
		this.allowedIds = ids;
		this.representativeIndex = representativeIndex;
		this.executor = executorService;
	}

	/**
	 * Basically, it gets the counts from the different histogram threads and groups
	 * them together.
	 */
	@Override
	public synchronized HistogramResult collectCounts() {
				List<Callable<Map<Long, Long>>> tasks = new ArrayList<>();

		// Only a ShardedLongSet can be split. Empty shards get no task, so if every shard is empty
		// no task runs and the histogram comes back empty.
		if (subjects instanceof ShardedLongSet) {
			ShardedLongSet shardedSet = (ShardedLongSet) subjects;
			for (Set<Long> shard : shardedSet.getShards()) {
				if (!shard.isEmpty()) {
					tasks.add(new HistogramCountTask(this, shard));
				}
			}
		} else {
			throw new IllegalArgumentException("Given set must be a SplittedSet object for asynchronous histogram computation.");
		}

		/*
		 * Sum up all counts
		 */
		Map<Long, Long> counts = null;
		try {
			// invokeAll blocks until every task has finished, so get only collects finished
			// results. A failed task is logged and contributes an empty map, and the histogram
			// then lacks that shard. Counts for the same id from different shards are added: shard
			// maps {5=2} and {5=3, 7=1} merge to {5=5, 7=1}.
			counts = executor
					.invokeAll(tasks).stream()
					.map(future -> {
						try {
							return future.get();
						}
						catch (InterruptedException | ExecutionException e) {
							
							LogContext.current().error(e.getMessage());
							return Collections.<Long, Long>emptyMap();
						}

					})
					.flatMap(m -> m.entrySet().stream())
					.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, Long::sum, HashMap::new));
		} catch (InterruptedException e) {

			LogContext.current().error(e.getMessage());
			// Restores the interrupt flag that catching cleared, then continues with no counts,
			// which yields an empty histogram rather than an exception.
			Thread.currentThread().interrupt();
			counts = new HashMap<>();
		}

		List<ResultEntry> classResults = new ArrayList<>();
		List<ResultEntry> userDefinedResults = new ArrayList<>();

		for (Map.Entry<Long, Long> entry : Objects.requireNonNull(counts).entrySet()) {
			// Ids up to categoryManager.getLastId() are classes and higher ids are user-defined
			// categories. The size reported for a class is the size of its model node.
			if (categoryManager == null || entry.getKey() <= categoryManager.getLastId()) {
				long countAllSubclassesPlusSelf = model.getNodeById(entry.getKey()).size();
				// Class ids resolve through the dictionary in the OBJECT role, while
				// collectObjects resolves subjects in the SUBJECT role.
				String className = dictionary.getTerm(entry.getKey(), TripleRole.OBJECT).toString();
				classResults.add(new ResultEntry(className, entry.getValue(), countAllSubclassesPlusSelf));
			} else {
				// Higher ids are resolved through the category manager, and the category's own
				// size takes the place the node size has for classes.
				Category2 category = categoryManager.getCategoryById(entry.getKey());
				String categoryName = categoryManager.getCategoryById(entry.getKey()).getName();
				userDefinedResults.add(new ResultEntry(categoryName, entry.getValue(), category.size()));
			}
		}

		// Without categoryManager the result carries an empty category list rather than null.
		if (categoryManager != null) {
			return new HistogramResult(classResults, userDefinedResults);
		} else {
			return new HistogramResult(classResults);
		}
	}

	/**
	 * Given a set of subjects, this method collects for every subject IRI the set
	 * of the corresponding class IRIs.
	 *
	 */
	@Override
	public synchronized NodeMappingResult collectObjects() {
		// Fresh maps on each call keep earlier calls' entries out of this result; a result
		// returned earlier keeps the maps it was built with.
		subjectObjects = new HashMap<String, Set<String>>();
		labelCache = new HashMap<>();

		if (categoryManager != null) {
			annotationObjects = new HashMap<>();
		}

		for (long subject : subjects) {

			/*
			 * Get all classes associated with the subject
			 */
			Set<Long> associatedClasses = representativeIndex.getClassSet(subject);
			// Expands the subject's classes through the model hierarchy, then keeps only allowed
			// ids, the same filter the count tasks apply.
			Set<Long> subclassesSet = model.expandClasses(associatedClasses);
			subclassesSet.removeIf(obj -> !allowedIds.contains(obj));

			/*
			 * Resolve the classes to their labels using the labelCache
			 */
			Set<String> objectNames = subclassesSet
					.stream()
					.map(id -> {
						// Each class id goes to the dictionary once per call; later subjects with
						// the same class reuse the cached label.
						String labelFromCache = labelCache.get(id);
						if (labelFromCache != null) {
							return labelFromCache;
						}
						labelFromCache = dictionary.getTerm(id, TripleRole.OBJECT).toString();
						labelCache.put(id, labelFromCache);
						return labelFromCache;
					}).collect(Collectors.toCollection(UnifiedSet::new));

			String subjectName = dictionary.getTerm(subject, TripleRole.SUBJECT).toString();

			subjectObjects.put(subjectName, objectNames);

			if (categoryManager != null) {
				putAnnotationObjects(subject, subjectName);
			}

		}

		if (categoryManager != null) {
			return new NodeMappingResult(subjectObjects, annotationObjects);
		} else {
			return new NodeMappingResult(subjectObjects);
		}
	}
}
