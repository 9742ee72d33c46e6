/*
 * Accepts a triple when its subject lies in the subject set and its object in the object set,
 * either set being optional.
 */
package de.cybenix.filter;

import de.cybenix.rdf.data.triples.Triple2;

import java.util.Set;
import java.util.function.Predicate;

import javax.annotation.Nullable;

/**
 * Filters triples matching a given set of subjects and/or objects
 *
 */
public class TripleMatchPredicate<E extends Triple2> implements Predicate<E> {


    private final Set<Long> subjects;
    private final Set<Long> objects;


    public TripleMatchPredicate(@Nullable Set<Long> subjects, @Nullable Set<Long> objects) {
        this.subjects = subjects;
        this.objects = objects;
    }

    /**
     * A null set imposes no constraint; with subjects {1,2} and objects null, a triple with
     * subject 2 passes whatever its object.
     */
    public boolean matches(E t){
        return (subjects == null || subjects.contains(t.getSubject()))
                && (objects == null || objects.contains(t.getObject()));
    }

    @Override
    public boolean test(E t) {
        return matches(t);
    }
}
