/*
 * Turns a stream of directed relation expansions into expansion options grouped by category. Each
 * expansion is fanned out to the categories of its concepts, and entries with equal category,
 * relation and direction are merged by summing their counts. Only root categories are emitted. For
 * each category, relation DTOs are built, with a same-relation incoming/outgoing pair becoming one
 * bidirectional group, and an optional synthetic top relation is put in front. pruneRelations then
 * rebuilds every list as a hierarchy from the RelationGraph, and each category finally takes its
 * count from its first relation.
 */
package de.cybenix.semspect.server.core.mapping;

import de.cybenix.semspect.server.core.error.ServerError;
import de.cybenix.semspect.server.core.support.category.CategoryIndex;
import de.cybenix.semspect.server.core.support.ExpansionComparators;
import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.DirectedRelations;
import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.TopConcept;
import de.cybenix.semspect.server.core.model.datatransferobject.ExpansionOptionsDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.ExpansionOptionsDTO$RelationForExpansionOptionsDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.ExpansionOptionsDTO$CategoryForExpansionOptionsDTO;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;
import de.cybenix.semspect.server.core.storage.layered.categories.Hierarchies;
import de.cybenix.semspect.server.core.relationgraph.RelationGraph;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.tinylog.Logger;

/** Builds {@link ExpansionOptionsDTO} from a stream of directed relation expansions. */
public class ExpansionOptionsBuilder implements StreamMapper {


	private final static Comparator<ExpansionOptionsDTO$RelationForExpansionOptionsDTO> relationComparator = ExpansionComparators.relationExpansionOrder();
	/**
	 * exactSign marks a count as exact. atLeastSign (≥) marks a lower bound, used when a shown
	 * count is the maximum over several relations.
	 */
	private final static String exactSign = "=";
	private final static String atLeastSign = "\u2265";
	private final CategoryIndex categoryIndex;
	private final CategoryLabeler categoryLabeler;
	/**
	 * This graph supplies relation labels, child relations, sub-relations and self-inverse checks,
	 * not only labels.
	 */
	private final RelationGraph relationLabeler;

	ExpansionOptionsBuilder(CategoryIndex categoryIndex, CategoryLabeler categoryLabeler, RelationGraph relationGraph) {
		this.categoryIndex = categoryIndex;
		this.categoryLabeler = categoryLabeler;
		this.relationLabeler = relationGraph;
	}

