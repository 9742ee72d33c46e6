package de.cybenix.semspect.server.core.registry;

import de.cybenix.semspect.server.core.model.ModelNode;
import de.cybenix.semspect.server.core.model.Text;

/**
 * Stores component ids and formatted strings.
 *
 * @param <E> Type of the stored component
 */
public interface ScopedRepository<E extends ModelNode> extends IdAssigner<E>, ValueIndex<E>, ObjectRepository<E>, LabelFormatter<E> {
  ScopedRepository<E> scoped(Text scope);

  /**
   * Both scope views come from scoped(), so label formatting and value lookup share one scope.
   */
  @Override
  default LabelFormatter withScope(Text scope) {
    return scoped(scope);
  }

  @Override
  default ValueIndex withContext(Text scope) {
    return scoped(scope);
  }
}
