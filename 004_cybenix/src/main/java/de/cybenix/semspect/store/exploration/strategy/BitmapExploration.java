/*
 * Builds neighbourhood counts for a class from per-property bitmaps of instance ids, and leaves it
 * to subclasses to fetch those bitmaps. A request first fetches the outgoing and incoming bitmaps.
 * It then merges each property's bitmap into the opposite direction under its related inverse
 * properties and turns each direction into count maps. The counts come from two routes over the
 * same bitmaps: representatives counted per relation and spread to their type members, and, when a
 * class supplier is set, each instance counted once per class. The inherited conversion and
 * result-collection steps then produce the list of neighbourhoods.
 */
package de.cybenix.semspect.store.exploration.strategy;

import de.cybenix.hierarchy.AbstractHierarchy;
import de.cybenix.index2.RepresentativeIndex;
import de.cybenix.classhierarchy.ClassHierarchyMode;
import de.cybenix.classhierarchy.InverseMode;
import de.cybenix.classhierarchy.PropertyNode;
import de.cybenix.semspect.store.exploration.categories.UserDefinedCategoryManager;
import de.cybenix.semspect.store.query.connection.ConnectionFinder;

import it.unimi.dsi.fastutil.ints.Int2IntMap;
import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2LongMap;
import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import javax.annotation.Nullable;

import org.roaringbitmap.RoaringBitmap;

public abstract class BitmapExploration extends Exploration {

    private final RepresentativeIndex classIndex;
    protected final AbstractHierarchy classHierarchy;

    public BitmapExploration(ConnectionFinder connectionFinder, boolean atLeastOneConnection, UserDefinedCategoryManager categoryManager) {
        super(connectionFinder, atLeastOneConnection, categoryManager);
        this.classIndex = indices.getObjectIndex();
        this.classHierarchy = (AbstractHierarchy) indices.getContext();
    }

    @Override
    public List<Neighborhood> exploreWith(String center, Set<Long> blackList) {

        // A null set is replaced with what the hierarchy returns for the center's name, so the
        // subclass fetchers always receive a non-null selection from this path.
        if (blackList == null) {
            blackList = classHierarchy.getNodeByName(center, idResolver);
        }

        ReasonerStore outputMaps = this.buildMaps(center, blackList);
        Long2ObjectOpenHashMap<Long2LongOpenHashMap> rawOutgoingMap = outputMaps.getOutgoingEdges();
        Long2ObjectOpenHashMap<Long2LongOpenHashMap> rawIncomingMap = outputMaps.getIncomingEdges();

        Map<Long, Long2LongMap> outgoingMap = this.convertMaps(rawOutgoingMap);
        Map<Long, Long2LongMap> incomingMap = this.convertMaps(rawIncomingMap);
        return this.collectResults(center, outgoingMap, incomingMap);
    }

    @Override
    public List<Neighborhood> exploreAsync(String center, @Nullable Set<Long> instances, ExecutorService executorService) {
        // The executor is not used; the asynchronous entry point runs the same synchronous
        // exploration on the calling thread.
        return this.exploreWith(center, instances);
    }

    private ReasonerStore buildMaps(String center, Set<Long> blackList) {

        // Bitmap per properties <property, bitmap[i] = 1 if i-th instance is on the other end>
        Long2ObjectOpenHashMap<RoaringBitmap> outgoingRelations = this.fetchDirectBitmaps(center, blackList);
        Long2ObjectOpenHashMap<RoaringBitmap> incomingRelations = this.fetchInverseBitmaps(center, blackList);

        // The order matters: the second call iterates the incoming map after the first call has
        // added the propagated outgoing bitmaps to it, so those also flow back into the outgoing
        // map.
        this.propagateInto(outgoingRelations, incomingRelations);
        this.propagateInto(incomingRelations, outgoingRelations);

        // Statistics per representative vertex
        Long2ObjectOpenHashMap<Long2LongOpenHashMap> outgoingReasonerEdges = this.buildCounts(outgoingRelations);
        Long2ObjectOpenHashMap<Long2LongOpenHashMap> incomingReasonerEdges = this.buildCounts(incomingRelations);

        return new ReasonerStore(outgoingReasonerEdges, incomingReasonerEdges);
    }

