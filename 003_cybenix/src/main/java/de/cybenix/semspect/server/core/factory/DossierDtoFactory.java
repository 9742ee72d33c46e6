/*
 * Builds the dossier DTO for one object: a label and description formatted from the dossier data
 * by the spec, a leading section listing the object's categories, then one section per group of
 * categories that share property definitions. build collects every non-predefined definition of
 * each category in the spec and keys it by the categories it comes from. It then turns each
 * definition into a typed field filled with the object's values. The constructor's collaborators
 * are held in final fields and read by every step, and create simply runs build.
 */
package de.cybenix.semspect.server.core.factory;

import de.cybenix.semspect.server.core.category.graph.CategoryGraph;
import de.cybenix.semspect.server.core.support.CategoryGroup;
import de.cybenix.semspect.server.core.util.Comparators;
import de.cybenix.semspect.server.core.exception.SemspectRuntimeException;
import de.cybenix.semspect.server.core.exception.UnsupportedValueTypeException;
import de.cybenix.semspect.server.core.factory.export.DefinitionValueFormatter;
import de.cybenix.semspect.server.core.factory.export.ValueFormatter;
import de.cybenix.semspect.server.core.messages.BoundMessages;
import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.object.AbstractDossierFieldDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.object.DossierFieldDateTimeDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.object.DossierFieldImageDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.object.DossierFieldNumberDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.object.DossierFieldStringDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.object.DossierFieldUrlDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.object.DossierSectionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.object.SemspectObjectDossierDTO;
import de.cybenix.semspect.server.core.model.dossier.DossierData;
import de.cybenix.semspect.server.core.model.dossier.DossierValueType;
import de.cybenix.semspect.server.core.model.dossier.definition.PropertyDefinition;
import de.cybenix.semspect.server.core.model.dossierspec.DossierSpec;
import de.cybenix.semspect.server.core.registry.StringMapper;
import de.cybenix.semspect.server.core.dossier.cache.Store;
import de.cybenix.utils.collections.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.tinylog.Logger;

public class DossierDtoFactory implements DataTransferObjectFactory {

  private final DossierData data;
  private final Identifier id;
  private final Collection<Category2> categories;
  private final DossierSpec<?> spec;
  private final BoundMessages messages;
  private final CategoryGraph graph;

  /**
   * Supplies each category's definitions, plus their display names, descriptions and sort order,
   * to build and the field helpers.
   */
  private final Store store;
  private final StringMapper mapper;

  DossierDtoFactory(DossierData data,
                           Identifier id,
                           Collection<Category2> categories,
                           DossierSpec<?> spec,
                           BoundMessages messages,
                           CategoryGraph graph,
                           Store store,
                           StringMapper mapper) {
    this.data = data;
    this.id = id;
    this.categories = categories;
    this.spec = spec;
    this.messages = messages;
    this.graph = graph;
    this.store = store;
    this.mapper = mapper;
  }

  /**
   * Sections are added in a fixed order: the category section first, then one section per category
   * group in the TreeMap's natural key order, so section order depends on how CategoryGroup
   * compares.
   */
  public SemspectObjectDossierDTO build() {
    String label = buildName();
    String description = buildDescription();

    SemspectObjectDossierDTO dossier = new SemspectObjectDossierDTO();
    dossier.setId(id).setDatabaseId(id.asString());
    dossier.setLabel(label);
    dossier.setDescription(description);
    dossier.addSection(buildCategorySection());

    // compute all fields the datamodel foresees
    Map<PropertyDefinition, List<Category2>> fields = new TreeMap<>();
    // A TreeMap needs comparable keys, so PropertyDefinition must be Comparable or this throws
    // ClassCastException; a definition reached from several categories collects each of them in
    // its list, while predefined-key definitions are left out.
    spec.getCategoryDefinitions().forEach(c -> store.streamDefinitions(c)
        .filter(field -> !field.isPredefinedKeyE())
        .forEach(field -> CollectionUtils
            .addToValue(field, (Category2) c.asEntity(), fields, ArrayList::new)));

    // group dossier fields by their originating categories
    Map<CategoryGroup, List<PropertyDefinition>> groups = new TreeMap<>();
    // Definitions with the same origin categories end up under equal CategoryGroup keys and so
    // share one section.
    fields.forEach((field, origins) -> {
      CollectionUtils.addToValue(new CategoryGroup(origins), field, groups, ArrayList::new);
    });

    // construct dossier (sub)sections and their fields
    groups.forEach((source, subfields) -> {
      // Label and description are both the origin category labels joined with " & ", e.g.
      // categories labelled Person and Employee give "Person & Employee".
      final String sectionLabel =  source
          .stream()
          .map(graph::labelOf).collect(Collectors.joining(" & "));

      Logger.debug("Building dossier section {}", sectionLabel);
      DossierSectionDTO subsection = new DossierSectionDTO();
      subsection.setLabel(sectionLabel);
      subsection.setDescription(source.stream()
          .map(graph::labelOf)
          .collect(Collectors.joining(" & ")));
      // Fields are ordered by the store's definition comparator; definitions for which buildField
      // yields nothing, such as object-typed ones, add no field.
      subfields.stream()
          .sorted(Comparators.byDefinition(store))
          .forEach(subfield -> {
            buildField(subfield).ifPresent(subsection::addField);
          });
      dossier.addSection(subsection);
    });
    return dossier;
  }

