/*
 * Builds the comparators used to sort DTOs, categories, property definitions, saved explorations
 * and objects. Most of them go through comparingBy: a text key is compared case-insensitively,
 * then case-sensitively, and then a tie-breaker key decides. That way distinct items with equal
 * labels still get a fixed order. The definition and relation comparators first move special items
 * ahead (predefined-key definitions, top relations) and only then fall back to that label order.
 * The object comparator instead sorts by predecessor count, highest first, and then by id, which
 * is parsed as an integer for NEO4J.
 */
package de.cybenix.semspect.server.core.util;

import de.cybenix.semspect.server.core.exception.InternalException;
import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.DistributionType;
import de.cybenix.semspect.server.core.model.Identifiable;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.TopRelation;
import de.cybenix.semspect.server.core.model.datatransferobject.CategoryTreeDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.Element;
import de.cybenix.semspect.server.core.model.datatransferobject.ExpansionOptionsDTO.RelationForExpansionOptionsDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.HistogramItemDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.SemspectObjectDTO;
import de.cybenix.semspect.server.core.model.dossier.definition.PropertyDefinition;
import de.cybenix.semspect.server.core.dossier.cache.Store;
import de.cybenix.semspect.server.core.category.graph.CategoryGraph;
import de.cybenix.semspect.server.core.service.savedexploration.SavedExplorationCache;

import java.util.Comparator;
import java.util.function.Function;

/**
 * A collection of methods to create distinct Comparator objects.
 */
@SuppressWarnings("unchecked")
public class Comparators {

	public static Comparator<CategoryTreeDTO> categoryTreeComparator() {
		return comparingBy(CategoryTreeDTO::getLabel, CategoryTreeDTO::getId);
	}

	public static Comparator<PropertyDefinition> definitionComparator(Store store) {
		return ((Comparator<PropertyDefinition>)
				(o1, o2) -> {

					// A definition for which isPredefinedKeyE is true sorts before one for which
					// it is false. Two such definitions compare as 0 here, so the label order
					// after thenComparing decides between them.
					if (o1.isPredefinedKeyE()) {
						return o2.isPredefinedKeyE() ? 0 : -1;
					} else if (o2.isPredefinedKeyE()) {
						return 1;
					}
					return 0;
				})
				.thenComparing(comparingBy(store::getLabel, Identifiable::getId));
	}

	public static Comparator<RelationForExpansionOptionsDTO> relationExpansionComparator() {
		return ((Comparator<RelationForExpansionOptionsDTO>)
				(o1, o2) -> {

					final String id1 = o1.getId();
					final String id2 = o2.getId();

					// Two entries for the same relation id are ordered by their direction first.
					// Only if DIRECTION_SERIALIZATION_COMPARATOR also returns 0 does the label and
					// id order apply.
					if (id1.equals(id2)) {

						return Direction.DIRECTION_SERIALIZATION_COMPARATOR.compare(o1.getDirection(), o2.getDirection());
					}

					// A top relation sorts before a relation that is not a top relation.
					if (TopRelation.isTopRelation(id1)) {
						return -1;
					}

					if (TopRelation.isTopRelation(id2)) {
						return 1;
					}

					return 0;
				})
				.thenComparing(comparingBy(RelationForExpansionOptionsDTO::getLabel,
						RelationForExpansionOptionsDTO::getId));
	}

	public static Comparator<CustomCategoryDefinitionDTO> customCategoryComparator() {
		return comparingBy(CustomCategoryDefinitionDTO::getLabel, CustomCategoryDefinitionDTO::getId);
	}

	public static Comparator<HistogramItemDTO> histogramItemComparator(CategoryGraph categoryGraph) {
		// The text key is what categoryGraph.getMarked returns for the graph entry looked up by
		// the item's category id, and that id breaks ties.
		return comparingBy(h -> categoryGraph.getMarked((Category2) categoryGraph.getEntry(h.getCategory().getId())),
				h -> h.getCategory().getId());
	}

	public static Comparator<Category2> categoryComparator(CategoryGraph categoryGraph) {
		return comparingBy(categoryGraph::getMarked, Category2::getId);
	}

	public static Comparator<? super SavedExplorationDTO> savedExplorationComparator() {
		return comparingBy(Element::getLabel, Element::getId);
	}

	public static Comparator<? super FolderDTO> folderComparator() {
		return comparingBy(Element::getLabel, Element::getId);
	}

	public static Comparator<? super String> labelComparator(SavedExplorationCache savedExplorationCache) {
		// The compared values are saved exploration ids. Each id is sorted by the label of the
		// exploration the cache returns for it, and the id string itself breaks ties.
		return comparingBy(id -> savedExplorationCache.get(ModelFactory.identifierOf(id))
				.getLabel(), id -> id);
	}

	public static Comparator<SemspectObjectDTO> semspectObjectComparator(DistributionType backendType) {

		// reversed() puts higher predecessor counts first, so counts 5 and 2 sort as 5, then 2.
		Comparator<SemspectObjectDTO> comparator =
				Comparator.comparingLong(SemspectObjectDTO::getPredecessorCount)
						.reversed();

		switch (backendType) {
			case NEO4J:
				return comparator
						.thenComparing((SemspectObjectDTO node) -> Integer.parseInt(node.getId()));
			case RDF:
				// For RDF the ids are compared as strings, so "10" sorts before "9".
				return comparator
						.thenComparing(SemspectObjectDTO::getId);
			default:
				// Reached for any DistributionType other than NEO4J and RDF.
				throw new InternalException("Unknown backend type: " + backendType);
		}
	}

	/* --------------- Helpers --------------- */

	static <T, C1 extends Comparable<C1>> Comparator<T> comparingBy(
			Function<T, String> labelMapper,
			Function<T, C1> tieBreaker) {

		// The label mapper is applied to both sides on every comparison. The tie-breaker's natural
		// order is used only when compareLabels returns 0.
		return ((Comparator<T>)
				(left, right) -> compareLabels(labelMapper.apply(left), labelMapper.apply(right)))
				.thenComparing(tieBreaker);
	}

	static int compareLabels(String label1, String label2) {

		// Case-insensitive order comes first: "apple" sorts before "Banana" even though 'B' is
		// lower than 'a' in plain String order.
		int result = label1.compareToIgnoreCase(label2);

		if (result != 0) {
			return result;
		}

		// Labels that differ only in case are split by plain compareTo, so "ABC" sorts before
		// "abc" because 'A' (65) is lower than 'a' (97).
		return label1.compareTo(label2);
	}
}
