/*
 * Predicate that accepts a triple when its subject is in the subject set and its object is in the
 * object set. A null set places no restriction on its position.
 */
package de.cybenix.filter;

import de.cybenix.core.index.triples.IdTriple;

import java.util.Set;
import java.util.function.Predicate;

import javax.annotation.Nullable;

public class TripleMatcher<E extends IdTriple> implements Predicate<E> {

  private final Set<Long> subjects;

  private final Set<Long> objects;

  public TripleMatcher(@Nullable Set<Long> subjects, @Nullable Set<Long> objects) {
    this.subjects = subjects;
    this.objects = objects;
  }

  public boolean matches(E t) {
    // Example: subjects {1, 2} and objects null accept (2, p, 9) but reject (3, p, 9). An empty
    // set matches nothing.
    return (subjects == null || subjects.contains(t.getSubject())) && (objects == null || objects.contains(t.getObject()));
  }

  @Override
  public boolean test(E t) {
    return matches(t);
  }

}
