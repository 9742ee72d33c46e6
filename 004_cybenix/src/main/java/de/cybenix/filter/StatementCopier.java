package de.cybenix.filter;

import de.cybenix.bitmap.quad.PositionedQuad;

import java.util.function.Function;

/**
 * Copies into one shared instance; callers keeping a result must copy it themselves.
 */
public class StatementCopier implements Function<PositionedQuad, PositionedQuad> {

  // Reused for every call; the returned instance is overwritten by the next call
  private PositionedQuad copy = new PositionedQuad();

  public PositionedQuad copy(PositionedQuad t) {
    copy.set(t.getObject(), t.getPredicate(), t.getSubject(), t.getFourth(), t.getPosition());
    return copy;
  }

  @Override
  public PositionedQuad apply(PositionedQuad t) {
    return copy(t);
  }

}
