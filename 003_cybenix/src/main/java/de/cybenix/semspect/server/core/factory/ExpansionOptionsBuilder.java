/*
 * Builds expansion options from predecessor specifications. Each spec's predecessors are resolved
 * to categories and turned into RelationEntry values, which are merged and then grouped per
 * category. Each category gets a sorted list of relation DTOs, with a leading top relation when it
 * has several. After this flat pass, applyHierarchy nests relations under their ancestor relations
 * taken from the RelationGraph, and each category copies count and accuracy from its first
 * relation. Counts carry an accuracy sign: "=" for a value from one entry, "≥" where the value is
 * the maximum of several. The relation DTOs are changed in place, so one DTO can sit both at top
 * level and as a child.
 */
package de.cybenix.semspect.server.core.factory;

import de.cybenix.semspect.server.core.category.graph.CategoryGraph;
import de.cybenix.semspect.server.core.category.graph.TreeSorter;
import de.cybenix.semspect.server.core.util.Comparators;
import de.cybenix.semspect.server.core.util.category.CategoryResolver;
import de.cybenix.semspect.server.core.exception.ExpansionException;
import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.PredecessorSpec;
import de.cybenix.semspect.server.core.model.TopRelation;
import de.cybenix.semspect.server.core.model.datatransferobject.ExpansionOptionsDTO;
import de.cybenix.semspect.server.core.store.graph.RelationGraph;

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

public class ExpansionOptionsBuilder implements DtoConverter {
    /**
     * Shared comparator that orders every list returned by collectRelationsGrouped.
     */
    private static final Comparator<ExpansionOptionsDTO.RelationForExpansionOptionsDTO> relationOrder = Comparators.relationOrder();
    private static final String equalsSign = "=";
    /**
     * Accuracy sign for counts that are the maximum over several relations rather than a single
     * entry's value.
     */
    private static final String greaterOrEqualSign = "\u2265";
    private final CategoryResolver categoryResolver;
    private final CategoryGraph categoryLookup;
    private final RelationGraph relationLookup;

    ExpansionOptionsBuilder(CategoryResolver resolver, CategoryGraph categoryLookup, RelationGraph relationLookup) {
        this.categoryResolver = resolver;
        this.categoryLookup = categoryLookup;
        this.relationLookup = relationLookup;
    }

    public ExpansionOptionsDTO buildOptions(Stream<PredecessorSpec> predecessorSpecifications) {
        final ExpansionOptionsDTO dto = new ExpansionOptionsDTO();
        // Collected from the graph's roots with getSubCategories as the child function. Categories
        // of resolved predecessors that are outside this set get no DTO.
        var filteredCategories = TreeSorter.collectAll(categoryLookup.getRoots(), categoryLookup::getSubCategories);
        // Each spec fans out into one RelationEntry per resolved category, carrying the spec's
        // relation, direction and predecessor count. A spec that resolves to no category
        // contributes nothing.
        Stream<RelationEntry> relationEntryStream = predecessorSpecifications
                .flatMap(spec -> categoryResolver.resolve(spec.getPredecessors()).stream().map(category -> new RelationEntry(category, spec.getRelation(), spec.getDirection(), spec.getPredecessorCount())));
        // Merged entries are grouped by category and handled in the graph's category order, so the
        // DTO lists categories in that order.
        mergeEntries(relationEntryStream).stream()
                .collect(Collectors.groupingBy(entry -> entry.category))
                .entrySet().stream()
                .sorted((a, b) -> Comparators.categoryOrder(categoryLookup).compare(a.getKey(), b.getKey()))
                .forEach(entry -> {
                    final var category = entry.getKey();
                    final var entries = entry.getValue();
                    if (!filteredCategories.contains(category))
                        return;
                    final var categoryDTO = new ExpansionOptionsDTO.CategoryForExpansionOptionsDTO();
                    categoryDTO
                            .setId(category.getId().asString())
                            .setLabel(categoryLookup.getMarked(category))
                            .setDescription(categoryLookup.getMarked(category));

                    var relations = collectRelations(entries).collect(Collectors.toList());
                    categoryDTO.setRelations(relations);

                    if (categoryDTO.getRelations().isEmpty()) throw new ExpansionException("relation list is empty ...");

                    // A top relation goes in front only when the category has two or more
                    // relations; with exactly one, buildTopRelation returns empty.
                    buildTopRelation(relations).ifPresent(topRelation -> relations.add(0, topRelation));

                    dto.add(categoryDTO);
                });
        Logger.trace("Computed flat expansion options: {}", dto);
        // Apply hierarchy
        this.applyHierarchy(dto);
        Logger.trace("Computed expansionOptions with hierarchy: {}", dto);
        // Each category takes count and accuracy of its first relation
        dto.getCategories().forEach(c -> {
            // Takes the first relation in the order left by applyHierarchy, which sorts each
            // top-level list with the relation comparator.
            var r = c.getRelations().get(0);
            c.setObjectCount(r.getObjectCount()).setObjectCountAccuracy(r.getObjectCountAccuracy());
        });
        Logger.trace("Computed expansionOptions with count for categories: {}", dto);
        return dto;
    }

