package de.cybenix.semspect.server.core.serialization;

import de.cybenix.semspect.server.core.exception.ConfigurationException;
import de.cybenix.semspect.server.core.model.BackendType;
import de.cybenix.semspect.server.core.model.Category;
import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.Identified;
import de.cybenix.semspect.server.core.model.Relation;
import de.cybenix.semspect.server.core.model.datatransferobject.CategoryTreeDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.Element;
import de.cybenix.semspect.server.core.model.datatransferobject.ExpansionOptionsDTO.RelationForExpansionOptionsDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.HistogramItemDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.SemspectObjectDTO;
import de.cybenix.semspect.server.core.model.dossier.definition.DefinitionEntry;
import de.cybenix.semspect.server.core.service.schema.category.CategoryService;
import de.cybenix.semspect.server.core.service.schema.dossier.DossierDefinitionService;

import java.util.Comparator;
import java.util.function.Function;

/**
 * Sort orders used when serializing lists. Text-keyed orders keep case variants of a label
 * together and fall back to an id, so equal labels still sort the same way every time.
 */
public class Comparators {

    /**
     * Categories are sorted by label, with ties broken by id.
     */
    public static Comparator<CategoryTreeDTO> categoryTreeOrder() {

        return caseInsensitiveThen(CategoryTreeDTO::getLabel, CategoryTreeDTO::getId);
    }

    public static Comparator<DefinitionEntry> dossierDefinitionOrder(DossierDefinitionService definitionService) {

        // Order all preferred definitions to the front
        var preferred = (Comparator<DefinitionEntry>) (o1, o2) -> {

            // A preferred entry sorts ahead of a non-preferred one; the rest of the order comes
            // from the label and then the id.
            if (o1.isPreferred()) return o2.isPreferred() ? 0 : -1;
            if (o2.isPreferred()) return +1;

            return 0;
        };

        return preferred
                .thenComparing(caseInsensitiveThen(definitionService::labelOf, Identified::getId));
    }

    public static Comparator<RelationForExpansionOptionsDTO> relationExpansionOrder() {

        // Order all top relations to the front
        var topRelation = (Comparator<RelationForExpansionOptionsDTO>) (o1, o2) -> {

            // Equal ids mean the same relation in two directions. Such entries stay next to each
            // other and are ordered by direction before the top-relation check runs.
            var id1 = o1.getId();
            var id2 = o2.getId();

            // Order by direction if both have the same id
            if (id1.equals(id2))
                return Direction.DIRECTION_SERIALIZATION_COMPARATOR.compare(o1.getDirection(), o2.getDirection());

            // If only one is a top relation it gets to the front
            if (Relation.isTopRelationName(id1)) return Relation.isTopRelationName(id2) ? 0 : -1;
            if (Relation.isTopRelationName(id2)) return +1;

            return 0;
        };

        return topRelation
                .thenComparing(caseInsensitiveThen(RelationForExpansionOptionsDTO::getLabel,
                                                   RelationForExpansionOptionsDTO::getId));
    }

    public static Comparator<CustomCategoryDefinitionDTO> customCategoryOrder() {

        return caseInsensitiveThen(CustomCategoryDefinitionDTO::getLabel, CustomCategoryDefinitionDTO::getId);
    }

    public static Comparator<HistogramItemDTO> histogramItemOrder(CategoryService categoryService) {

        // The item only carries a category reference, so each comparison looks up the category and
        // its label twice, once per side.
        return caseInsensitiveThen(item -> categoryService.labelOf(categoryService.findCategory(item.getCategory()
                                                                                                    .getId())),
                                   item -> item.getCategory().getId());
    }

    public static Comparator<Category> categoryOrder(CategoryService categoryService) {

        return caseInsensitiveThen(categoryService::labelOf, Category::getId);
    }

    @SuppressWarnings("unused")
    public static Comparator<? super SavedExplorationDTO> savedExplorationOrder() {

        // Compares through the Element accessors, so the same comparator fits any Element subtype.
        return caseInsensitiveThen(Element::getLabel, Element::getId);
    }

    public static Comparator<SemspectObjectDTO> semspectObjectOrder(BackendType backendType) {
        // Highest predecessor count first
        final var property = Comparator.comparingLong(SemspectObjectDTO::getPredecessorCount).reversed();

        // Ties on predecessor count are broken by id. Neo4j ids are parsed as int and compared as
        // numbers, so "9" comes before "10", and a non-numeric id throws NumberFormatException.
        // RDF ids compare as plain strings, where "10" comes before "9".
        switch (backendType) {
            case NEO4J:
                return property.thenComparing((Function<SemspectObjectDTO, Integer>) i -> Integer.parseInt(i.getId()));
            case RDF:
                return property.thenComparing((Function<SemspectObjectDTO, String>) i -> i.getId());
            default:
                throw new ConfigurationException("Unknown backend type: " + backendType);
        }
    }

    /**
     * This comparator sorts by given strings, comparing equal strings case-sensitive against each other.
     * Allows smart sorting, where related words are sorted together by
     * {@link String#compareToIgnoreCase(String)} but also gives predictable results for duplicate words.
     *
     * @param <T>     Type of object being sorted
     * @param textKey Function to extract a text part from the object, which is used to sort
     * @param sortKey Further key to disambiguate equal textParts
     * @return A {@link Comparator} to be used by {@link java.util.Collections#sort(java.util.List, Comparator)}
     *         and similar methods
     */
    static <T, C1 extends Comparable<C1>> Comparator<T> caseInsensitiveThen(Function<T, String> textKey,
                                                                            Function<T, C1> sortKey) {

        // Worked example: "banana", "apple", "Banana" sorts as apple, Banana, banana. The sortKey
        // decides only when two labels are identical, case included.
        final Comparator<T> textPart = (o1, o2) -> compareIgnoreCaseThenCase(textKey.apply(o1), textKey.apply(o2));
        return textPart.thenComparing(sortKey);
    }

    /**
     * Compare two strings ignoring case. If they are equal ignoring case, compare them case-sensitive.
     *
     * @param a first string
     * @param b second string
     * @return a negative number, 0 or a positive number if a < b, a == b or a > b
     *         (ignoring case, then case-sensitive if equal ignoring case)
     */
    static int compareIgnoreCaseThenCase(String a, String b) {

        // The case-sensitive comparison only breaks ties, so "Banana" comes before "banana"
        // because 'B' (66) is below 'b' (98). A null a throws NullPointerException.
        var result = a.compareToIgnoreCase(b);
        if (result == 0)
            result = a.compareTo(b);
        return result;
    }
}
