/*
 * Central factory for the collections the program uses: fastutil open-hash sets and maps,
 * RoaringBitmap and ShardedLongSet instances, plus shared empty instances. Callers receive Set or
 * Long2LongMap types, so choices such as the load factor stay in one place.
 */
package de.cybenix.util;

import de.cybenix.sharded.ShardedLongSet;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.longs.Long2LongMap;
import it.unimi.dsi.fastutil.longs.Long2LongMaps;
import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;

import java.util.PrimitiveIterator;
import java.util.Set;

import org.roaringbitmap.RoaringBitmap;

public class CollectionFactory {

	/**
	 * The one shared iterator always reports no elements, so it can be handed out for every empty
	 * result without a new allocation.
	 */
	public static final PrimitiveIterator.OfLong emptyLongIterator = new EmptyLongIterator();

	public static RoaringBitmap sharedBitmap = new RoaringBitmap();

	public static Long2LongOpenHashMap newLong2LongMap() {
		return new Long2LongOpenHashMap();
	}

	public static Long2LongMap emptyLong2LongMap() {
		// Returns fastutil's shared immutable empty map, not a new one, so callers must not try to
		// add entries.
		return Long2LongMaps.EMPTY_MAP;
	}

	public static ShardedLongSet newCompactLongSet(int sizeHint) {
		return new ShardedLongSet(sizeHint);
	}

	public static <T> Set<T> newObjectSet() {
		// A load factor of 0.25 lets the table fill to at most a quarter, which uses more memory
		// but gives shorter probe chains; 16 is the expected element count.
		return new ObjectOpenHashSet<>(16, 0.25f);
	}

	public static <T> Set<T> newObjectSetWithCapacity(int capacity) {
		return new ObjectOpenHashSet<>(capacity, 0.25f);
	}

	public static Set<Integer> newIntSet() {
		return new IntOpenHashSet(16, 0.25f);
	}

	public static Set<Integer> newIntSetWithCapacity(int capacity) {
		return new IntOpenHashSet(capacity, 0.25f);
	}

	public static ShardedLongSet newCompactLongSet() {
		return new ShardedLongSet();
	}

	public static ShardedLongSet copyCompactLongSet(Set<Long> others) {
		return new ShardedLongSet(others);
	}

}
