package de.cybenix.semspect.server.core.util;

import de.cybenix.semspect.server.core.impl.access.DatabaseAccess;
import de.cybenix.semspect.server.core.impl.repository.category.CategoryRepository;
import de.cybenix.semspect.server.core.impl.repository.dossier.DossierRepository;
import de.cybenix.semspect.server.core.model.Category;
import de.cybenix.semspect.server.core.model.DatabaseType;
import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.Ids;
import de.cybenix.semspect.server.core.model.RelationIds;
import de.cybenix.semspect.server.core.model.datatransferobject.CategoryTreeDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.Element;
import de.cybenix.semspect.server.core.model.datatransferobject.ExpansionOptionsDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.HistogramItemDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.SemspectObjectDTO;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierDefinition;

import java.util.Comparator;
import java.util.function.Function;

/** Helper class, providing comparators for ordering SemSpect model and DTO classes */
public class Comparators {

  /**
   * Provides an order on top-level categories based on the label of the category. Labels are
   * first compared ignoring case; labels equal in that respect are compared case-sensitively, and
   * equal labels are ordered by id.
   */
  public static Comparator<CategoryTreeDTO> categoryTreeOrder() {
    return comparing(CategoryTreeDTO::getLabel, CategoryTreeDTO::getId);
  }

  /**
   * Provides an order on dossier definitions. Linked definitions are put on top. Everything else is
   * ordered by the label provided by the repository, then by id.
   */
  public static Comparator<DossierDefinition> dossierDefinitionOrder(
      final DossierRepository repository) {

    // A linked definition comes before an unlinked one. The label order decides when both or
    // neither are linked.
    final Comparator<DossierDefinition>
        linkedDefinitionLast =
            (d1, d2) -> {
              if (d1.isLinked()) return d2.isLinked() ? 0 : -1;
              if (d2.isLinked()) return 1;

              return 0;
            };

    final Comparator<DossierDefinition>
        nameOrder =
            comparing(
                q -> repository.getLabel(q),
                de.cybenix.semspect.server.core.model.DatabaseElement::getId);

    return linkedDefinitionLast.thenComparing(nameOrder);
  }

  /**
   * Provides an order on relation items. Items with the same id are ordered by direction, preferred
   * relation ids come first, everything else is ordered by the label ignoring case, then by id.
   */
  public static Comparator<ExpansionOptionsDTO.RelationForExpansionOptionsDTO> relationOrder() {
    final Comparator<ExpansionOptionsDTO.RelationForExpansionOptionsDTO>
        inverseLast =
            (r1, r2) -> {
              final String r1Id = r1.getId();
              final String r2Id = r2.getId();

              final String r1Direction = r1.getDirection();
              final String r2Direction = r2.getDirection();

              // Same id: only the direction decides, not preference or label.
              if (r1Id.equals(r2Id)) {
                // order by explicit direction
                return Direction.DIRECTION_SERIALIZATION_COMPARATOR.compare(r1Direction, r2Direction);
              }

              // Preferred ids come before others. Labels decide when both or neither id is preferred.
              if (RelationIds.isPreferred(r1Id)) return RelationIds.isPreferred(r2Id) ? 0 : -1;
              if (RelationIds.isPreferred(r2Id)) return 1;

              return 0;
            };
    final Comparator<ExpansionOptionsDTO.RelationForExpansionOptionsDTO> nameOrder =
        comparing(
            ExpansionOptionsDTO.RelationForExpansionOptionsDTO::getLabel,
            ExpansionOptionsDTO.RelationForExpansionOptionsDTO::getId);
    return inverseLast.thenComparing(nameOrder);
  }

  /**
   * Provides an order on custom category definitions based on the label ignoring case, then by id.
   */
  public static Comparator<CustomCategoryDefinitionDTO> customCategoryOrder() {
    return comparing(CustomCategoryDefinitionDTO::getLabel, CustomCategoryDefinitionDTO::getId);
  }

  /** Provides an order on histogram items based on the label of their category, then its id */
  public static Comparator<HistogramItemDTO> histogramOrder(
      final CategoryRepository dbAccess) {
    // Every comparison looks up both categories by id to get their labels, so sorting n items does
    // on the order of n log n lookups.
    return comparing(
        hd -> dbAccess.getLabel((Category) dbAccess.find(hd.getCategory().getId())),
        hd -> hd.getCategory().getId());
  }

  /** Provides an order on categories based on their label, then their id */
  public static Comparator<Category> categoryOrder(
      final CategoryRepository dbAccess) {
    return comparing(dbAccess::getLabel, Category::getId);
  }

  /** Provides an order on saved explorations based on the label, then the id. */
  public static Comparator<? super SavedExplorationDTO> savedExplorationOrder() {
    return comparing(Element::getLabel, Element::getId);
  }

  /** Provides an order on folders based on the label, then the id. */
  public static Comparator<? super FolderDTO> folderOrder() {
    return comparing(Element::getLabel, Element::getId);
  }

  /** Provides an order on ids based on the label of the element they denote, then the id */
  public static Comparator<? super String> ontologyLabelOrder(
      final DatabaseAccess dbAccess) {
    // Every comparison parses both ids and fetches their elements. Equal labels fall back to the
    // raw id string.
    return comparing(did -> dbAccess.getElement(Ids.parse(did)).getLabel(), dId -> dId);
  }

  /**
   * Provides an order on semspect objects. Primary: Number of predecessors, descending. Secondary:
   * ID comparison, numeric for neo4j and string-based for RDF.
   */
  public static Comparator<SemspectObjectDTO> semspectObjectOrder(
      final DatabaseType database) {
    // Most predecessors first.
    Comparator<SemspectObjectDTO> primary =
        Comparator.comparingLong(SemspectObjectDTO::getPredecessorCount).reversed();
    Comparator<SemspectObjectDTO> orderBySecondary;

    switch (database) {
      case NEO4J:
        // Neo4j ids compare as numbers, so "9" sorts before "10". An id that is not a valid int
        // throws NumberFormatException.
        orderBySecondary = primary.thenComparing(q -> Integer.parseInt(q.getId()));
        break;
      case RDF:
        // RDF ids compare as strings, so "10" sorts before "9".
        orderBySecondary = primary.thenComparing(SemspectObjectDTO::getId);
        break;
      default:
        throw new IncompatibleClassChangeError();
    }
    return orderBySecondary;
  }

  /** Compares by name (ignoring case first, then exact case), then by id */
  static <T, C1 extends Comparable<C1>> Comparator<T> comparing(
      final Function<T, String> nameExtractor, final Function<T, C1> idExtractor) {
    // Labels are read anew for every comparison; a null label throws.
    Comparator<T> nameCmp =
        (o1, o2) -> {
          final String l1 = nameExtractor.apply(o1);
          final String l2 = nameExtractor.apply(o2);
          return compareIgnoreCaseThenExact(l1, l2);
        };

    // The id decides only when labels are exactly equal.
    return nameCmp.thenComparing(idExtractor);
  }

  /**
   * Composite comparison of strings of ignoring case and the exact case if they are the same except
   * the case
   */
  static int compareIgnoreCaseThenExact(final String l1, final String l2) {
    // "apple" sorts before "Banana" because case is ignored first. "Apple" and "apple" tie there,
    // so the exact comparison puts "Apple" first, since uppercase letters have lower code points.
    final int c1 = l1.compareToIgnoreCase(l2);
    if (c1 == 0) {
      return l1.compareTo(l2);
    }
    return c1;
  }
}
