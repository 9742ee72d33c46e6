/*
 * Reads and writes entity labels through a LabelService. Reads use the scope bound at
 * construction, while writes take their scope per call. withContext yields a new index on the same
 * service with another scope.
 */
package de.cybenix.semspect.server.core.registry;

import de.cybenix.semspect.server.core.util.LabelService;
import de.cybenix.semspect.server.core.messages.MessageSource;
import de.cybenix.semspect.server.core.model.Entity2;
import de.cybenix.semspect.server.core.model.Text;
import de.cybenix.semspect.server.core.model.label.Label2;

import java.util.Set;

public class DefaultValueIndex<T extends Entity2> implements ValueIndex<T> {

  private final LabelService<T> store;
  private final Text scope;

  DefaultValueIndex(LabelService<T> store, Text scope) {
    this.store = store;
    this.scope = scope;
  }

  public static <T extends Entity2> DefaultValueIndex<T> create(MessageSource messageSource) {
    // Starts with Text.EMPTY as the read scope and a new LabelService built from the message
    // source.
    return new DefaultValueIndex<>(new LabelService<T>(messageSource), Text.EMPTY);
  }

  /** {@inheritDoc} */
  @Override
  public Set<String> labels(T object) {
    return store.fetchLabel(object, scope);
  }

  /** {@inheritDoc} */
  @Override
  public <CT> void saveWithScope(T object, Label2<CT> label, Text scope, CT context) {
    // The scope parameter shadows the field, so the write uses the caller's scope and not the
    // bound one.
    store.applyCommand(object, label, scope, context);
  }

  @Override
  public ValueIndex<T> withContext(Text scope) {
    // The new index shares the LabelService, so writes through either index go to the same
    // service.
    return new DefaultValueIndex<>(store, scope);
  }
}