	public ExpansionOptionsDTO buildExpansionOptions(Stream<DirectedRelations> expansions) {
		// TODO: Too long method -> refactor
		ExpansionOptionsDTO expansionOptions = new ExpansionOptionsDTO();

		// Roots of the whole category hierarchy. Entries of other categories are still merged, but
		// they are skipped when output is built.
		Set<Concept> topCategories = Hierarchies.roots(categoryLabeler.getAll(), categoryLabeler::getChildren);

		// An expansion whose concepts fall into N categories yields N entries that share its
		// relation, direction and count.
		Stream<CategoryRelationEntry> flatExpansionOptionsDtos = expansions.flatMap(expansion ->
				categoryIndex.categoriesOf(expansion.getConcepts())
						.stream().map(category -> new CategoryRelationEntry(category, expansion.getRelation(), expansion.getDirection(), expansion.getCount())
		));
		// For example, two OUTGOING expansions of relation r in category C, with counts 3 and 4,
		// become one entry with count 7.
		Collection<CategoryRelationEntry> categoryRelationEntries = mergeCounts(flatExpansionOptionsDtos);
		categoryRelationEntries.stream().collect(Collectors.groupingBy(CategoryRelationEntry::getCategory))
				.entrySet().stream()
				.sorted((entry, entry1) -> ExpansionComparators.categoryOrder(categoryLabeler).compare(entry.getKey(), entry1.getKey()))
				.forEach(entry -> {
					Concept category = entry.getKey();
					List<CategoryRelationEntry> entries = entry.getValue();
					// Non-root categories leave the lambda early and contribute nothing.
					if (!topCategories.contains(category)) return;
					ExpansionOptionsDTO$CategoryForExpansionOptionsDTO categoryForExpansionOptionsDTO = new ExpansionOptionsDTO$CategoryForExpansionOptionsDTO();
					// Label, description and image URL all receive the category label.
					categoryForExpansionOptionsDTO
							.setId(category.getIdentifier().asString())
							.setLabel(categoryLabeler.getLabel(category))
							.setDescription(categoryLabeler.getLabel(category))
							.setImageUrl(categoryLabeler.getLabel(category));
					List<ExpansionOptionsDTO$RelationForExpansionOptionsDTO> relations = expandEntries(entries).collect(Collectors.toList());
					categoryForExpansionOptionsDTO.setRelations(relations);
					// buildTopRelation also requires a non-empty list, so this check fails before
					// it is reached.
					if (categoryForExpansionOptionsDTO.getRelations().isEmpty()) throw new ServerError("relation list is empty ...");
					Optional<ExpansionOptionsDTO$RelationForExpansionOptionsDTO> topRelation = buildTopRelation(relations);
					// The top relation is inserted at index 0, ahead of the sorted relations.
					topRelation.ifPresent(dto -> relations.add(0, dto));
					expansionOptions.add(categoryForExpansionOptionsDTO);
				});
		Logger.trace("Computed flat expansion options: {}", expansionOptions);
		pruneRelations(expansionOptions);
		Logger.trace("Computed expansionOptions with hierarchy: {}", expansionOptions);

		expansionOptions.getCategories().forEach(category -> {
			// Assumes each category still has at least one relation after pruning. The category
			// copies count and accuracy from whichever relation sorts first.
			ExpansionOptionsDTO$RelationForExpansionOptionsDTO firstRelation = category.getRelations().get(0);
			category.setObjectCount(firstRelation.getObjectCount())
					.setObjectCountAccuracy(firstRelation.getObjectCountAccuracy());
		});
		Logger.trace("Computed expansionOptions with count for categories: {}", expansionOptions);
		return expansionOptions;
	}

	/**
	 * With one relation, no top relation is built. Otherwise the leaves of all relations are
	 * gathered and grouped by direction. A single direction gives a top relation in that
	 * direction. Several directions give a BIDIRECTIONAL top marked ≥, whose count is the largest
	 * over the given relations and whose children are one sorted top relation per direction. A
	 * BIDIRECTIONAL leaf makes buildDirectionRelation throw.
	 */
	private Optional<ExpansionOptionsDTO$RelationForExpansionOptionsDTO> buildTopRelation(List<ExpansionOptionsDTO$RelationForExpansionOptionsDTO> relations) {
		// TODO: Too long method -> refactor
		if (relations.isEmpty()) throw new ServerError();
		if (relations.size() == 1) {
			Logger.debug("Only one relation for category. Do not add top relation");
			return Optional.empty();
		}
		Set<ExpansionOptionsDTO$RelationForExpansionOptionsDTO> leafs = relations.stream().map(ExpansionOptionsDTO$RelationForExpansionOptionsDTO::getLeafs).flatMap(Collection::stream)
				.collect(Collectors.toSet());
		Set<Direction> directions = leafs.stream().map(ExpansionOptionsDTO$RelationForExpansionOptionsDTO::getDirection).collect(Collectors.toSet());
		if (directions.isEmpty()) throw new ServerError();
		if (directions.size() == 1) {
			return Optional.of(buildDirectionRelation(directions.iterator().next(), leafs));
		}
		List<ExpansionOptionsDTO$RelationForExpansionOptionsDTO> sortedRelationForExpansionOptionsDTOS = directions.stream()
				.map(direction -> buildDirectionRelation(direction, leafs))
				.sorted(ExpansionComparators.relationExpansionOrder()).collect(Collectors.toList());
		Logger.debug("Use biggest count for top relation");
		Long biggestCountObjects = maxObjectCount(relations);
		return Optional.of(newRelationDto(ModelFactory.topConceptOf(TopConcept.TOP_RELATION), biggestCountObjects, Direction.BIDIRECTIONAL, atLeastSign)
				.setRelations(sortedRelationForExpansionOptionsDTOS));
	}