    /**
     * Summarises the leaf relations of all the category's relations. If the leaves have one
     * direction, it returns a top relation for that direction. If they have several, it returns a
     * bidirectional "≥" top relation whose children are one top relation per direction. Its count
     * is the maximum over the category's relations, not over the leaves. Any empty input throws.
     */
    private Optional<ExpansionOptionsDTO.RelationForExpansionOptionsDTO> buildTopRelation(List<ExpansionOptionsDTO.RelationForExpansionOptionsDTO> relations) {
        if (relations.isEmpty())
            throw new ExpansionException();
        if (relations.size() == 1) {
            Logger.debug("Only one relation for category. Do not add top relation");
            return Optional.empty();
        }
        final var leafs = relations.stream()
                .map(ExpansionOptionsDTO.RelationForExpansionOptionsDTO::getLeafs).flatMap(Collection::stream)
                .collect(Collectors.toSet());
        final var directions = leafs.stream().map(ExpansionOptionsDTO.RelationForExpansionOptionsDTO::getDirection).collect(Collectors.toSet());
        if (directions.isEmpty())
            throw new ExpansionException();
        if (directions.size() == 1) {
            final var r = buildDirectionRelation(directions.iterator().next(), leafs);
            return Optional.of(r);
        }
        // Create a top relation for every direction, and also add relations to the entire tree (bidirectional)
        List<ExpansionOptionsDTO.RelationForExpansionOptionsDTO> directionRelations = directions.stream()
                .map(d -> buildDirectionRelation(d, leafs))
                .sorted(Comparators.relationOrder())
                .collect(Collectors.toList());
        Logger.debug("Use biggest count for top relation");
        Long count = maxObjectCount(relations);
        final var r = newRelation(ModelFactory.userOf(TopRelation.TOP_RELATION), count, Direction.BIDIRECTIONAL, greaterOrEqualSign)
                .setRelations(directionRelations);
        return Optional.of(r);
    }

    /**
     * Rejects BIDIRECTIONAL. The leaves of the given direction decide accuracy and count: one leaf
     * gives "=", several give "≥". For example, two outgoing leaves with counts 3 and 7 yield an
     * outgoing top relation with count 7 and accuracy ≥.
     */
    private ExpansionOptionsDTO.RelationForExpansionOptionsDTO buildDirectionRelation(Direction direction, Set<ExpansionOptionsDTO.RelationForExpansionOptionsDTO> leafs) {
        if (direction == Direction.BIDIRECTIONAL)
            throw new ExpansionException("Unsupported direction: " + Direction.BIDIRECTIONAL);
        var directionRelations = leafs.stream().filter(r -> r.getDirection() == direction).collect(Collectors.toSet());
        var accuracy = directionRelations.size() == 1 ? equalsSign : greaterOrEqualSign;
        Long count = maxObjectCount(directionRelations);
        return newRelation(ModelFactory.userOf(TopRelation.TOP_RELATION), count, direction, accuracy);
    }

    Stream<ExpansionOptionsDTO.RelationForExpansionOptionsDTO> collectRelations(List<RelationEntry> entries) {
        return collectRelationsGrouped(entries, true);
    }

    /**
     * With group set, entries that share a relation are merged through groupToRelation. Otherwise
     * each entry becomes its own "=" relation. Either way, the result is sorted by relationOrder.
     */
    Stream<ExpansionOptionsDTO.RelationForExpansionOptionsDTO> collectRelationsGrouped(List<RelationEntry> entries, boolean group) {
        long relationSize = entries.stream()
                .map(RelationEntry::getRelation)
                .filter(r -> !r.isTop())
                .distinct().count();
        // Top relations are only dropped when exactly one non-top relation is present
        boolean keepTopRelations = relationSize != 1;
        // Example: entries for R incoming, R outgoing and the top relation outgoing give
        // relationSize 1. The top entry is therefore dropped, and R's two entries form one group.
        var relationGrouping = entries.stream()
                .filter(r -> keepTopRelations || !r.getRelation().isTop())
                .collect(Collectors.groupingBy(RelationEntry::getRelation));
        return relationGrouping.entrySet().stream().flatMap(e -> {
            // Single-entry groups, and every entry when group is false, map one-to-one through
            // toRelation.
            if (group && e.getValue().size() != 1) {
                return Stream.of(groupToRelation(e.getValue()));
            } else {
                return e.getValue().stream().map(this::toRelation);
            }
        }).sorted(relationOrder);
    }

