/*
 * Produces the same histogram and node mapping as its parent, but reads them from an inverse index
 * instead of testing hierarchy sets. collectCounts counts subjects per representative. It then
 * spreads each count onto the class ids that representative references and all their descendants,
 * keeping only ids in the selected filter. collectObjects expands each subject's own class set the
 * same way and labels the ids that survive. Category counting and category names are inherited.
 */
package de.cybenix.semspect.store.exploration.histogram;

import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.dictionary.build.TermDictionary;
import de.cybenix.hierarchy.AbstractHierarchy;
import de.cybenix.index2.RepresentativeIndex;
import de.cybenix.semspect.store.exploration.categories.UserDefinedCategoryManager;

import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import de.cybenix.utils.function.LongLongBiConsumer;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;

public class ReverseCollector extends ResultCollector {

    /**
     * Gives each subject a representative id and a class set, and gives each representative the
     * class ids it references.
     */
    private final RepresentativeIndex inverseIndex;
    /**
     * The same set as selected. Only class ids in it are counted or labelled.
     */
    private final Set<Long> subjectFilter;

    public ReverseCollector(TermDictionary dictionary, Set<Long> selected, Set<Long> subjects, RepresentativeIndex inverseIndex, AbstractHierarchy model, UserDefinedCategoryManager categoryManager) {
        super(dictionary, subjects, model, categoryManager, selected);
        this.subjectFilter = selected;
        this.inverseIndex = inverseIndex;
    }

    public ReverseCollector(TermDictionary dictionary, Set<Long> selected, Set<Long> subjects, RepresentativeIndex inverseIndex, AbstractHierarchy model) {
        super(dictionary, subjects, model, selected);
        this.subjectFilter = selected;
        this.inverseIndex = inverseIndex;
    }

    @Override
    public synchronized HistogramResult collectCounts() {

        //  counts on representative
        Long2LongOpenHashMap representativeCounts = new Long2LongOpenHashMap();

        //  initialize depending on annotation availability
        if (categoryManager != null) {
            annotationCounters = new HashMap<>();
        }

        //  count each subject
        for (long subject : subjects) {

            //  increment representative count
            representativeCounts.addTo(inverseIndex.getRepresentative(subject), 1);

            if (categoryManager != null) {
                countAnnotations(subject);
            }
        }

        //  counters transformation
        this.counts = toObjectEntries(expandToObjects(representativeCounts));


        if (categoryManager != null) {
            //  annotations
            annotationCounts = toAnnotationEntries(categoryManager, annotationCounters);
            return new HistogramResult(counts, annotationCounts);
        } else {
            return new HistogramResult(counts);
        }
    }

    /**
     * leafCounts maps each representative to its subject count. For each representative, the
     * referenced class ids are expanded with all their descendants, and each id in the filter
     * gains the whole count. For example, a representative with 5 subjects referencing class A,
     * whose descendant is B, adds 5 to A and 5 to B if both are selected. Grouping by
     * representative first means the expansion runs once per representative, not once per subject.
     */
    protected Long2LongOpenHashMap expandToObjects(Long2LongOpenHashMap leafCounts) {

        Long2LongOpenHashMap objectCounts = new Long2LongOpenHashMap();

        //  explode count onto referenced ids
        leafCounts.forEach((LongLongBiConsumer) (representative, count) -> {

            LongOpenHashSet referenced = new LongOpenHashSet();
            inverseIndex.getClassIterator(representative).forEachRemaining(referenced::add);


            // Descendants are included, so one subject counts toward a class and also toward each
            // of its subclasses.
            Set<Long> objects = model.getDescendantIdsOf(referenced);

            for (long objectId : objects) {
                if (subjectFilter.contains(objectId)) {
                    objectCounts.addTo(objectId, count);
                }
            }

        });

        return objectCounts;
    }

    /**
     * Unlike toEntries in the parent, the ids here are class ids, so each yields exactly one
     * entry, sized by its node in the model.
     */
    protected List<ResultEntry> toObjectEntries(Map<Long, Long> counts) {
        List<ResultEntry> list = new ArrayList<>();
        counts.forEach((id, count) -> {

            //  retrieve label
            long size = model.getNodeById(id).size();
                String label = dictionary.getTerm(id, TripleRole.OBJECT).toString();
                list.add(new ResultEntry(label, count, size));
        });
        return list;
    }

    @Override
    public synchronized NodeMappingResult collectObjects() {

        // Fresh maps on every call. annotationObjects is created only when categories exist, which
        // is what putAnnotationObjects relies on.
        subjectObjects = new HashMap<>();
        labelCache = new HashMap<>();

        if (categoryManager != null) {
            annotationObjects = new HashMap<>();
        }

        for (long subject : subjects) {


            //  find objects
            Set<Long> classIds = inverseIndex.getClassSet(subject);

            //  expand class ids
            Set<String> objects = model.getDescendantIdsOf(classIds)
                    .stream()
                    .filter(subjectFilter::contains)
                    .map(classId -> {

                        // The same per-call label cache as labelsOf in the parent. Here the
                        // subject's own class set is expanded directly, with no representative
                        // involved.
                        String label = labelCache.getOrDefault(classId, null);
                        if (label == null) {
                            label = dictionary.getTerm(classId, TripleRole.OBJECT).toString();
                            labelCache.put(classId, label);
                        }
                        return label;
                    })
                    .collect(Collectors.toCollection(UnifiedSet::new));

            // Subjects with the same label overwrite the earlier entry.
            String label = dictionary.getTerm(subject, TripleRole.SUBJECT).toString();
            subjectObjects.put(label, objects);

            if (categoryManager != null) {
                //  put annotation objects
                putAnnotationObjects(subject, label);
            }

        }


        if (categoryManager != null) {
            return new NodeMappingResult(subjectObjects, annotationObjects);
        } else {
            return new NodeMappingResult(subjectObjects);
        }
    }

}