    private void propagateInto(Long2ObjectOpenHashMap<RoaringBitmap> relations, Long2ObjectOpenHashMap<RoaringBitmap> other) {
        // Adds each bitmap to the other map under the inverses of the property and its ancestors
        relations.forEach((propertyId, bitmap) -> {
            PropertyNode property = this.propertyHierarchy.getAllNodeMap().get((long) propertyId);

            for (Long super_property : this.propertyHierarchy.getRelatedNodes(property, ClassHierarchyMode.GIVEN_AND_ANCESTOR_NODES, InverseMode.INVERSE)) {
                // computeIfAbsent creates an empty bitmap for an id not yet present, so the OR
                // both creates and merges entries, and bits already set there by other properties
                // are kept.
                other.computeIfAbsent((long) super_property, k -> new RoaringBitmap()).or(bitmap);
            }
        });
    }

    private Long2ObjectOpenHashMap<Long2LongOpenHashMap> buildCounts(Long2ObjectOpenHashMap<RoaringBitmap> other) {
        // Counting works on the bitmaps returned by copyBitmaps, not on the given map.
        Long2ObjectOpenHashMap<RoaringBitmap> directCopy = copyBitmaps(other);

        // We first map representative to counts, then representative to category.
        Long2ObjectOpenHashMap<Int2IntOpenHashMap> countsPerRepresentative = this.countByCategory(directCopy);
        Long2ObjectOpenHashMap<Long2LongOpenHashMap> categoryCounts = invertCountMap(countsPerRepresentative);

        Long2ObjectOpenHashMap<Long2LongOpenHashMap> instances = this.invertCategoryMap(directCopy);
        // putAll lets the class-expanded counts replace the representative-derived entry for any
        // key present in both maps, instead of merging their relation counts.
        categoryCounts.putAll(instances);

        return categoryCounts;
    }

    protected abstract Long2ObjectOpenHashMap<RoaringBitmap> fetchDirectBitmaps(String center, Set<Long> blackList);

    protected abstract Long2ObjectOpenHashMap<RoaringBitmap> fetchInverseBitmaps(String center, Set<Long> blackList);

    /**
     * Count the representatives of the instances in each bitmap
     *
     * @return relation -> { representative -> count }
     */
    protected Long2ObjectOpenHashMap<Int2IntOpenHashMap> countByCategory(Long2ObjectOpenHashMap<RoaringBitmap> bitmaps) {
        Long2ObjectOpenHashMap<Int2IntOpenHashMap> result = new Long2ObjectOpenHashMap<>(10000);

        for (Long2ObjectMap.Entry<RoaringBitmap> entry : bitmaps.long2ObjectEntrySet()) {

            long relation = entry.getLongKey();
            // Each relation's map is presized to the largest class id in the index.
            Int2IntOpenHashMap map = new Int2IntOpenHashMap((int) classIndex.getMaxClassId());

            // Each set bit is mapped through getRepresentative and counted once. For example, bits
            // {4, 7, 9}, with 4 and 7 mapping to 2 and 9 mapping to 5, yield {2: 2, 5: 1} for that
            // relation. The long results are narrowed to int keys.
            entry.getValue().forEach((int representative) -> {
                int cls = (int) classIndex.getRepresentative(representative);
                map.addTo(cls, 1);
            });

            result.put(relation, map);
        }

        return result;
    }