    /**
     * Reached only for entries that share one relation. When the entries come from buildOptions,
     * mergeEntries has already folded equal directions per category, so two INCOMING/OUTGOING
     * entries here are one of each. Any other shape throws.
     */
    private ExpansionOptionsDTO.RelationForExpansionOptionsDTO groupToRelation(List<RelationEntry> entries) {
        // One incoming and one outgoing entry of the same relation are merged into a bidirectional relation
        if (entries.size() == 2 && entries.stream().filter(n -> n.getDirection().equals(Direction.INCOMING) || n.getDirection().equals(Direction.OUTGOING)).count() == 2) {
            var relationIds = entries.stream().map(RelationEntry::getRelation).collect(Collectors.toSet());
            if (relationIds.size() != 1) {
                throw new ExpansionException("Grouping different relations not supported.");
            }
            // The two entries become exact children without grouping. The parent takes the larger
            // positive count with "≥": for example, incoming 3 and outgoing 5 give a bidirectional
            // parent with count 5.
            var directionRelations = collectRelationsGrouped(entries, false).collect(Collectors.toList());
            return newRelation(relationIds.iterator().next(), maxObjectCount(directionRelations), Direction.BIDIRECTIONAL, greaterOrEqualSign)
                    .setRelations(directionRelations);
        } else {
            throw new ExpansionException("Contained directions not supported. Must contain exactly one incoming and exactly one outgoing relation");
        }
    }

    /**
     * Returns the largest non-null count, or null when no count is above zero. For example, counts
     * 3, null and 7 give 7, while an empty input or all zeros give null.
     */
    private Long maxObjectCount(Collection<ExpansionOptionsDTO.RelationForExpansionOptionsDTO> directionRelations) {
        Long noCountFound = null;
        long maxCount = directionRelations.stream()
                .map(ExpansionOptionsDTO.RelationForExpansionOptionsDTO::getObjectCount)
                .filter(Objects::nonNull)
                .mapToLong(l -> l)
                .max().orElse(-1);
        if (maxCount > 0) noCountFound = maxCount;
        return noCountFound;
    }

    /**
     * Keys on a list of category, relation and direction rather than on the entry itself, because
     * RelationEntry equality also compares count. For example, two entries with the same key and
     * counts 2 and 4 merge into one with count 6. If every count is null or the sum is zero, the
     * merged count is null. The returned values come in no defined order.
     */
    static Collection<RelationEntry> mergeEntries(Stream<RelationEntry> entries) {
        return entries
                .collect(Collectors.groupingBy(
                        entry -> Arrays.asList(entry.category, entry.relation, entry.direction),
                        Collectors.collectingAndThen(Collectors.toList(),
                                list -> {
                                    if (list.isEmpty())
                                        throw new ExpansionException();
                                    // Counts of entries with the same category, relation and direction are summed up
                                    var sum = list.stream().map(RelationEntry::getCount).filter(Objects::nonNull).mapToLong(x->x).sum();
                                    final var head = list.get(0);
                                    return new RelationEntry(head.category, head.relation, head.direction, sum > 0 ? sum : null);
                                }))).values();
    }

    private ExpansionOptionsDTO.RelationForExpansionOptionsDTO toRelation(RelationEntry entry) {
        return newRelation(entry.getRelation(), entry.count, entry.direction, equalsSign);
    }

    /**
     * Every relation DTO built here is explorable and starts with an empty child set, so children
     * are attached only afterwards by setRelations.
     */
    private ExpansionOptionsDTO.RelationForExpansionOptionsDTO newRelation(TopRelation relation, Long count, Direction direction, String countAccuracy) {
        return new ExpansionOptionsDTO.RelationForExpansionOptionsDTO()
                .setId(relation.getId().asString())
                .setLabel(relationLookup.getSuperRelations(relation))
                .setDescription(relationLookup.getSuperRelations(relation))
                .setObjectCountAccuracy(countAccuracy)
                .setObjectCount(count)
                .setExplorable(true)
                .setDirection(direction)
                .setRelations(Collections.emptySet());
    }

