/*
 * Builds, at construction, a lookup from each non-literal object id to the set of predicate ids
 * that occur with it. collectEdges scans the triples yielded by matchingTriplesReverse.
 * buildClosure groups the sorted pairs by object into a PostingBuilder that starts at the subject
 * section offset and spans up to the string literal section. getReachable returns the set stored
 * for one id.
 */
package de.cybenix.index3;

import de.cybenix.build.TripleStore;
import de.cybenix.dictionary.build.CompactDictionary;
import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.index.posting.PostingBuilder;
import de.cybenix.rdf.ColumnType;
import de.cybenix.relation.PackedPairIterator;
import de.cybenix.relation.PackedPairList;

import java.util.Set;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;
import org.github.jamm.Unmetered;

public class ClosureIndex {

    @Unmetered
    private final transient CompactDictionary dictionary;

    @Unmetered
    private final transient TripleStore dataset;

    private PostingBuilder closure;

    public ClosureIndex(TripleStore dataset) {
        this.dataset = dataset;
        this.dictionary = dataset.getDictionary2();
        init();
    }

    private void init() {
        PackedPairList classRelationships = collectEdges();
        buildClosure(classRelationships);
    }

    // pairs every non-literal object with the predicates pointing to it, sorted by object
    private PackedPairList collectEdges() {
        PackedPairList classRelationships = new PackedPairList((byte) 32);
        var it = dataset.matchingTriplesReverse(new IdTriple(0, 0, 0));
        while (it.hasNext()) {
            var t = it.next();
            var object = t.getObject();
            if (!dictionary.isLiteral(object)) {
                classRelationships.add(object, t.getPredicate());
            }
        }
        classRelationships.sortByLeft();
        return classRelationships;
    }

    private void buildClosure(PackedPairList classRelationships) {
        var start = dictionary.getSectionOffset(ColumnType.SUBJECT);
        var end = dictionary.getSectionOffset(ColumnType.STRING_LITERAL);
        closure = new PostingBuilder(start, end - start);

        PackedPairIterator it = classRelationships.pairIterator();
        // 0 means no group has started yet. Example: pairs (5,a), (5,b), (7,c) start group 5, add
        // b, store {a,b} under 5 on reaching 7, and the final flush stores {c} under 7.
        long objectId = 0;

        var set = new UnifiedSet<Long>();
        while (it.hasNext()) {
            var pair = it.nextPair();
            if (objectId != pair.getLeft()) {
                if (objectId != 0) {
                    closure.setSet(objectId, set);
                }
                objectId = pair.getLeft();
                // A fresh set keeps later pairs out of the one just handed to setSet.
                set = new UnifiedSet<>();
            }
            set.add(pair.getRight());
        }
        // The loop stores a group only when the object changes, so the last group is stored here.
        if (objectId != 0) {
            closure.setSet(objectId, set);
        }
        closure.compact();
    }

    public Set<Long> getReachable(long id) {
        return closure.getSet(id);
    }
}
