/*
 * Builds cursors over Cell entries made from annotations; annotation sources are first converted
 * with the store's dictionary. Each annotation is wrapped in a new Cell before the base builder
 * sets it as source. forDirection hands the builder's fields unchanged to a FlaggedHandleIndex for
 * OUT. For IN it swaps the bounds and the id sets and uses a copied target and the IN comparator.
 */
package de.cybenix.semspect.store.indices.cursors;

import de.cybenix.core.triples.model.TripleComparator;
import de.cybenix.rdf.bitmap.quadruples.Annotation;
import de.cybenix.core.triples.quads.cells.AnnotationSource;
import de.cybenix.rdf.bitmap.quadruples.Cell;
import de.cybenix.semspect.store.indices.property.ClosureIndices;
import de.cybenix.semspect.store.persistence.model.Direction2;

public class HandleIndex
    extends AbstractIndexBuilder<Cell> {

  public HandleIndex(
      final Annotation target,
      final ClosureIndices store) {

    super(new Cell(target), Cell::new, store);
  }

  public HandleIndex(
      final Annotation target,
      final boolean fromSource,
      final ClosureIndices store) {

    super(new Cell(target), fromSource, Cell::new, store);
  }

  public HandleIndex(
      final Annotation target,
      final boolean fromSource,
      final ClosureIndices store,
      final boolean preFetchOnAdjacency
  ) {
    this(target, fromSource, store);
    // Runs after the delegated constructor, which has already applied the field initializer, so
    // the given value replaces the default true.
    this.cached = preFetchOnAdjacency;
  }

  /**
   * Passed to FlaggedHandleIndex as its reverse flag, choosing node-id assignment; true unless the
   * four-argument constructor sets it.
   */
  private boolean cached = true;

  public HandleIndex(
      final AnnotationSource source,
      final ClosureIndices store) {
    this(source.toAnnotation(store.getDictionary()), store);
  }

  public HandleIndex(
      final AnnotationSource source,
      final boolean fromSource,
      final ClosureIndices store) {
    this(source.toAnnotation(store.getDictionary()), fromSource, store);
  }

  @Override
  public IndexSource<Cell> forDirection(final Direction2 direction)
  {
    if (direction.equals(Direction2.OUT))
    {
      // The OUT index gets this builder's own target object, not a copy.
      return new FlaggedHandleIndex(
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
        this.cached,
        this.skipHidden
      );
    }
    else
    {
      // 反向 (IN)：交换上下界以及包含/排除的 ID 集合
      final Cell copyTarget = copyTarget();
      final TripleComparator copyFilterMode = effectiveFilterMode();

      return new FlaggedHandleIndex(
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
        this.cached,
        this.skipHidden
      );
    }
  }
}
