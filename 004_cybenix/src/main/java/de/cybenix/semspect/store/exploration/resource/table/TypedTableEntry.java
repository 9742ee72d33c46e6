/*
 * A table row tied to a property node and a set of subject ids. The first id produced by the set's
 * iterator becomes the row's resource id, so TableEntry equality compares that id. An empty
 * subject set throws when the entry is constructed.
 */
package de.cybenix.semspect.store.exploration.resource.table;

import de.cybenix.classhierarchy.PropertyNode;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class TypedTableEntry extends TableEntry {
    private final PropertyNode predicate;
    private final Set<Long> subjects;

    public TypedTableEntry(PropertyNode predicate, String resourceIri, Set<Long> subjects,
                           Map<String, List<Comparable<?>>> propertyToObjectListMap) {
        super(subjects.iterator().next(), resourceIri, propertyToObjectListMap);
        this.predicate = predicate;
        this.subjects = subjects;
    }

    public PropertyNode getPredicate() {
        return predicate;
    }

    public Set<Long> getSubjects() {
        return subjects;
    }
}
