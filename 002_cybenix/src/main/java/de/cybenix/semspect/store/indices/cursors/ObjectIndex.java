/*
 * Builds cursors over plain Triple2 entries; IriTriple sources are first turned into triples with
 * the index dictionary. forDirection returns a PlainObjectIndex. The OUT one takes the builder's
 * fields as they are. The IN one gets swapped bounds, swapped included and excluded ids, a copied
 * target and the comparator from effectiveFilterMode.
 */
package de.cybenix.semspect.store.indices.cursors;

import de.cybenix.core.triples.model.IriTriple;
import de.cybenix.core.triples.model.Triple2;
import de.cybenix.core.triples.model.TripleComparator;
import de.cybenix.semspect.store.indices.property.ClosureIndices;
import de.cybenix.semspect.store.persistence.model.Direction2;

public class ObjectIndex
    extends AbstractIndexBuilder<Triple2> {

  public ObjectIndex(
      final Triple2 target,
      final ClosureIndices indices) {

    super(new Triple2(target), Triple2::new, indices);
  }

  public ObjectIndex(
      final Triple2 target,
      final boolean useGivenSource,
      final ClosureIndices indices) {

    // With useGivenSource true the builder keeps the Triple2 created on this line, not the
    // caller's object.
    super(new Triple2(target), useGivenSource, Triple2::new, indices);
  }

  public ObjectIndex(
      final IriTriple source,
      final ClosureIndices indices) {

    this(source.toTriple(indices.getDictionary()), indices);
  }

  public ObjectIndex(
     final IriTriple source,
      final boolean useGivenSource,
      final ClosureIndices indices) {

    this(source.toTriple(indices.getDictionary()), useGivenSource, indices);
  }

  @Override
  public IndexSource<Triple2> forDirection(final Direction2 direction)
  {
    if (direction.equals(Direction2.OUT))
    {
      // The OUT index gets this builder's own target object, not a copy.
      return new PlainObjectIndex(
        getId(),
        this.store,
        this.lowerBound,
        this.upperBound,
        this.includedIds,
        this.excludedIds,
        this.target,
        getFactory(),
        this.ascending,
        this.filterMode, 
        this.filtered,
        this.fromSource,
        this.skipHidden
      );
    }
    else
    {
      // 反向 (IN)：交换上下界以及包含/排除的 ID 集合
      final Triple2 copyTarget = copyTarget();
      final TripleComparator copyFilterMode = effectiveFilterMode();

      return new PlainObjectIndex(
        getId(),
        this.store,
        this.upperBound,
        this.lowerBound,
        this.excludedIds,
        this.includedIds,
        copyTarget,
        getFactory(),
        this.ascending,
        copyFilterMode, 
        this.filtered,
        this.fromSource,
        this.skipHidden
      );
    }
  }
}
