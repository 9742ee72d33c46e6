/*
 * Contract for collecting a summary of label sets, relationship types and their attributes, and
 * for merging summaries.
 */
package de.cybenix.semspect.server.core.summary;

import de.cybenix.semspect.server.core.model.dossier.definition.UndefinableKey;
import de.cybenix.utils.pair.Pair;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

public interface Summary {

    void addLabelSet(Set<String> names);

    void addLabel(String name);

    void addCategoryAttributes(Set<String> category,
                               Stream<Pair<String, UndefinableKey>> attributeName2AttributeTypes);

    void addRelationshipAttributes(String relationshipName,
                                   Stream<Pair<String, UndefinableKey>> attributeName2AttributeTypes);

    void addRelType(String relName);

    void incrementRelType(String relName);

    void addAttribute(String key);

    void merge(Summary other);

    Map<Set<String>, Long> getLabelCounts();

    Map<String, Long> getRelTypeCounts();

    long getTotalRelCount();

    Set<String> getAttributes();

    default Stream<String> getLabels() {
        // Flattens the label-set keys into single labels, each given once: keys {A,B} and {B} give
        // A and B.
        return getLabelCounts()
                .keySet()
                .stream()
                .flatMap(Collection::stream)
                .distinct();
    }

    Map<Set<String>, Map<String, Set<UndefinableKey>>> getCategoryAttributes();

    Map<String, Map<String, Set<UndefinableKey>>> getRelationshipAttributes();

    Map<String, Set<UndefinableKey>> getAllAttributeTypes();

    Stream<String> getRelTypes();

}
