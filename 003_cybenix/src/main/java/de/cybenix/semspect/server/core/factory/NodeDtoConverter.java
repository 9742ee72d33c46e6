/*
 * Converts a graph entry into a node DTO: labels come from formatting its selector, category IDs
 * from its include and exclude clauses, and the filter and selected object IDs from its
 * definition. Histograms, expansion options, objects and predecessor IDs are optional extras set
 * through the with methods. They are kept in mutable fields and applied to every later toNode call
 * until replaced, so the converter must be configured before converting and carries its settings
 * into each further conversion. Objects, when given, decide the predecessor IDs.
 */
package de.cybenix.semspect.server.core.factory;

import de.cybenix.semspect.server.core.service.format.SelectorFormatter;
import de.cybenix.semspect.server.core.service.minimization.FilterSimplifier;
import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.term.CategoryClause;
import de.cybenix.semspect.server.core.model.term.CategoryExclusions;
import de.cybenix.semspect.server.core.model.term.Selector;
import de.cybenix.semspect.server.core.model.entry.EntryBase;
import de.cybenix.semspect.server.core.model.node.Definition;
import de.cybenix.semspect.server.core.model.datatransferobject.ExpansionOptionsDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.HistogramsDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.NodeDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.SemspectObjectDTO;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.tinylog.Logger;

/**
 * Converter to transform instances of {@link EntryBase} to {@link NodeDTO}s.
 */
public class NodeDtoConverter implements DtoConverter {

  private final FilterDtoConverter filterConverter;
  private final SelectorFormatter labelFormatter;
  private final FilterSimplifier simplifier;
  private final Comparator<SemspectObjectDTO> objectComparator;
  /**
   * Optional extras; while one is null, the node DTO leaves that part unset.
   */
  private HistogramsDTO histograms;
  private ExpansionOptionsDTO expansionOptions;
  private List<SemspectObjectDTO> objects;
  private List<String> predecessorIds;

  NodeDtoConverter(FilterDtoConverter filterConverter, SelectorFormatter labelFormatter, FilterSimplifier simplifier, Comparator<SemspectObjectDTO> objectComparator) {
    this.filterConverter = filterConverter;
    this.labelFormatter = labelFormatter;
    this.simplifier = simplifier;
    this.objectComparator = objectComparator;
  }

  /**
   * The label uses the simplified selector and the description the full one; the description is
   * set to empty when both format the same, so it only appears when simplification changed the
   * text. The object count accuracy is always "=".
   */
  public NodeDTO toNode(EntryBase entry) {
    Definition seq = entry.getDefinition();
    Selector simplifiedCategories = this.simplifier.simplify(seq.getSelector());
    String label = labelFormatter.format(simplifiedCategories);
    String description = labelFormatter.format(seq.getSelector());
    NodeDTO dto = new NodeDTO()
        .setId(entry.getId())
        .setLabel(label)
        .setDescription(Objects.equals(label, description) ? "" : description)
        .setCategoryIds(nestedCategoryIds(seq.getSelector().getIncludes()))
        .setExcludeCategoryIds(categoryClauseIds(seq.getSelector().getExcludes()))
        .setObjectCountAccuracy("=")
        .setObjectCount(entry.getObjectCount())
        .setFilter(filterConverter.convert(seq.getFilter()))
        .setObjectIds(objectIds(seq));
    // applyObjects runs before applyPredecessorIds, and the latter writes only when no objects are
    // set, so object-derived predecessor IDs are never overwritten by the explicit list.
    applyHistograms(dto);
    applyExpansionOptions(dto);
    applyObjects(dto, objectComparator, objects);
    applyPredecessorIds(dto);
    return dto;
  }

  private List<String> objectIds(Definition definition) {
    Collection<? extends Identifier> identifiers = definition.getSelection()
        .getSemspectObjectSelection()
        .getIdentifiers();
    List<String> objectIds = identifiers.stream()
        .map(Identifier::asString)
        .collect(Collectors.toList());
    // An empty selection yields null instead of an empty list.
    return objectIds.isEmpty() ? null : objectIds;
  }

