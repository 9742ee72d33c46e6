package de.cybenix.semspect.store.exploration.adjacency;

import de.cybenix.classhierarchy.ClassHierarchy;
import de.cybenix.classhierarchy.PropertyNode;
import de.cybenix.dictionary.build.CompactDictionary;

/**
 * Resolves a predicate id to its ValueKey: the predicate's IRI, which also serves as its sort
 * label, and its node in the property hierarchy, which gives the key's direction kind.
 */
class NodeResolver {

    private final ClassHierarchy classHierarchy;

    private final CompactDictionary dictionary;

    NodeResolver(ClassHierarchy classHierarchy, CompactDictionary dictionary) {
        this.classHierarchy = classHierarchy;
        this.dictionary = dictionary;
    }

    ValueKey resolve(long predicateId) {
        PropertyNode node = classHierarchy.getAllNodeMap().get(predicateId);
        // the id is the property node's, not the dictionary's
        String iri = node.getFirstLabel();
        return new ValueKey(iri, iri, node);
    }
}