    /**
     * After the first pass, the second pass replaces each category's top-level list with the
     * sorted relations that are in the graph's hierarchy set. Relations outside that set leave the
     * top level, though one can still appear nested where it is an ancestor of a kept relation.
     */
    private void applyHierarchy(ExpansionOptionsDTO dto) {
        Set<TopRelation> externallyFetched = relationLookup.hierarchyRelations();
        //Set hidden relations to "=" and prune the subtree
        dto.getCategories().forEach(category -> category.getRelations().stream()
                .filter(r -> relationLookup.isMarked(relationLookup.relationById(r.getId())))
                .forEach(r -> r.setRelations(List.of()).setObjectCountAccuracy(equalsSign)));

        dto.getCategories().forEach(category -> {
            var relations = category.getRelations();
            // Only pass the hierarchy relations that are actually present in the category
            var present = relations.stream()
                    .filter(r -> externallyFetched.contains(relationLookup.relationById(r.getId())))
                    .collect(Collectors.toSet());

            category.setRelations(expandHierarchy(present, relations));
        });
    }

    /**
     * Changes each member's child list in place and returns the given set sorted by relation
     * order. Ancestors are looked up in the category's full relation list, so the attached
     * children are the same DTO instances that sit at top level, not copies.
     */
    private List<ExpansionOptionsDTO.RelationForExpansionOptionsDTO> expandHierarchy(Set<ExpansionOptionsDTO.RelationForExpansionOptionsDTO> externallyFetched, List<ExpansionOptionsDTO.RelationForExpansionOptionsDTO> relations) {
        // Each non-top relation gets the matching relations of its ancestors as children, recursively
        externallyFetched.forEach(r -> {
            TopRelation relation = relationLookup.relationById(r.getId());
            if (relation.isTop()) {
                return;
            }
            Set<ExpansionOptionsDTO.RelationForExpansionOptionsDTO> pred = relationLookup.getAncestors(relation).stream()
                    .map(p -> {
                        // A bidirectional relation, and any ancestor that is a direct super
                        // relation, are matched in the relation's own direction. For example, an
                        // outgoing relation links to its super relation p outgoing, but to an
                        // ancestor that is not a super relation in the inverse direction.
                        if (r.getDirection() == Direction.BIDIRECTIONAL) {
                            return findRelation(p, r.getDirection(), relations);
                        } else if (relationLookup.getSuperRelations(relation).contains(p)) {
                            return findRelation(p, r.getDirection(), relations);
                        } else {
                            // Use the inverse direction
                            return findRelation(p, r.getDirection().getInverseDirection(), relations);
                        }
                    })
                    .flatMap(Optional::stream)
                    .collect(Collectors.toSet());
            // Existing children are kept and the found ancestors are added; the set drops
            // duplicates before the recursive call expands and sorts them.
            Set<ExpansionOptionsDTO.RelationForExpansionOptionsDTO> newRelations = new HashSet<>(r.getRelations());
            newRelations.addAll(pred);
            r.setRelations(expandHierarchy(newRelations, relations));
        });
        return externallyFetched.stream().sorted(Comparators.relationOrder()).collect(Collectors.toList());
    }

    /**
     * A match on id string and direction in the given list wins first. Otherwise the children of
     * each element are searched in list order and the first match is returned, or empty if there
     * is none.
     */
    private Optional<ExpansionOptionsDTO.RelationForExpansionOptionsDTO> findRelation(TopRelation p, Direction direction, Collection<ExpansionOptionsDTO.RelationForExpansionOptionsDTO> relations) {
        Optional<ExpansionOptionsDTO.RelationForExpansionOptionsDTO> toplevel = relations.stream().filter(d -> d.getId().equals(p.getId().asString())).filter(d -> d.getDirection().equals(direction)).findFirst();
        if (toplevel.isPresent())
            return toplevel;

        return relations.stream()
                .map(ExpansionOptionsDTO.RelationForExpansionOptionsDTO::getRelations)
                .map(l -> findRelation(p, direction, l))
                .flatMap(Optional::stream)
                .findFirst();
    }

    @Override
    public Object apply(Object o) {
        // buildOptions consumes the stream, so the same stream cannot be passed twice; an argument
        // that is not a Stream fails with ClassCastException.
        return buildOptions((Stream<PredecessorSpec>) o);
    }
}