	/**
	 * The count is the largest among leaves of this direction. It is exact only for a single leaf:
	 * leaves with counts 4 and 9 give 9 marked ≥.
	 */
	private ExpansionOptionsDTO$RelationForExpansionOptionsDTO buildDirectionRelation(Direction direction, Set<ExpansionOptionsDTO$RelationForExpansionOptionsDTO> leafs) {
		if(direction == Direction.BIDIRECTIONAL) throw new ServerError("Unsupported direction: " + Direction.BIDIRECTIONAL);
		Set<ExpansionOptionsDTO$RelationForExpansionOptionsDTO> relationForExpansionOptionsDTOS = leafs.stream().filter(dto -> dto.getDirection() == direction).collect(Collectors.toSet());
		String countSign;
		if (relationForExpansionOptionsDTOS.size() == 1) {
			countSign = exactSign;
		} else {
			countSign = atLeastSign;
		}
		Long biggestCountObjects = maxObjectCount(relationForExpansionOptionsDTOS);
		return newRelationDto(ModelFactory.topConceptOf(TopConcept.TOP_RELATION), biggestCountObjects, direction, countSign);
	}

	Stream<ExpansionOptionsDTO$RelationForExpansionOptionsDTO> expandEntries(List<CategoryRelationEntry> entries) {
		return collectRelations(entries, true);
	}

	/**
	 * multiRelations is false only when exactly one distinct non-top relation exists. Top-relation
	 * entries are then dropped, so {TOP, r} keeps only r, while {TOP, r1, r2} keeps all three.
	 * Entries are grouped by relation and the result is sorted with relationComparator.
	 */
	Stream<ExpansionOptionsDTO$RelationForExpansionOptionsDTO> collectRelations(List<CategoryRelationEntry> entries, boolean detectMultiDirectionRelations) {
		boolean multiRelations = entries.stream().map(CategoryRelationEntry::getRelation)
				.filter(r -> !r.isTopRelation()).distinct().count() != 1;
		return entries.stream()
				.filter(e -> multiRelations || !e.getRelation().isTopRelation())
				.collect(Collectors.groupingBy(CategoryRelationEntry::getRelation)).entrySet().stream()
				.flatMap(entry -> {
					// With detection on, a relation that has several entries (after merging, these
					// differ in direction) becomes one grouped DTO. Every other entry becomes an
					// exact DTO of its own.
					if (detectMultiDirectionRelations && entry.getValue().size() != 1) {
						return Stream.of(groupOppositeRelations(entry.getValue()));
					} else {
						return entry.getValue().stream().map(this::toRelationDto);
					}
				})
				.sorted(relationComparator);
	}

	/**
	 * Needs exactly two entries of one relation, each INCOMING or OUTGOING. The leaves are built
	 * with detection off, so the recursion stops there. The result is BIDIRECTIONAL, marked ≥, and
	 * carries the largest leaf count.
	 */
	private ExpansionOptionsDTO$RelationForExpansionOptionsDTO groupOppositeRelations(List<CategoryRelationEntry> relationEntries) {
		if (relationEntries.size() != 2 || relationEntries.stream()
				.filter(e -> e.getDirection().equals(Direction.INCOMING) || e.getDirection().equals(Direction.OUTGOING))
				.count() != 2) {
			throw new ServerError("Contained directions not supported. Must contain exactly one incoming and exactly one outgoing relation");
		}

		Set<TopConcept> relations = relationEntries.stream().map(CategoryRelationEntry::getRelation).collect(Collectors.toSet());
		if (relations.size() != 1) {
			throw new ServerError("Grouping different relations not supported.");
		}
		List<ExpansionOptionsDTO$RelationForExpansionOptionsDTO> leafs = collectRelations(relationEntries, false).collect(Collectors.toList());
		return newRelationDto(relations.iterator().next(), maxObjectCount(leafs), Direction.BIDIRECTIONAL, atLeastSign).setRelations(leafs);
	}

