/*
 * Builds the comparators used to sort relations, saved explorations, folders, custom categories,
 * category trees, histogram items, dossier properties and objects. Most come from
 * comparingByLabelAndId, which orders by label case-insensitively, then case-sensitively, then by
 * id; several fetch labels from a store or labeler passed in, on every comparison. Relations
 * matching the top concept and prioritized dossier properties are put first before that label
 * order applies, and semspectObjectOrder sorts by predecessor count and id instead.
 */
package de.cybenix.semspect.server.core.support;

import de.cybenix.semspect.server.core.model.BackendType;
import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.Keyed;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.TopConcept;
import de.cybenix.semspect.server.core.model.datatransferobject.CategoryTreeDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.Element;
import de.cybenix.semspect.server.core.model.datatransferobject.ExpansionOptionsDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.ExpansionOptionsDTO$RelationForExpansionOptionsDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.HistogramItemDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.SemspectObjectDTO;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;
import de.cybenix.semspect.server.core.explorations.SavedExplorationStore;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;
import de.cybenix.semspect.server.core.dossierbuilder.DefinitionStore;

import java.util.Comparator;
import java.util.function.Function;

public class ExpansionComparators {

	/**
	 * Relations with equal ids are ordered by {@link Direction#DIRECTION_SERIALIZATION_COMPARATOR}.
	 * Otherwise relations matching the top concept come first, the rest is ordered by label and id.
	 *
	 * @return A comparator which can be used to sort relations by id and direction.
	 */
	public static Comparator<ExpansionOptionsDTO$RelationForExpansionOptionsDTO> relationExpansionOrder() {
		// Two entries with the same id are ordered by direction alone. Otherwise an id matching
		// the top concept sorts first, checked for a before b; when neither matches it returns 0
		// and leaves the order to label and id.
		final Comparator<ExpansionOptionsDTO$RelationForExpansionOptionsDTO> dropTopFirst =
                (a, b) -> {
                    final String aId = a.getId();
                    final String bId = b.getId();
                    if (aId.equals(bId)) {
                        return Direction.DIRECTION_SERIALIZATION_COMPARATOR.compare(a.getDirection(), b.getDirection());
                    } else if (TopConcept.matchesTop(aId)) {
                        return -1;
                    } else if (TopConcept.matchesTop(bId)) {
                        return 1;
                    }
                    return 0;
                };
		return dropTopFirst.thenComparing(comparingByLabelAndId(ExpansionOptionsDTO$RelationForExpansionOptionsDTO::getLabel,
				ExpansionOptionsDTO$RelationForExpansionOptionsDTO::getId));
	}

    public static Comparator<? super String> stringOrder(SavedExplorationStore savedExplorationStore) {
        // The strings are saved-exploration ids; each comparison looks up both explorations in the
        // store for their labels, and the raw id string breaks ties.
        return comparingByLabelAndId(s -> savedExplorationStore.get(ModelFactory.identifierOf(s)).getLabel(), s -> s);
    }

	public static Comparator<CustomCategoryDefinitionDTO> customCategoryByLabel() {
		return comparingByLabelAndId(CustomCategoryDefinitionDTO::getLabel, CustomCategoryDefinitionDTO::getId);
	}

	public static Comparator<HistogramItemDTO> histogramItemOrder(CategoryLabeler catLabeler) {
        // The label is the category labeler's label for the concept resolved from the histogram
        // item's id.
        return comparingByLabelAndId(i -> catLabeler.getLabel(catLabeler.conceptFor(i.getId())),
                i -> i.getId());
	}

	/**
	 * Compares by label, ignoring case first, and breaks ties by id.
	 */
    static <T, C1 extends Comparable<C1>> Comparator<T> comparingByLabelAndId(
			Function<T, String> labelF, Function<T, C1> idF) {
		// E.g. "apple" sorts before "Banana" because case is ignored first; "A" and "a" tie when
		// ignoring case, then compareTo puts "A" first since 'A' (65) is below 'a' (97).
		final Comparator<T> cmp = (a, b) -> compareIgnoreCaseThenCase(labelF.apply(a), labelF.apply(b));
		// Only labels equal both ignoring case and exactly reach the id, which is compared by its
		// natural order.
		return cmp.thenComparing(idF);
	}

	static int compareIgnoreCaseThenCase(String a, String b) {
		int cmp = a.compareToIgnoreCase(b);
		if (cmp == 0) {
			cmp = a.compareTo(b);
		}
		return cmp;
	}

	public static Comparator<? super FolderDTO> folderOrder() {
		return comparingByLabelAndId(Element::getLabel, Element::getId);
	}

	public static Comparator<? super SavedExplorationDTO> savedExplorationOrder() {
		return comparingByLabelAndId(Element::getLabel, Element::getId);
	}


	public static Comparator<CategoryTreeDTO> categoryTreeByLabel() {
		return comparingByLabelAndId(CategoryTreeDTO::getLabel, CategoryTreeDTO::getId);
	}

    public static Comparator<Concept> categoryOrder(CategoryLabeler catLabeler) {
        return comparingByLabelAndId(catLabeler::getLabel, Concept::getIdentifier);
    }

	public static Comparator<DossierPropertyDescriptor> dossierDefinitionOrder(DefinitionStore definitionStore) {
        // Prioritized descriptors come before the others; within each group the label from the
        // definition store and then the identifier decide.
        return ((Comparator<DossierPropertyDescriptor>) (a, b) -> {
                if (a.isPrioritized()) {
                    return b.isPrioritized() ? 0 : -1;
                } else if (b.isPrioritized()) {
                    return 1;
                } else {
                    return 0;
                }
        }).thenComparing(comparingByLabelAndId(definitionStore::labelOf, Keyed::getIdentifier));
	}

	public static Comparator<SemspectObjectDTO> semspectObjectOrder(BackendType detectedBackendType) {
		// Objects with more predecessors come first.
		Comparator<SemspectObjectDTO> c = Comparator.comparingLong(SemspectObjectDTO::getPredecessorCount).reversed();
		return switch (detectedBackendType) {
            // RDF ids compare as strings; Neo4j ids are parsed as integers, so "9" sorts before
            // "10", and a non-numeric id throws NumberFormatException.
            case RDF -> c.thenComparing(SemspectObjectDTO::getId);
            case NEO4J -> c.thenComparing(field -> Integer.parseInt(field.getId()));
        };
	}
}