  private String buildDescription() {
    return new DefinitionValueFormatter(data, mapper).formatValue(spec);
  }

  private String buildName() {
    return new ValueFormatter(data, mapper).formatValue(spec);
  }

  /**
   * Every category of the object becomes one value of a single string field, in the graph's
   * category order, with a limit of 3.
   */
  private DossierSectionDTO buildCategorySection() {
    Logger.debug("Building category list for {}", categories);
    DossierFieldStringDTO field = new DossierFieldStringDTO();
    field.setLabel(messages.getMessage("dossier.category.entry.label"));
    field.setLimit(3L);
    categories.stream().sorted(Comparators.byCategory(graph))
      .forEach(entry -> field.addNativeValue(graph.labelOf(entry)));

    DossierSectionDTO categorySection = new DossierSectionDTO();
    categorySection.setLabel(messages.getMessage("dossier.category.section.label"));
    categorySection.addField(field);
    return categorySection;
  }

  private Optional<AbstractDossierFieldDTO<?, ?>> buildField(PropertyDefinition field) {
    Logger.debug("Building concrete field for DossierFieldDefinition: {}", field);
    AbstractDossierFieldDTO concreteField;
    // Raw types let values of any kind be handed to the typed field DTO; a value the DTO cannot
    // take fails only later, at addValue.
    Collection values = data.getValues(field.getProperty());

    Optional<AbstractDossierFieldDTO<?, ?>> concreteFieldOpt = decorateField(field, values);
    // An empty result means createField chose no DTO type (OBJECT values), so the whole definition
    // is skipped.
    if(concreteFieldOpt.isEmpty()) {
      return Optional.empty();
    } else {
      concreteField = concreteFieldOpt.get();
    }
    Logger.debug("Built concrete field {} for DossierFieldDefinition: {}",
        concreteFieldOpt, field);

    // Values are added one by one; a SemspectRuntimeException drops only that value with a
    // warning, and the field is still returned, possibly with no values at all.
    for (Object value : values) {
      try {
        concreteField.addValue(value);
      } catch (SemspectRuntimeException e) {
        Logger.warn("Could not add value to concrete field. Message: {}", e.getMessage());
      }
    }
    return Optional.of(concreteField);
  }

  private Optional<AbstractDossierFieldDTO<?, ?>> decorateField(PropertyDefinition field,
                                                                Collection<Object> values) {
    Optional<AbstractDossierFieldDTO<?, ?>> decoratedField = createField(field, values);
    // Metadata is applied only when a DTO exists; name and description come from the store, the
    // limit from the definition's position.
    decoratedField.ifPresent(df -> {
      df.setId(field.getIdentifier().asString());
      df.setLabel(store.getDefinitionName(field));
      df.setDescription(store.getDefinitionDescription(field));
      df.setLimit(field.getPosition());
      df.setRepresentation(field.getDisplayRepresentation());
    });
    return decoratedField;
  }

  private Optional<AbstractDossierFieldDTO<?, ?>> createField(PropertyDefinition field,
                                                              Collection<Object> values) {
    // The value type picks the DTO class; OBJECT gives null and thus Optional.empty, and any type
    // not listed throws UnsupportedValueTypeException, which nothing in build catches.
    DossierValueType type = field.getValueRepresentation().getType();
    AbstractDossierFieldDTO<?, ?> fieldDto;
    if (type == DossierValueType.DATETIME) {
      fieldDto = new DossierFieldDateTimeDTO();
    } else if (type == DossierValueType.NUMBER) {
      fieldDto = new DossierFieldNumberDTO();
    } else if (type == DossierValueType.STRING) {
      fieldDto = new DossierFieldStringDTO();
    } else if (type == DossierValueType.OBJECT) {
      fieldDto = null;
    } else if (type == DossierValueType.IMAGE) {
      fieldDto = new DossierFieldImageDTO();
    } else if (type == DossierValueType.URL) {
      fieldDto = new DossierFieldUrlDTO();
    } else if (type == DossierValueType.TEXT) {
      fieldDto = new DossierFieldStringDTO(DossierValueType.TEXT);
    } else if (type == DossierValueType.EMAIL) {
      fieldDto = new DossierFieldStringDTO(DossierValueType.EMAIL);
    } else {
      throw new UnsupportedValueTypeException(type);
    }
    // If any value is itself a collection, a non-object field is replaced by a plain string field,
    // e.g. a NUMBER definition with values 3 and [1, 2] becomes a DossierFieldStringDTO; TEXT and
    // EMAIL lose their type marker the same way.
    if ((values.stream().anyMatch(e -> e instanceof Collection)) && null != fieldDto) {
      Logger.debug("Field {} contains a collection. Remapping to string. Values {}", field, values);
      fieldDto = new DossierFieldStringDTO();
    }
    return Optional.ofNullable(fieldDto);
  }

  /**
   * Delegates to build, so each call builds a fresh dossier.
   */
  @Override
  public DataTransferObject create() {
    return build();
  }
}
