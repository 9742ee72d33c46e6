/*
 * Accumulates a graph summary: counts per label set and per relationship type, a set of attribute
 * keys, and attribute types per label set and per relationship type. Counts grow through addCount,
 * while addLabel and addRelType put a zero count, replacing any count already there. merge folds
 * another Summary in by summing shared counts and joining sets. The getters return the live
 * fields, so changes made through them alter this summary.
 */
package de.cybenix.semspect.server.core.summary;

import de.cybenix.semspect.server.core.model.dossier.definition.UndefinableKey;
import de.cybenix.utils.collections.CollectionUtils;
import de.cybenix.utils.pair.Pair;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

public class MutableSummary implements Summary {

    /**
     * Keyed by the whole label set, so {A,B} and {A} are counted separately.
     */
    private final Map<Set<String>, Long> labelCounts = CollectionUtils.newMap();
    private final Map<String, Long> relTypeCounts = CollectionUtils.newMap();
    private final Set<String> attributes = CollectionUtils.newSet();
    private final Map<Set<String>, Map<String, Set<UndefinableKey>>> categoryAttributes = CollectionUtils.newMap();
    private final Map<String, Map<String, Set<UndefinableKey>>> relationshipAttributes = CollectionUtils.newMap();

    @Override
    public void addLabelSet(Set<String> labels) {
        addCount(labels, this.labelCounts, 1);
    }

    public void addLabelSetCount(Set<String> labels, long count) {
        addCount(labels, this.labelCounts, count);
    }

    @Override
    public void addLabel(String label) {
        // put overwrites: after addLabelSet({X}) twice, addLabel(X) leaves {X} at 0 instead of 2.
        this.labelCounts.put(Collections.singleton(label), 0L);
    }

    @Override
    public void addCategoryAttributes(Set<String> category,
                                      Stream<Pair<String, UndefinableKey>> attributeName2AttributeTypes) {
        CollectionUtils.addStreamNested(category, attributeName2AttributeTypes, categoryAttributes);
    }

    @Override
    public void addRelationshipAttributes(String relationshipName,
                                          Stream<Pair<String, UndefinableKey>> attributeName2AttributeTypes) {
        CollectionUtils.addStreamNested(relationshipName, attributeName2AttributeTypes, relationshipAttributes);
    }

    @Override
    public void addRelType(String relName) {
        // As with addLabel, any earlier count for relName is replaced by 0.
        this.relTypeCounts.put(relName, 0L);
    }

    @Override
    public void incrementRelType(String relName) {
        addCount(relName, relTypeCounts, 1);
    }

    public void addRelTypeCount(String relName, long count) {
        addCount(relName, relTypeCounts, count);
    }

    @Override
    public void addAttribute(String key) {
        this.attributes.add(key);
    }

    static <T> void addCount(T elem, Map<T, Long> map, long value) {
        // compute starts an absent key at value and otherwise adds value to it: addCount("R", m,
        // 1) twice, then with 5, gives 7.
        map.compute(elem, (type, count) ->
                count == null ? value : count + value);

    }

    @Override
    public void merge(Summary other) {
        mergeCounts(this.labelCounts, other.getLabelCounts());
        mergeCounts(this.relTypeCounts, other.getRelTypeCounts());
        // Attribute keys are joined as a set, so duplicates collapse.
        this.attributes.addAll(other.getAttributes());
        CollectionUtils.mergeNestedSets(this.categoryAttributes, other.getCategoryAttributes());
        CollectionUtils.mergeNestedSets(this.relationshipAttributes, other.getRelationshipAttributes());
    }

    static <T> void mergeCounts(Map<T, Long> mergee, Map<T, Long> merger) {
        // Keys present in both maps are combined with Long::sum.
        CollectionUtils.mergeAll(mergee, merger, Long::sum);
    }

    @Override
    public Map<Set<String>, Long> getLabelCounts() {
        return labelCounts;
    }

    @Override
    public Map<String, Long> getRelTypeCounts() {
        return relTypeCounts;
    }

    @Override
    public long getTotalRelCount() {
        // Sums the count of each relationship type; an empty map gives 0, and types only added by
        // addRelType add nothing.
        return relTypeCounts.values()
                .stream()
                .mapToLong(value -> value)
                .sum();
    }

    @Override
    public Set<String> getAttributes() {
        return attributes;
    }

    @Override
    public Map<Set<String>, Map<String, Set<UndefinableKey>>> getCategoryAttributes() {
        return categoryAttributes;
    }

    @Override
    public Map<String, Map<String, Set<UndefinableKey>>> getRelationshipAttributes() {
        return this.relationshipAttributes;
    }

    // attribute types gathered over all relationship types
    @Override
    public Map<String, Set<UndefinableKey>> getAllAttributeTypes() {
        final Map<String, Set<UndefinableKey>> result = CollectionUtils.newMap();
        // Only relationship attributes are gathered here; category attributes are not included.
        getRelationshipAttributes()
                .values()
                .forEach(elem ->
                        CollectionUtils.putAllSets(result, elem));
        return result;
    }

    @Override
    public String toString() {
        return "Summary{" +
                "labelsToCount=" + labelCounts +
                ", relTypesToCount=" + relTypeCounts +
                ", attributes=" + attributes +
                ", categoryNamesToAttributeToAttributeTypeMap=" + categoryAttributes +
                ", relationshipNameToAttributeToAttributeTypes=" + relationshipAttributes +
                '}';
    }

    @Override
    public Stream<String> getRelTypes() {
        // Includes types whose count is still 0.
        return this.relTypeCounts
                .keySet()
                .stream();
    }
}
