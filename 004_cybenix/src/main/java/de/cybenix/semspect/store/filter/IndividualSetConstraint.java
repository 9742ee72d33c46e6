/*
 * Restricts nodes to a fixed set of individual IRIs, optionally negated. resolveIds turns the IRIs
 * into dictionary ids once and caches the result. The cost estimator prices this constraint at 0,
 * so it sorts ahead of costlier siblings in a conjunction.
 */
package de.cybenix.semspect.store.filter;

import de.cybenix.dictionary.build.CompactDictionary;
import de.cybenix.core.index.triples.TripleRole;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;

public class IndividualSetConstraint extends Constraint {

  private final Set<String> individuals;

  /**
   * Null until resolveIds is first called, after which it holds the cached set of ids.
   */
  private Set<Long> individualIds = null;

  public IndividualSetConstraint(Set<String> individuals, boolean minus) {
    super(minus);
    this.individuals = individuals;
  }

  public Set<String> getIndividuals() {
    return individuals;
  }

  /**
   * Synchronized so that concurrent first calls build the set only once. Later calls return the
   * cache and ignore the dictionary they pass in. Each IRI is looked up in the subject role.
   */
  public synchronized Set<Long> resolveIds(CompactDictionary compactDictionary) {
    if (this.individualIds == null) {
      this.individualIds = individuals.stream()
        .map(i -> compactDictionary.findId(i, TripleRole.SUBJECT))
        .collect(Collectors.toCollection(LongOpenHashSet::new));
    }
    return this.individualIds;
  }

  @Override
  public Constraint copy() {
    // Copies the IRIs into a new set; the cached ids and the cost are not carried over.
    return new IndividualSetConstraint(new UnifiedSet<>(individuals), this.minus);
  }

  @Override
  protected String describe() {
    return "CONTAINS INDIVIDUALS: " + individuals;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;
    IndividualSetConstraint that = (IndividualSetConstraint) o;
    return Objects.equals(individuals, that.individuals);
  }

  @Override
  public int hashCode() {
    // Only the IRIs are hashed. equals also checks minus, so the negated and plain forms share a
    // hash but are not equal.
    return Objects.hash(individuals);
  }

  @Override
  public Object clone() {
    return copy();
  }
}
