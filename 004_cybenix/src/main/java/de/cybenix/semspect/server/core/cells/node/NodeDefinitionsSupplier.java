/*
 * Supplies the column definitions for node details. Header columns come first: the object header,
 * then the predecessor count when the spec includes it. They are followed by the definitions
 * resolved from each of the spec's definitions through the store, with header and
 * predecessor-count ones removed, sorted and made distinct. The visibility filter then applies to
 * the whole result.
 */
package de.cybenix.semspect.server.core.cells.node;

import de.cybenix.semspect.server.core.mapping.cells.HeaderDefinitionSupplier;
import de.cybenix.semspect.server.core.dossierbuilder.DefinitionStore;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.dossier.DossierFilter;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;
import de.cybenix.semspect.server.core.model.spec.DossierSpec;

import java.util.function.Function;
import java.util.stream.Stream;

public class NodeDefinitionsSupplier implements HeaderDefinitionSupplier {

  private final DossierSpec<?> model;
  private final DossierFilter visibilityFilter;
  private final DefinitionStore definitionResolver;

  public NodeDefinitionsSupplier(DossierSpec<?> dossierSpec, DossierFilter dossierFilter, DefinitionStore definitionStore) {
    model = dossierSpec;
    visibilityFilter = dossierFilter;
    definitionResolver = definitionStore;
  }

  public Stream<DossierPropertyDescriptor> definitions() {
    // Stream.of with flatMap(identity) joins the two streams in order. The two exclusion filters
    // keep header columns from appearing again in the tail. sorted() without a comparator needs
    // descriptors to be Comparable, or the terminal operation throws ClassCastException.
    return Stream.of(headerDefinitions(), model.getDefinitions().stream()
            .flatMap(definitionResolver::streamDefinitions)
            .filter(def -> !def.isObjectHeader())
            .filter(def -> !def.isPredecessorCount())
            .sorted()
            .distinct())
        .flatMap(Function.identity())
        .filter(visibilityFilter::containsDefinition);
  }

  private Stream<DossierPropertyDescriptor> headerDefinitions() {
    // The builder collects one or two header descriptors, and the object header always comes
    // first.
    final var b = Stream.<DossierPropertyDescriptor>builder();
    b.accept(definitionResolver.getOrCreateColumn(ModelFactory.OBJECT_HEADER));
    // The predecessor-count column exists only when the spec includes it.
    if (model.includesPredecessorCount()) {
      b.accept(definitionResolver.getOrCreateColumn(ModelFactory.PREDECESSOR_COUNT_ID));
    }
    return b.build();
  }

  @Override
  public Stream<DossierPropertyDescriptor> get() {
    // Each call builds a new stream.
    return definitions();
  }
}
