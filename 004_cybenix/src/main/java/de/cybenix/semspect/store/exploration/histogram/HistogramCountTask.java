package de.cybenix.semspect.store.exploration.histogram;

import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import de.cybenix.utils.function.LongLongBiConsumer;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * If using multiple processors for histogram creation, this class gets one part of 
 * the complete subject set and counts the occurrences of all classes/tags in this 
 * subset.
 */
public class HistogramCountTask implements Callable {
	private final Set<Long> ids;
	private final Long2LongOpenHashMap counts;
	/**
	 * Subjects are grouped by representative, so the hierarchy expansion runs once per
	 * representative instead of once per subject.
	 */
	private final Long2LongOpenHashMap subjectCounts;

	final AsyncHistogramComputation owner;

	/**
	 * Counting task for the given subset of subjects. The resulting id -&gt; count
	 * map is returned by {@link #computeCounts()}.
	 */
	public HistogramCountTask(AsyncHistogramComputation histogramComputationTask, Set<Long> subSet) {
		this.owner = histogramComputationTask;
		this.ids = subSet;
		// Each task owns its maps, so shards can be counted concurrently without locking.
		this.counts = new Long2LongOpenHashMap();
		this.subjectCounts = new Long2LongOpenHashMap();
	}

	public Map<Long, Long> computeCounts() {

		for (long id : ids) {

			/*
			 * Count the subjects per representative
			 */
			long representative = owner.representativeIndex.getRepresentative(id);
			// Three subjects sharing one representative give it a count of 3, which is later added
			// once to each of that representative's classes.
			subjectCounts.addTo(representative, 1);

			/*
			 * Increment the count of all annotations of the subject
			 */
			if (owner.annotationIndex != null) {
				// Annotations are counted once per subject without hierarchy expansion and without
				// the allowed-id filter.
				for (Long categoryId : owner.annotationIndex.getSet(id)) {
					counts.addTo(categoryId, 1);
				}
			}
		}

		/*
		 * Add the count of every representative to all of its classes, expanded
		 * along the hierarchy
		 */
		subjectCounts.forEach((LongLongBiConsumer) (clazz, count) -> {

			// Get and iterate over the classes of the representative
			LongOpenHashSet classObjects = new LongOpenHashSet();
			owner.representativeIndex.getClassIterator(clazz).forEachRemaining(classObjects::add);

			for (long classId : owner.model.expandClasses(classObjects)) {
				// Only allowed ids are counted, so expanded classes outside the selection never
				// appear in the histogram.
				if (owner.allowedIds.contains(classId)) {
					counts.addTo(classId, count);
				}
			}
		});

		return counts;
	}

	@Override
	public Object call() {
		return computeCounts();
	}
}
