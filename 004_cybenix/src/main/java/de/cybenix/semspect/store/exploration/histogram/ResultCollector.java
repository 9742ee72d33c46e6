/*
 * Turns a set of subject ids into two results over a class hierarchy. collectCounts gives, for
 * each hierarchy node, how many subjects it holds, plus a count for each category. collectObjects
 * maps each subject's label to the labels of the nodes holding it, plus its category names. Both
 * methods are synchronized because they rebuild shared fields on every call. Subclasses change how
 * matching nodes are found by overriding countMatches and findMatching; the base versions test
 * every node in the model's alias map.
 */
package de.cybenix.semspect.store.exploration.histogram;

import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.dictionary.build.TermDictionary;
import de.cybenix.hierarchy.AbstractHierarchy;
import de.cybenix.hierarchy.KeyedLongSet;
import de.cybenix.classhierarchy.ClassNode;
import de.cybenix.index.posting.PostingBuilder;
import de.cybenix.semspect.store.exploration.categories.Category2;
import de.cybenix.semspect.store.exploration.categories.UserDefinedCategoryManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;

/**
 * Counts subjects per hierarchy node and maps subjects to node labels. With categoryManager null, every
 * annotation step is skipped and results carry node data only.
 */
public class ResultCollector {

    protected final TermDictionary dictionary;
    protected final AbstractHierarchy model;
    protected final UserDefinedCategoryManager categoryManager;
    /**
     * Maps a subject id to the ids of its categories. It is null exactly when categoryManager is
     * null.
     */
    protected final PostingBuilder annotationIndex;
    protected final Set<Long> subjects;

    /**
     * Results of the last collect call. The annotation fields are left unset when there is no
     * category manager.
     */
    protected List<ResultEntry> annotationCounts;
    protected List<ResultEntry> counts;
    protected Map<String, Set<String>> subjectObjects;
    protected Map<String, Set<String>> annotationObjects;

    /**
     * Maps a node's first id to its subject count. It is rebuilt at the start of each
     * collectCounts call, so repeated calls do not add up.
     */
    protected Map<Long, Long> counters;
    protected Map<Long, Long> annotationCounters;

    protected Set<Long> selected;
    /**
     * Maps a class id to its dictionary label. It is created fresh on each collectObjects call, so
     * each id is looked up at most once per call.
     */
    protected Map<Long, String> labelCache;

    public ResultCollector(TermDictionary dictionary, Set<Long> subjects, AbstractHierarchy model, UserDefinedCategoryManager categoryManager, Set<Long> selected) {
        this.dictionary = dictionary;
        this.model = model;
        this.categoryManager = categoryManager;
        if (categoryManager != null) {
            this.annotationIndex = categoryManager.getMemberIndex();
        } else {
            this.annotationIndex = null;
        }
        this.subjects = subjects;
        this.selected = selected;
    }

    public ResultCollector(TermDictionary dictionary, Set<Long> subjects, AbstractHierarchy model, Set<Long> selected) {
        this.dictionary = dictionary;
        this.model = model;
        this.categoryManager = null;
        this.annotationIndex = null;
        this.subjects = subjects;
        this.selected = selected;
    }

    public synchronized HistogramResult collectCounts() {
        counters = new HashMap<>();

        //  initialize depending on annotation availability
        if (categoryManager != null) {
            // Created only when categories exist, and every later use sits behind the same null
            // check.
            annotationCounters = new HashMap<>();
        }

        //  count each subject
        for (long subject : subjects) {

            //  count matching nodes
            countMatches(subject);

            if (categoryManager != null) {
                //  count matching annotations
                countAnnotations(subject);
            }

        }

        //  node entries
        counts = toEntries(counters);

        if (categoryManager != null) {
            //  annotations
            annotationCounts = toAnnotationEntries(categoryManager, annotationCounters);
            return new HistogramResult(counts, annotationCounts);
        } else {
            return new HistogramResult(counts);
        }
    }

