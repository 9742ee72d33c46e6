/*
 * Formats labelled objects within one bound scope. Labels come from a LabelService for that scope;
 * each is mapped through the StringMapper and the results are joined. When the object has no
 * labels, its formatted id is used instead. Writes go to the same LabelService, with the scope
 * chosen per call. scoped and withScope return a new formatter that shares the service and mapper
 * but has another scope, so an instance never changes its own scope.
 */
package de.cybenix.semspect.server.core.registry;

import de.cybenix.semspect.server.core.util.LabelService;
import de.cybenix.semspect.server.core.messages.MessageSource;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.Labelled;
import de.cybenix.semspect.server.core.model.Text;
import de.cybenix.semspect.server.core.model.label.Label2;

import java.util.Set;

/**
 * Formats labels and keys of labelled objects within a scope.
 *
 * @param <T> Type of the labelled object
 */
public class DefaultLabelFormatter<T extends Labelled> implements LabelFormatter<T> {

  private final LabelService<T> store;
  private final Text scope;
  private final StringMapper formatter;

  DefaultLabelFormatter(LabelService<T> store, Text scope, StringMapper formatter) {
    this.store = store;
    this.scope = scope;
    this.formatter = formatter;
  }

  public static <T extends Labelled> DefaultLabelFormatter<T> create(LabelService<T> store, Text scope, StringMapper formatter) {
    return new DefaultLabelFormatter<>(store, scope, formatter);
  }

  public static <T extends Labelled> DefaultLabelFormatter<T> createFromSource(MessageSource msgs, Text scope, StringMapper formatter) {
    // Builds a new LabelService from the message source on each call, so formatters from separate
    // calls do not share a service instance.
    return new DefaultLabelFormatter<>(new LabelService<T>(msgs), scope, formatter);
  }

  @Override
  public String describe(T subject) {
    // The labels are fetched for the bound scope; an empty set makes formatLabelled fall back to
    // the mapped id.
    return LabelFormatter.formatLabelled(subject, labels(subject), formatter);
  }

  /** {@inheritDoc} */
  @Override
  public Set<String> labels(T subject) {
    return store.fetchLabel(subject, scope);
  }

  @Override
  public String children(T subject) {
    // Returns only the formatted id of the subject, the same result as the interface default.
    return formatKey(subject.getId());
  }

  /** {@inheritDoc} */
  @Override
  public String formatKey(Identifier key) {
    return LabelFormatter.formatKeyWith(key, formatter);
  }


  @Override
  public <C> void saveWithScope(T subject, Label2<C> label, Text scope, C value) {
    // The scope argument is used, not the bound field, so a write can target a scope other than
    // the one this formatter reads from.
    store.applyCommand(subject, label, scope, value);
  }

  public DefaultLabelFormatter<T> scoped(Text text) {
    // Shares store and formatter with this instance, so labels saved through either one are
    // visible to both.
    return new DefaultLabelFormatter<>(store, text, formatter);
  }

  /** {@inheritDoc} */
  @Override
  public LabelFormatter<T> withScope(Text scope) {
    return scoped(scope);
  }

}
