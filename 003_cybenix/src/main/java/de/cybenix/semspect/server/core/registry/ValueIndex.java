/*
 * Contract for reading and writing entity labels within a context, with helpers that join labels
 * and save without a scope.
 */
package de.cybenix.semspect.server.core.registry;

import de.cybenix.semspect.server.core.component.Module;
import de.cybenix.semspect.server.core.model.Entity2;
import de.cybenix.semspect.server.core.model.Text;
import de.cybenix.semspect.server.core.model.label.Label2;

import java.util.Set;

public interface ValueIndex<T extends Entity2> extends Module {

  default String joinLabels(T object) {
    // Example: labels {"a","b"} give "a, b", in the set's iteration order; an empty set gives "".
    return String.join(", ", labels(object));
  }
  Set<String> labels(T object);
  <CT> void saveWithScope(T object, Label2<CT> label, Text scope, CT context);

  default <CT> void saveLabel(T object, Label2<CT> label) {
    // Saves with a null scope and a null context, leaving their meaning to saveWithScope.
    saveWithScope(object, label, null, null);
  }
  ValueIndex<T> withContext(Text context);
}