  private void applyExpansionOptions(NodeDTO dto) {
    if (null != expansionOptions) {
      dto.setExpansionOptions(expansionOptions);
    }
  }

  private void applyHistograms(NodeDTO dto) {
    if (null != histograms) {
      dto.setHistograms(histograms);
    }
  }

  /**
   * Static and taking everything as arguments, so it reads no converter state. Objects are sorted
   * with the comparator, and predecessor IDs are the union of the objects' own, deduplicated and
   * sorted, e.g. objects with ["b", "a"] and ["a"] give ["a", "b"].
   */
  static void applyObjects(NodeDTO dto, Comparator<SemspectObjectDTO> comparator, List<SemspectObjectDTO> objectList) {
    if (null != objectList) {
      Logger.debug("Adding objects to dto {}", dto);
      List<SemspectObjectDTO> sortedObjects = objectList.stream()
          .sorted(comparator)
          .collect(Collectors.toList());
      dto.setObjects(sortedObjects);
      Logger.debug("Adding predecessors resulting from objects {}", dto);
      List<String> predIds = sortedObjects.stream()
          .map(SemspectObjectDTO::getPredecessorIds)
          .flatMap(Collection::stream)
          .distinct().sorted().collect(Collectors.toList());
      dto.setPredecessorIds(predIds);
    }
  }

  private void applyPredecessorIds(NodeDTO dto) {
    if (null == objects && null != predecessorIds) {
      Logger.debug("Adding predecessorIds to dto {}", dto);
      dto.setPredecessorIds(predecessorIds);
    }
  }

  /**
   * Yields one entry per include clause, each a list of disjunctions, each a list of category ID
   * strings, hence three levels of nesting.
   */
  private List<List<List<String>>> nestedCategoryIds(CategoryExclusions exs) {
    return exs.getClauses().stream()
        .map(this::categoryClauseIds)
        .collect(Collectors.toList());
  }

  /**
   * Flattens a clause into one ID list per disjunction of its conjunction; the excludes use this
   * directly, giving two levels of nesting.
   */
  private List<List<String>> categoryClauseIds(CategoryClause exc) {
    return exc.getConjunction().getDisjunctions().stream()
        .map(conj -> conj.getCategories().stream()
            .map(Category2::getId)
            .map(Identifier::asString)
            .collect(Collectors.toList()))
        .collect(Collectors.toList());
  }

  /**
   * Set the {@link HistogramsDTO} to use for {@link NodeDTO} creation.
   *
   * @param histograms The {@link HistogramsDTO} to use.
   * @return This instance.
   */
  public NodeDtoConverter withHistograms(HistogramsDTO histograms) {
    this.histograms = histograms;
    return this;
  }

  /**
   * Set the {@link ExpansionOptionsDTO} to use for {@link NodeDTO} creation.
   *
   * @param options The {@link ExpansionOptionsDTO} to use.
   * @return This instance.
   */
  public NodeDtoConverter withExpansionOptions(ExpansionOptionsDTO options) {
    this.expansionOptions = options;
    return this;
  }

  /**
   * Set the {@link SemspectObjectDTO}s to use for {@link NodeDTO} creation.
   * Predecessor IDs are then taken from these objects.
   *
   * @param objects The {@link SemspectObjectDTO}s to use.
   * @return This instance.
   */
  public NodeDtoConverter withObjects(List<SemspectObjectDTO> objects) {
    // A non-null list here takes precedence over any explicit predecessor IDs at conversion time;
    // setting null makes the explicit list apply again.
    this.objects = objects;
    return this;
  }

  /**
   * Set the predecessor IDs to use for {@link NodeDTO} creation.
   * Ignored if {@link #objects} are set.
   *
   * @param predecessorIds The predecessor IDs to use.
   * @return This instance.
   */
  public NodeDtoConverter withPredecessorIds(List<String> predecessorIds) {
    this.predecessorIds = predecessorIds;
    return this;
  }

  @Override
  public Object apply(Object entry) {
    // Casts its argument, so anything other than an EntryBase fails with ClassCastException.
    return toNode((EntryBase) entry);
  }
}