    protected void countMatches(long subject) {
        // Tests every node in the alias map for every subject and skips nodes for which getNode
        // gives no set. For example, a subject held by nodes A and B raises both of their counters
        // by one.
        for (ClassNode node : model.getNodesByAlias().values()) {

            //  check matching count
            KeyedLongSet subjectSet = model.getNode(node);
            if (subjectSet != null && subjectSet.contains(subject)) {

                //  increment
                Long val = counters.putIfAbsent(node.getFirstId(), 1L);
                // putIfAbsent stores 1 on a first hit and otherwise returns the previous count,
                // which is then raised by one; for example, 3 becomes 4.
                if (val != null) {
                    counters.put(node.getFirstId(), val + 1);
                }
            }
        }
    }

    /**
     * Records the names of the subject's categories under its label. A subject in no category gets
     * no entry. It needs categoryManager and annotationObjects to be set, as collectObjects
     * arranges.
     */
    protected void putAnnotationObjects(long subject, String label) {
        Set<String> annotations = annotationIndex.getSet(subject)
                .stream()
                .map(id -> categoryManager.getCategoryById(id).getName())
                .collect(Collectors.toCollection(UnifiedSet::new));
        if (!annotations.isEmpty()) annotationObjects.put(label, annotations);
    }

    public synchronized NodeMappingResult collectObjects() {
        subjectObjects = new HashMap<>();
        labelCache = new HashMap<>();

        if (categoryManager != null) {
            annotationObjects = new HashMap<>();
        }

        for (long subject : subjects) {

            //  get objects
            Set<ClassNode> nodes = findMatching(subject);
            // Every id of each matching node becomes a label, so a node with two ids yields two
            // labels.
            Set<String> objects = labelsOf(nodes);

            // Subjects with the same dictionary label overwrite each other's entry, and the last
            // one wins.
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

    /**
     * Performs the same scan as countMatches, but returns the matching nodes instead of counting
     * them.
     */
    protected Set<ClassNode> findMatching(long subject) {
        Set<ClassNode> nodes = new UnifiedSet<>();
        for (ClassNode node : model.getNodesByAlias().values()) {
            KeyedLongSet subjectSet = model.getNode(node);
            if (subjectSet != null && subjectSet.contains(subject)) {
                nodes.add(node);
            }
        }
        return nodes;
    }

    protected Set<String> labelsOf(Set<ClassNode> nodes) {
        Set<String> labels = new UnifiedSet<>();
        for (ClassNode node : nodes) {
            for (Long classId : node.getIds()) {

                //  cache labels
                String label = labelCache.getOrDefault(classId, null);
                // Only a cache miss goes to the dictionary, and its result is stored for later
                // subjects in this call.
                if (label == null) {
                    label = dictionary.getTerm(classId, TripleRole.OBJECT).toString();
                    labelCache.put(classId, label);
                }

                labels.add(label);
            }
        }
        return labels;
    }

    protected void countAnnotations(long subject) {
        // Each category the subject belongs to gains one. The category ids are resolved to names
        // later, in toAnnotationEntries.
        for (long annotation : annotationIndex.getSet(subject)) {
            Long val = annotationCounters.putIfAbsent(annotation, 1L);
            if (val != null) {
                annotationCounters.put(annotation, val + 1);
            }
        }
    }


    /**
     * Turns counters keyed by first id back into entries. The node is found by that id, and one
     * entry is made for each class id of the node; all of them share the same count and use the
     * node set's size as the total. Ids without a node or without a set are dropped. The parameter
     * hides the counts field.
     */
    protected List<ResultEntry> toEntries(Map<Long, Long> counts) {
        List<ResultEntry> list = new ArrayList<>();
        counts.forEach((id, count) -> {

            //  retrieve label
            ClassNode node = model.getNodesByAlias().get(id);
            if (node == null) return;
            KeyedLongSet nodeSet = model.getNodes().get(node);
            if (nodeSet == null) return;

            for (Long classId : node.getIds()) {
                String label = dictionary.getTerm((long) classId, TripleRole.OBJECT).toString();
                list.add(new ResultEntry(label, count, nodeSet.size()));
            }
        });
        return list;
    }

    /**
     * Each category id yields one entry, holding its name, the subject count and the category's
     * own size as the total.
     */
    protected List<ResultEntry> toAnnotationEntries(UserDefinedCategoryManager index, Map<Long, Long> counts) {
        List<ResultEntry> list = new ArrayList<>();
        counts.forEach((annotationId, count) -> {
            Category2 annotation = index.getCategoryById(annotationId);
            list.add(new ResultEntry(annotation.getName(), count, annotation.size()));
        });
        return list;
    }

}