	private Long maxObjectCount(Collection<ExpansionOptionsDTO$RelationForExpansionOptionsDTO> relationForExpansionOptionsDTOS) {
		// Null counts are ignored, and an empty input yields -1.
		long biggestCountObjects = relationForExpansionOptionsDTOS.stream().map(ExpansionOptionsDTO$RelationForExpansionOptionsDTO::getObjectCount).filter(Objects::nonNull).mapToLong(c -> c).max().orElse(-1);
		Long counts = null;
		// Non-positive maxima become null: counts {null, 0} give null, and {2, 7} give 7.
		if (biggestCountObjects > 0) counts = biggestCountObjects;
		return counts;
	}

	/** Merges entries with equal category, relation and direction, summing their counts. */
	static Collection<CategoryRelationEntry> mergeCounts(Stream<CategoryRelationEntry> flatExpansionOptionsDtos) {
		// The key list compares element by element, so entries with equal category, relation and
		// direction share a group. Null counts are skipped, and a zero sum is stored as null. The
		// grouping is a HashMap, so the result has no defined order and callers sort later.
		return flatExpansionOptionsDtos.collect(Collectors.groupingBy(e -> Arrays.asList(e.category, e.relation, e.direction),
				Collectors.collectingAndThen(Collectors.toList(), list -> {
					if (list.isEmpty()) throw new ServerError();
					long count = list.stream().map(CategoryRelationEntry::getCount).filter(Objects::nonNull).mapToLong(c -> c).sum();
					CategoryRelationEntry first = list.get(0);
					return new CategoryRelationEntry(first.category, first.relation, first.direction, count > 0 ? count : null);
				})))
				.values();
	}

	private ExpansionOptionsDTO$RelationForExpansionOptionsDTO toRelationDto(CategoryRelationEntry e) {
		// Each single entry maps to a DTO marked exact.
		return newRelationDto(e.getRelation(), e.count, e.direction, exactSign);
	}

	/**
	 * Label, description and image URL all take relation's description. The DTO starts with no
	 * children, and callers replace the collection through setRelations instead of adding to it.
	 */
	private ExpansionOptionsDTO$RelationForExpansionOptionsDTO newRelationDto(TopConcept relation, Long count, Direction direction, String countAccuracy) {
		return new ExpansionOptionsDTO$RelationForExpansionOptionsDTO()
				.setId(relation.getIdentifier().asString())
				.setLabel(relationLabeler.describe(relation))
				.setDescription(relationLabeler.describe(relation))
				.setImageUrl(relationLabeler.describe(relation))
				.setObjectCountAccuracy(countAccuracy)
				.setObjectCount(count)
				.setExplorable(true)
				.setDirection(direction)
				.setRelations(Collections.emptySet());
	}

	/** Clears children of node relations and rebuilds each category's relation list as a hierarchy below its top relations. */
	private void pruneRelations(ExpansionOptionsDTO expansionOptions) {
		Set<TopConcept> topRelations = this.relationLabeler.getNodesWithRoot();
		// Relations whose concept is self-inverse lose their children and are marked exact. This
		// touches only the category's first-level relations.
		expansionOptions.getCategories().forEach(category -> category.getRelations().stream()
				.filter(relation -> this.relationLabeler.isSelfInverse(this.relationLabeler.requireByName(relation.getId())))
				.forEach(relation -> relation.setRelations(List.of()).setObjectCountAccuracy(exactSign)));
		expansionOptions.getCategories().forEach(category -> {
			List<ExpansionOptionsDTO$RelationForExpansionOptionsDTO> categoryRelations = category.getRelations();
			// Only first-level relations whose concept is among topRelations stay at the first
			// level. The others survive only if resolveRelations finds them as descendants.
			Set<ExpansionOptionsDTO$RelationForExpansionOptionsDTO> relationDtos = categoryRelations.stream()
					.filter(relation -> topRelations.contains(this.relationLabeler.requireByName(relation.getId())))
					.collect(Collectors.toSet());
			List<ExpansionOptionsDTO$RelationForExpansionOptionsDTO> relations = resolveRelations(relationDtos, categoryRelations);
			category.setRelations(relations);
		});
	}

