/*
 * Supplies the column definitions for connection details in a fixed order. The five default
 * categories come first, followed by the definitions streamed for the resource holder with those
 * five left out. The dossier filter then keeps only the definitions it contains, and it applies to
 * both parts. get and definitions return the same stream.
 */
package de.cybenix.semspect.server.core.cells.connection;

import de.cybenix.semspect.server.core.mapping.cells.HeaderDefinitionSupplier;
import de.cybenix.semspect.server.core.dossierbuilder.DossierViewService;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.dossier.DossierFilter;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;
import de.cybenix.semspect.server.core.model.dossier.definition.ResourceDefinitionHolder;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

public class DefinitionStreamSupplier implements HeaderDefinitionSupplier {

  /**
   * The order of this list is the order of the leading columns: left object, its label, right
   * object, its label, then relation.
   */
  private static final List<Identifier> defaultCategories = Arrays.asList(
      ModelFactory.LEFT_OBJECT,
      ModelFactory.LEFT_OBJECT_LABEL,
      ModelFactory.RIGHT_OBJECT,
      ModelFactory.RIGHT_OBJECT_LABEL,
      ModelFactory.RELATION
  );

  private final ResourceDefinitionHolder definitionSource;
  private final DossierFilter visibilityFilter;
  private final DossierViewService definitionResolver;

  public DefinitionStreamSupplier(ResourceDefinitionHolder resourceDefinitionHolder,
                                  DossierFilter dossierFilter, DossierViewService dossierViewService) {
    this.definitionSource = resourceDefinitionHolder;
    this.visibilityFilter = dossierFilter;
    this.definitionResolver = dossierViewService;
  }

  public Stream<DossierPropertyDescriptor> definitions() {
    // getOrCreateColumn yields a descriptor for each default category, and the identifier check
    // drops resource definitions that would repeat one. Because the visibility filter comes after
    // the concat, even a default column is omitted when the filter does not contain it.
    return Stream.concat(defaultCategories.stream().map(definitionResolver::getOrCreateColumn),
        definitionResolver.streamDefinitions(definitionSource)
            .filter(def -> !defaultCategories.contains(def.getIdentifier())))
        .filter(visibilityFilter::containsDefinition);
  }

  @Override
  public Stream<DossierPropertyDescriptor> get() {
    // Each call builds a new stream, so callers may ask again after consuming one.
    return definitions();
  }
}