    /**
     * Expand the instances of each bitmap to their class ids
     *
     * @return relation -> { class -> count }
     */
    private Long2ObjectOpenHashMap<Long2LongOpenHashMap> expandToCategories(Long2ObjectOpenHashMap<RoaringBitmap> bitmaps) {
        // Without a class supplier there are no class counts, so invertCategoryMap yields an empty
        // map and buildCounts keeps only the representative-derived counts.
        if (classNodesSupplier == null) return new Long2ObjectOpenHashMap<>();

        Long2ObjectOpenHashMap<Long2LongOpenHashMap> result = new Long2ObjectOpenHashMap<>(10000);

        for (Long2ObjectMap.Entry<RoaringBitmap> entry : bitmaps.long2ObjectEntrySet()) {
            long relation = entry.getLongKey();
            Long2LongOpenHashMap map = new Long2LongOpenHashMap(100);

            entry.getValue().forEach((int instance) -> {
                // An instance adds 1 to every class id the supplier returns, so an instance of two
                // classes is counted once for each of them.
                classNodesSupplier.apply(instance)
                        .forEach(classId -> map.addTo(classId, 1));
            });

            result.put(relation, map);
        }

        return result;
    }

    /**
     * Invert the expanded class counts of each bitmap
     *
     * @return class -> { relation -> count }
     */
    protected Long2ObjectOpenHashMap<Long2LongOpenHashMap> invertCategoryMap(Long2ObjectOpenHashMap<RoaringBitmap> bitmaps) {
        Long2ObjectOpenHashMap<Long2LongOpenHashMap> origin = this.expandToCategories(bitmaps);

        Long2ObjectOpenHashMap<Long2LongOpenHashMap> result = new Long2ObjectOpenHashMap<>(100);

        // Transposes relation → {class → count} into class → {relation → count}; for example, {r1:
        // {c: 2}, r2: {c: 1}} becomes {c: {r1: 2, r2: 1}}.
        for (Long2ObjectMap.Entry<Long2LongOpenHashMap> propToCategories : origin.long2ObjectEntrySet()) {
            long property = propToCategories.getLongKey();

            // For each category, for each property, add a new entry mapping to the appropriate "edge" counter.
            for (Long2LongMap.Entry classToCount : propToCategories.getValue().long2LongEntrySet()) {
                long category = classToCount.getLongKey();
                long count = classToCount.getLongValue();

                Long2LongOpenHashMap categoryMap = result.computeIfAbsent(category, k -> new Long2LongOpenHashMap());
                categoryMap.addTo(property, count);
            }
        }

        return result;
    }

    /**
     * Invert the relation -> { representative -> count } map into the
     * member -> { relation -> count } map, expanding each representative
     * to its type members
     *
     * @param classCounts relation -> { representative -> count }
     * @return member -> { relation -> count }
     */
    protected Long2ObjectOpenHashMap<Long2LongOpenHashMap> invertCountMap(Long2ObjectOpenHashMap<Int2IntOpenHashMap> classCounts) {
        Long2ObjectOpenHashMap<Long2LongOpenHashMap> result = new Long2ObjectOpenHashMap<>(10000);

        for (Long2ObjectMap.Entry<Int2IntOpenHashMap> relationCounts : classCounts.long2ObjectEntrySet()) {
            long relation = relationCounts.getLongKey();

            // For each representative in the counting map, for each of its members, add a <relation, count>
            // to the appropriate member.
            for (Int2IntMap.Entry representativeToCount : relationCounts.getValue().int2IntEntrySet()) {
                int representative = representativeToCount.getIntKey();
                int count = representativeToCount.getIntValue();

                // Every type member of a representative receives that representative's full count,
                // and addTo sums the counts when several representatives or relations reach the
                // same member. For example, {r1: {2: 3}} with members {10, 11} gives {10: {r1: 3},
                // 11: {r1: 3}}.
                classIndex.getTypeMembers(representative).forEachRemaining(concrete -> {
                    result.computeIfAbsent(concrete, k -> new Long2LongOpenHashMap()).addTo(relation, count);
                });
            }
        }

        return result;
    }

}