	/**
	 * Each non-top relation gets as children the category DTOs matching its graph children, merged
	 * with the children it already has, and these are resolved recursively. The top relation keeps
	 * its children unchanged. Returns the given set sorted by relationExpansionOrder.
	 */
	private List<ExpansionOptionsDTO$RelationForExpansionOptionsDTO> resolveRelations(Set<ExpansionOptionsDTO$RelationForExpansionOptionsDTO> relations, List<ExpansionOptionsDTO$RelationForExpansionOptionsDTO> categoryRelations) {
		relations.forEach(relation -> {
			TopConcept concept = this.relationLabeler.requireByName(relation.getId());
			if (concept.isTopRelation()) return;
			Set<ExpansionOptionsDTO$RelationForExpansionOptionsDTO> leafs = relationLabeler.children(concept).stream()
					.flatMap(subConcept -> {
						// Under a bidirectional parent, a bidirectional child DTO is preferred. If
						// there is none, the incoming and outgoing DTOs are both taken.
						if(relation.getDirection() == Direction.BIDIRECTIONAL) {
							Optional<ExpansionOptionsDTO$RelationForExpansionOptionsDTO> biDirectedRelationForExpansionOptionsDTO = findRelation(subConcept, Direction.BIDIRECTIONAL, categoryRelations);
							if(biDirectedRelationForExpansionOptionsDTO.isPresent()) return biDirectedRelationForExpansionOptionsDTO.stream();
							return Stream.of(findRelation(subConcept, Direction.INCOMING, categoryRelations), findRelation(subConcept, Direction.OUTGOING, categoryRelations))
									.flatMap(Optional::stream);
						}
						// A child listed as a sub-relation keeps the parent's direction. Other
						// children are looked up in the inverse direction, so under an OUTGOING
						// parent a non-sub-relation child is searched as INCOMING.
						final Direction subConceptDirection = relationLabeler.getSubRelations(concept).contains(subConcept) ? relation.getDirection() : relation.getDirection().getInverseDirection();
						return findRelation(subConcept, subConceptDirection, categoryRelations).stream();
					})
					.collect(Collectors.toSet());
			// The union of existing and found children is a hash set, so a DTO found twice is kept
			// once.
			HashSet<ExpansionOptionsDTO$RelationForExpansionOptionsDTO> allLeafs = new HashSet<>(relation.getRelations());
			allLeafs.addAll(leafs);
			List<ExpansionOptionsDTO$RelationForExpansionOptionsDTO> childrenAndSibling = resolveRelations(allLeafs, categoryRelations);
			relation.setRelations(childrenAndSibling);
		});
		return relations.stream().sorted(ExpansionComparators.relationExpansionOrder()).collect(Collectors.toList());
	}

	/**
	 * Searches depth-first. It first looks for a match on id string and direction among the given
	 * DTOs, then descends into each DTO's children in order and returns the first hit.
	 */
	private Optional<ExpansionOptionsDTO$RelationForExpansionOptionsDTO> findRelation(TopConcept subConcept, Direction subDirection, Collection<ExpansionOptionsDTO$RelationForExpansionOptionsDTO> categoryRelations) {
		Optional<ExpansionOptionsDTO$RelationForExpansionOptionsDTO> relationDto = categoryRelations.stream()
				.filter(d -> d.getId().equals(subConcept.getIdentifier().asString()) && d.getDirection().equals(subDirection)).findFirst();
		if(relationDto.isPresent()) return relationDto;
		return categoryRelations.stream().map(ExpansionOptionsDTO$RelationForExpansionOptionsDTO::getRelations)
				.map(nestedRelationDtos -> findRelation(subConcept, subDirection, nestedRelationDtos))
				.flatMap(Optional::stream)
				.findFirst();
	}

	@Override
	public Object apply(Object o) {
		// Unchecked cast. The stream is consumed by this call and cannot be reused.
		return buildExpansionOptions((Stream<DirectedRelations>) o);
	}
}
