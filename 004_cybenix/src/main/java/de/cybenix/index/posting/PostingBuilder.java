package de.cybenix.index.posting;

import de.cybenix.bitvector.CompactIntSequence;

import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Builds a PostingMap incrementally by tracking integer-valued
 * keys and their sets of integer-valued elements.
 */
public class PostingBuilder {
	/**
	 * Keys run from base+1 to end, where end is base+length.
	 */
	long base, length, end;
	CompactIntSequence offsets;
	private Object2IntOpenHashMap<Set<Long>> setIds;
	ObjectArrayList<Set<Long>> sets;
	private long capacity;
	private Int2IntOpenHashMap refCounts;
	private transient Function<Set<Long>, Set<Long>> normalizer;
	
	private PostingBuilder() {
	}

	public PostingBuilder(long base, long length) {
		this.base = base;
		this.length = length;
		init();
	}
	
	public PostingBuilder(long base, long length, Function<Set<Long>, Set<Long>> normalizer) {
		this.base = base;
		this.length = length;
		this.normalizer = normalizer;
		init();
	}

	private Set<Long> newSetFrom(Collection<Long> items) {
	    return new LongOpenHashSet(items, 0.25f);
	}
	
	private Set<Long> newEmptySet() {
        return new LongOpenHashSet(32, 0.25f);
    }
	
	private void init() {
		end = base + length;
		// Every slot starts at 0, meaning no set. Real set ids start at 1.
		offsets = new CompactIntSequence(32, length, true);
		setIds = new Object2IntOpenHashMap<>(16, 0.25f);
		sets = new ObjectArrayList<>();
		refCounts = new Int2IntOpenHashMap(16, 0.25f);
		capacity = length;
	}
	
	public void setSet(long key, Set<Long> set) {
		var oldId = (int) offsets.get(key - 1 - base);
		if (oldId > 0) refCounts.addTo(oldId, -1);
		if (set==null) {
			offsets.set(key - 1 - base, 0);
			return;
		}
		if (normalizer!=null) set = normalizer.apply(set);
		// Sets are looked up by contents, so keys with equal sets share one id.
		var setId = setIds.getOrDefault(set, -1);
		if (setId < 0) {
			setId = registerSet(set);
			// The new id equals sets.size() right after registration, the same value registerSet
			// returns.
			offsets.set(key - 1 - base, sets.size());
		} else {
			offsets.set(key - 1 - base, setId);
		}
		// refCounts counts how many keys point at each id. The in-place paths rely on this count.
		refCounts.addTo(setId, 1);
	}

	private int registerSet(Set<Long> set) {
		sets.add(set);
		// Ids are 1-based, so a set's id is its list index plus 1.
		var i = sets.size();
		setIds.put(set, sets.size());
		return i;
	}

	public void add(long key, Set<Long> addend) {
		if (addend.isEmpty()) return;
		var setId = (int) offsets.get(key - 1 - base);
		// A set is only mutated in place when exactly one key references it. Otherwise the key's
		// set is rebuilt as a copy below.
		if (tryAddAllInPlace(setId, addend.iterator())) return; 
		if (setId<=0) {
		    // If no current set exists at the key, simply define
		    // this new set, which is clearly the union of it with null.
			setSet(key, addend);
		} else {
		    // Union of old set and addend
			var set = newSetFrom(getSetOrEmpty(setId));
			set.addAll(addend);
			setSet(key, set);
		}
	}

	public void addValue(long key, long value) {
		var setId = (int) offsets.get(key - 1 - base);
		if (tryAddInPlace(setId, value)) return;
		Set<Long> set;
		if (setId>0) {
			set = newSetFrom(getSetOrEmpty(setId));
		} else {
			// Key points to zero set
			set = newEmptySet();
		}
		set.add(value);
		setSet(key, set);
	}
	
	public void remove(long key, long value) {
		var setId = (int) offsets.get(key - 1 - base);
		if (tryRemoveInPlace(key, setId, value)) return;
		if (setId > 0) {
			var set = newSetFrom(getSetOrEmpty(setId));
			// This drops this key's reference to the old id before setSet counts the new one.
			refCounts.addTo(setId, -1);
			offsets.set(key - 1 - base, 0);
			set.remove(value);
			setSet(key, set);
		}
	}
	
	private boolean tryAddInPlace(int setId, long value) {
		if (refCounts.getOrDefault(setId, 0) != 1) return false;
		// Set has only one reference, so it can be edited in place.
		// Since it is a key of setIds, it has to be removed and re-added
		// around the modification, as its hash changes.
		var set = getSetById(setId);
		// The set must leave the hash map before it changes. Otherwise it would stay filed under
		// its old hash and could not be found or removed.
		setIds.removeInt(set);
		set.add(value);
		setIds.put(set, setId);
		return true;
	}
	
	// Analogous to tryAddInPlace but for removing elements
	private boolean tryRemoveInPlace(long key, int setId, long value) {
		if (refCounts.getOrDefault(setId, 0) != 1) return false;
		var set = getSetById(setId);
		setIds.removeInt(set);
		set.remove(value);
		setIds.put(set, setId);
		return true;
	}
	
	private boolean tryAddAllInPlace(int setId, Iterator<Long> items) {
		if (refCounts.getOrDefault(setId, 0) != 1) return false;
		// Set has only one reference, so it can be edited in place.
		var set = getSetById(setId);
		setIds.removeInt(set);
		items.forEachRemaining(set::add);
		// Re-add, as the modification changed the set's hash.
		setIds.put(set, setId);
		return true;
	}

	private Set<Long> getSetById(int setId) {
		if (setId <= 0) return null;
		// Sets are always numbered from 1 up in given order
		return sets.get(setId-1);
	}
	
	private Set<Long> getSetOrEmpty(int setId) {
		var set = getSetById(setId);
		return set==null? Collections.emptySet() : set; 
	}

	/**
	 * Compacts the internal representation: optimizes the key->set id map,
	 * releases all sets that are no longer referenced by any key (their
	 * slots are set to null, keeping the ids of the other sets) and trims
	 * the capacity of the internal list of sets.
	 */
	public void compact() {
		// Sets whose reference count is 0 are released. Nulling the slot rather than removing it
		// keeps every other id valid.
		offsets.optimize();
		for (var i = 1; i<=sets.size(); i++) {
			if (refCounts.getOrDefault(i, 0) == 0) {
				var set = sets.get(i-1);
				setIds.removeInt(set);
				sets.set(i-1, null);
			}
		}
		sets.trim();
	}
	
	public PostingMap build() {
		compact();
		return new PostingMap(this);
	}
	
	public void forEachEntry(Consumer<ValueEntry> consumer) {
		var entry = new ValueEntry(0, 0);
		// A single entry object is reused for every call, so consumers must copy its values to
		// keep them.
		for (long i = 0; i < offsets.getSize(); i++) {
			long v = offsets.get(i);
			if (getSetById((int) v) != null) {
				// position is 1-based, so the key is base + position.
				entry.position = i + 1;
				entry.value = v;
				consumer.accept(entry);
			}
		}
	}

	public Set<Long> getSet(long key) {
		long k = key - base;
		if (k < 1 || k > offsets.getSize()) return Collections.emptySet();
		return getSetOrEmpty((int) offsets.get(k - 1));
	}

	public long getCapacity() {
		return capacity;
	}

	public long getOffset(long l) {
		long k = l - base;
		if (k < 1 || k > offsets.getSize()) return -1;
		return offsets.get(k - 1);
	}

	public long getEnd() {
		return end;
	}
}
